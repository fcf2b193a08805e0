/*
 * Opens WorkoutEditFragment for the workout whose uuid arrives in the "uuid" intent extra, loading
 * it through a Database that is disposed once the fragment is pushed.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.custom;

import android.os.Bundle;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

public class WorkoutEditActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Exercise");
		showBack();
		
		setContentView(R.layout.activity_base_new);
		
		
		// The activity must be started with an extras bundle; getExtras returns null otherwise.
		String uuid = this.getIntent().getExtras().getString("uuid");
		
		Database DB = new Database(this);
		
		WorkoutEditFragment frag = new WorkoutEditFragment();
		frag.setWorkout(new DataFitnessWorkout(uuid,DB));
		Push(frag);
		
		DB.dispose();
	}
}
