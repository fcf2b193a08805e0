/*
 * The more tab lives here: onCreate calls the base setup, then pushes a newly built
 * BPMoreFragment.
 */
package com.cyvoria.fitnessbuddyandroid.UI.bp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvoria.fitnessbuddyandroid.UI.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.UI.bp.more.BPMoreFragment;

public class BPFragmentActivityMore extends BaseFragmentActivity {
    // LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment newFragment = new BPMoreFragment();
        this.Push(newFragment);
    }
}
