/*
 * Activity behind the Overview tab: after the inherited onCreate setup it creates the monthly
 * overview fragment and passes it to Push as its starting fragment.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvoria.fitnessbuddyandroid.UI.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.overview.FitnessOverviewMonthFragment;

public class FitnessFragmentActivityOverView extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment newFragment;
		newFragment = new FitnessOverviewMonthFragment();

		Push(newFragment);

	}
}
