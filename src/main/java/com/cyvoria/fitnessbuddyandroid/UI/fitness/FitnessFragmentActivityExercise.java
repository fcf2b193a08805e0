/*
 * Activity for the exercise section: once the inherited onCreate setup has run, it creates a
 * category browsing fragment and passes it to Push as its initial fragment.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvoria.fitnessbuddyandroid.UI.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.overview.FitnessExerciseBrowseCategory;

public class FitnessFragmentActivityExercise extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment newFragment;
		newFragment = new FitnessExerciseBrowseCategory();
		Push(newFragment);
	}

}
