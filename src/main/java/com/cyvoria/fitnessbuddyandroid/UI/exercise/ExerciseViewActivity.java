/*
 * Shows a single exercise: it reads the exercise id and display flags from the launching intent,
 * loads either a catalogue or a custom exercise from the local database into a
 * FitnessExerciseViewFragment, and pushes that fragment into the base layout. The action-bar home
 * button behaves like the back key.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

public class ExerciseViewActivity extends BaseFragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Exercise");
		showBack();
		
		setContentView(R.layout.activity_base_new);
		
		Bundle bundle = getIntent().getExtras();
		String uuid = bundle.getString("uuid");
		boolean hideControls = bundle.getBoolean("hidecontrols");
		
		// The "custom" extra is optional. Without it, the id is treated as a catalogue exercise,
		// so it must parse as an integer or Integer.parseInt throws.
		boolean custom = false;
		
		if(bundle.containsKey("custom"))
			custom = bundle.getBoolean("custom");
		
		Database DB = new Database(this);
		FitnessExerciseViewFragment frag = new FitnessExerciseViewFragment();
		
		if(custom==false)
			frag.setExercise(new DataFitnessSearchExercises(DB, Integer.parseInt(uuid)));
		else
			frag.setExercise(new DataFitnessCustomExercises(uuid, DB));
		
		frag.setHideControls(hideControls);
		Push(frag);
		
		// The database is needed only while the exercise object is built, so it is closed once the
		// fragment has been pushed.
		DB.dispose();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            return super.onOptionsItemSelected(item);
	    }
	    // Home has already been handled as a back press, so true is returned without consulting
	    // the superclass.
	    return true;
	}
}
