/*
 * Lets the user name a workout, either creating a new one or renaming the one passed in through
 * setDataLogFavorite before the view is built. onCreateView shows the name field and a single
 * navigation-bar button whose label and handler both depend on whether dataLogFavorite is null:
 * Next runs savePressed, and Update runs updatePressed. Both handlers hide the keyboard, reject an
 * empty name, and look the name up in a new Database. They refuse a name held by another live
 * workout, then write the record with submitChanges and dispose the Database on each path. A save
 * pushes WorkoutCreatorNewFragment with the saved workout, and an update pops back.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.workout.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavoriteExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;

/**
 * Set up Workout Log activity.
 */
public class WorkoutAddFragment extends BaseFragment
{
	//================================================================================
	// Variables
	//================================================================================	
	/**
	 * Workout EditText.
	 */
	EditText txt_workout = null;
	/**
	 * data of workout.
	 */
	DataFitnessFavorite dataLogFavorite = null;
    /**
     * Null until a workout is created or supplied; a non-null value switches this screen into
     * rename mode.
     */
    public DataFitnessFavorite getDataLogFavorite()
    {
		return dataLogFavorite;
	}

	/**
	 * Must be called before onCreateView to prefill the name and show Update instead of Next.
	 */
	public void setDataLogFavorite(DataFitnessFavorite dataLogFavorite)
	{
		this.dataLogFavorite = dataLogFavorite;
	}
    
