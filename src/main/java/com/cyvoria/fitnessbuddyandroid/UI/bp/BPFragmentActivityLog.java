/*
 * Opens the screen for adding a log entry, giving a fresh BPAddLogFragment to the inherited Push
 * once super.onCreate has run.
 */
package com.cyvoria.fitnessbuddyandroid.UI.bp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvoria.fitnessbuddyandroid.UI.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.UI.bp.log.BPAddLogFragment;

public class BPFragmentActivityLog extends BaseFragmentActivity {

    // LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment newFragment = new BPAddLogFragment();
        this.Push(newFragment);
    }
}
