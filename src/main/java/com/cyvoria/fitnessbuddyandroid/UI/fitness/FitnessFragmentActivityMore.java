/*
 * Activity behind the More tab: after the inherited onCreate setup it builds a FitnessMoreFragment
 * and hands it to Push as the first fragment it pushes.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvoria.fitnessbuddyandroid.UI.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.more.FitnessMoreFragment;

public class FitnessFragmentActivityMore  extends BaseFragmentActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment newFragment = new FitnessMoreFragment();
        Push(newFragment);
    } 
}
