/*
 * Activity whose onCreate, after the inherited setup, creates a monthly overview fragment (the
 * same fragment class the overview activity starts with) and hands it to Push.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvoria.fitnessbuddyandroid.UI.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.overview.FitnessOverviewMonthFragment;

public class FitnessFragmentActivityMusic  extends BaseFragmentActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment newFragment;
        
        newFragment = new FitnessOverviewMonthFragment();
        Push(newFragment);
    } 
}
