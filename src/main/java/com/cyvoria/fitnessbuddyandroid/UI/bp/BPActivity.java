/*
 * Hosts the blood-pressure tracker by pushing a new BPAddLogFragment onto the base activity's
 * fragment stack when the activity is created.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bp;

import android.os.Bundle;

import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

public class BPActivity extends BaseFragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BPAddLogFragment newFragment=new BPAddLogFragment();
        Push(newFragment);
    }
}