	// Override onCreateView method
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// Get View from superclass
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);		
		
		// Inflated with no parent, then appended to the content container inside the base
		// fragment's layout.
		View view = inflater.inflate(R.layout.activity_fitness_workout_add, null);							
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		// Set Title
		setTitle("Workout Name");		
		
		// Get edit text
		this.txt_workout = (EditText)view.findViewById(R.id.txt_workout);
		this.txt_workout.setTypeface(Globals.getInstance().getFont(getParent()));
		if(this.dataLogFavorite != null)
			this.txt_workout.setText(this.dataLogFavorite.favorite_name);
		
		// Set up save button
		Button done = (Button)inflater.inflate(R.layout.bar_button, null);
		// The button is 32 units tall with a 5-unit right margin, each converted to pixels by
		// Globals for the current screen.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Globals.getInstance().convertToPixels(32,this.getParent()));
		lp.setMargins(0,0,Globals.getInstance().convertToPixels(5,this.getParent()),0);
		done.setLayoutParams(lp);						
		
		if (this.dataLogFavorite == null)
			done.setText("Next");
		else
			done.setText("Update");
		
		done.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		navigationBar.getRightItem().addView(done);
		
		done.setOnClickListener(new View.OnClickListener() {            
			 @Override
            public void onClick(View v) {
				 // The field is read at click time, so once savePressed has assigned
				 // dataLogFavorite, later clicks on this button go to updatePressed even though
				 // the label was set to Next.
				 if (WorkoutAddFragment.this.dataLogFavorite == null)
					 savePressed();
				 else
					 updatePressed();
            }
         }
		);		
		
		return base;
	}
	
	/**
	 * Update workout log
	 */
	void updatePressed() {
		// Hide keyboard if visible
		InputMethodManager imm =(InputMethodManager) getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txt_workout.getWindowToken(), 0);		
        
        // Check if they entered workout name
        if (txt_workout.getText().toString().length() < 1) {
			// An empty name shows an error and returns before any Database is opened or written.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter a workout name.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);		
			builder.show();
		} else {
			 Database DB = new Database(this.getParent(),true);
			 
			 // Check is it in Database
			 DataFitnessFavorite userTagDB = new DataFitnessFavorite(DB,txt_workout.getText().toString(),this.getDataLogFavorite().favorite_id);
			 // The lookup passes the current favorite_id as well as the name. A positive id with
			 // no deleted_on counts as a live match, and it blocks the rename only when it belongs
			 // to a different workout, so saving under the same name is allowed.
			 if ((userTagDB.favorite_id.intValue() >0) && (userTagDB.deleted_on == null) && !userTagDB.favorite_id.equals(this.dataLogFavorite.favorite_id) ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
					builder.setTitle("Error");
					builder.setMessage("Workout name already exists.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);		
					builder.show();				
					// Each branch disposes its own Database, because there is no shared finally
					// block.
					DB.dispose();
			 } else {
				// Set up workout				
				this.dataLogFavorite.dirty = true;
				// The workout is marked dirty, renamed, stamped with the current UTC time and
				// undeleted, then re-added so that submitChanges writes it.
				this.dataLogFavorite.favorite_name = txt_workout.getText().toString();
				this.dataLogFavorite.updated_on = Globals.getInstance().convertToUTC(new Date(),this.getParent());
				this.dataLogFavorite.deleted_on = null;
				DB.dataFitnessFavorites.add(this.dataLogFavorite);
				DB.submitChanges();
				// Close Database
				DB.dispose();							
				
				// Show status message informing log created
				Toast.makeText(this.getParent(), "Workout saved", Toast.LENGTH_SHORT).show();
				// Pop returns to the previous screen instead of moving on to exercise editing.
				this.getParent().Pop();
			}
		 }				
	}
	
	/**
	 * Create new workout log
	 */
	void savePressed() {
		// Hide keyboard if visible
		BaseFragmentActivity parent = this.getParent();
		InputMethodManager imm =(InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txt_workout.getWindowToken(), 0);		
        
        // Check if they entered workout name
        if (txt_workout.getText().toString().length() < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter a workout name.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);		
			builder.show();
		} else {
			// Set only when a soft-deleted workout with this name is revived; it triggers deleting
			// that workout's old exercise links below.
			boolean flagRecreatingWorkout = false;
			 Database DB = new Database(this.getParent(),true);
			 
			 // Check is it in Database
			 DataFitnessFavorite userTagDB = new DataFitnessFavorite(DB,txt_workout.getText().toString());

			if (this.dataLogFavorite == null)  {
				 // A new workout has three outcomes: a live workout with this name is an error, a
				 // deleted one is reused, and otherwise a new record is built. For example, if
				 // Legs was deleted earlier, saving Legs again revives that row and keeps its
				 // uuid.
				 if ((userTagDB.favorite_id.intValue() >0) && (userTagDB.deleted_on == null)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
					builder.setTitle("Error");
					builder.setMessage("Workout name already exists.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);		
					builder.show();				
					DB.dispose();
					return;
			     } else if ((userTagDB.favorite_id.intValue() >0) && (userTagDB.deleted_on != null)) {
			    	 // found the deleted workout, then recreate new workout with the same uuid;
			    	 this.dataLogFavorite = userTagDB;
			    	 this.dataLogFavorite.dirty = true;
			    	 flagRecreatingWorkout = true;
			     } else {
					// Create workout 
					this.dataLogFavorite = new DataFitnessFavorite();
					// user_id comes from the account id string, which must parse as an integer or
					// parseInt throws.
					this.dataLogFavorite.user_id = Integer.parseInt(Globals.getInstance().getAccountId());				
					this.dataLogFavorite.created_on = Globals.getInstance().convertToUTC(new Date(),this.getParent());
					// A new uuid, which the exercise links created later use to refer to this
					// workout.
					this.dataLogFavorite.uuid = Globals.getInstance().getUUID();
			     }
			 }
			 else {
				 //for update operation, check if it's duplicated with other workout before update
				 if ((userTagDB.favorite_id.intValue() >0) && (userTagDB.deleted_on == null) && !userTagDB.favorite_id.equals(this.dataLogFavorite.favorite_id) ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
					builder.setTitle("Error");
					builder.setMessage("Workout name already exists.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);		
					builder.show();				
					DB.dispose();
					return;
				}			 
				this.dataLogFavorite.dirty = true;
			 }
			 
				// Set up workout						
				this.dataLogFavorite.favorite_name = txt_workout.getText().toString();
				// All three outcomes share this step: the name, updated time and cleared
				// deleted_on are set, then the workout is queued for writing.
				this.dataLogFavorite.updated_on = Globals.getInstance().convertToUTC(new Date(),this.getParent());
				this.dataLogFavorite.deleted_on = null;
				DB.dataFitnessFavorites.add(this.dataLogFavorite);		
				
				if (flagRecreatingWorkout) {
					//reactivated the deleted workout, so mark its old workout exercises as deleted
					DataFitnessFavoriteExercise dexe = new DataFitnessFavoriteExercise();
					// Existing exercise links are found by the workout uuid, which the revived
					// record keeps. They are marked deleted, so the old exercises do not reappear
					// on the revived workout.
					ArrayList<DataFitnessFavoriteExercise> allfavList = dexe.getAllFavoriteExercises(this.dataLogFavorite.uuid, DB);
					
					for(int i = 0; i < allfavList.size(); i++) {
						DataFitnessFavoriteExercise fav = allfavList.get(i);
						fav.updated_on = Globals.getInstance().convertToUTC(new Date(),this.getParent());
						fav.deleted_on = Globals.getInstance().convertToUTC(new Date(),this.getParent());
						fav.dirty = true;
						DB.dataFitnessFavoriteExercises.add(fav);
					}
				}
				// Called once, after the workout and any exercise changes have been queued.
				DB.submitChanges();
				// Close Database
				DB.dispose();							
				
				// Show status message informing log created
				Toast.makeText(this.getParent(), "Workout saved", Toast.LENGTH_SHORT).show();
				// Go to the workout creator		
				WorkoutCreatorNewFragment frag = new WorkoutCreatorNewFragment();
				// The creator screen receives the same object, which now holds the name and uuid.
				frag.setFavorite(this.dataLogFavorite);
				this.getParent().Push(frag,true);
		 }				
	}	
}
