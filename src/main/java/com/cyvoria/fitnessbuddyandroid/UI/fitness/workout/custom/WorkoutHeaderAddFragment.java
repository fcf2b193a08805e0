/*
 * Dialog for naming a section header in a workout favorite: save mode when no row is supplied,
 * update mode when one is. Both paths hide the keyboard, reject an empty name with a toast, fill
 * in the row, pass it to the IWorkoutHeader listener and dismiss, leaving persistence to the
 * listener. setWorkoutHeaderLister must be called before a button is pressed, and savePressed also
 * needs setFavorite, since it reads the favorite's uuid.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.workout.custom;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavoriteExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.Date;

public class WorkoutHeaderAddFragment extends DialogFragment {

	EditText txt_header = null;
	DataFitnessFavorite favorite = null;
	/**
	 * Null selects save mode; a row selects update mode and prefills the text field with its
	 * h_name.
	 */
	DataFitnessFavoriteExercise dataFitnessFavoriteExercise = null;

	public DataFitnessFavorite getFavorite() {
		return favorite;
	}

	public void setFavorite(DataFitnessFavorite favorite) {
		this.favorite = favorite;
	}
	

	public DataFitnessFavoriteExercise getDataFitnessFavoriteExercise() {
		return dataFitnessFavoriteExercise;
	}

	public void setDataFitnessFavoriteExercise(DataFitnessFavoriteExercise dataFitnessFavoriteExercise) {
		this.dataFitnessFavoriteExercise = dataFitnessFavoriteExercise;
	}


	
	// callbacks notified when the header is saved or updated
	private IWorkoutHeader workoutHeaderLister;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Removes the dialog's title area.
	    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		

		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.activity_fitness_workout_header,
				null);

		getDialog().setTitle("Add Header");

		Button btn_save = (Button) view.findViewById(R.id.buttonSave);
		// The mode is chosen here and again on each click by whether a row was supplied.
		if (dataFitnessFavoriteExercise == null) {
			btn_save.setText("Save");
		} else {
			btn_save.setText("Update");
		}
		btn_save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (dataFitnessFavoriteExercise == null) {
					savePressed();
				} else {
					updatePressed();
				}
			}
		});

		Button btn_cancel = (Button) view.findViewById(R.id.buttonCancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});

		txt_header = (EditText) view.findViewById(R.id.txt_header);
		txt_header.setTypeface(Globals.getInstance().getFont(getActivity()));

		if (dataFitnessFavoriteExercise != null) {
			txt_header.setText(dataFitnessFavoriteExercise.h_name);
		}
		
		return view;
	}


	/**
	 * Edits the supplied row in place with the new name, dirty flag and current UTC updated_on,
	 * clears deleted_on, and passes it to Header_onUpdate.
	 */
	void updatePressed() {

		// hide the keyboard
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_header.getWindowToken(), 0);

		// Only a zero-length name is rejected; a name of spaces passes.
		if (txt_header.getText().toString().length() < 1) {
			Toast.makeText(getActivity(), "Please enter a header name.",
					Toast.LENGTH_SHORT).show();
		} else {

			dataFitnessFavoriteExercise.dirty = true;
			dataFitnessFavoriteExercise.h_name = txt_header.getText().toString();
			dataFitnessFavoriteExercise.updated_on = Globals.getInstance().convertToUTC(new Date(), getActivity());
			dataFitnessFavoriteExercise.deleted_on = null;
			 
			getWorkoutHeaderLister().Header_onUpdate(dataFitnessFavoriteExercise);
			dismiss();
		}




	}

	void savePressed() {

		// hide the keyboard
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_header.getWindowToken(), 0);

		if (txt_header.getText().toString().length() < 1) {
			Toast.makeText(getActivity(), "Please enter a header name.",
					Toast.LENGTH_SHORT).show();
		} else {

			  Database DB = new Database(getActivity(), true);
				// Looks up a header with this name within the favorite; a match with a positive id
				// and deleted_on set is reused and revived, otherwise a new row gets the account's
				// user id, a creation time and a new uuid.
				DataFitnessFavoriteExercise userTagDB = new DataFitnessFavoriteExercise(txt_header.getText().toString(), getFavorite().uuid, DB);
				DB.dispose();
				
				if (dataFitnessFavoriteExercise == null) {
					if (userTagDB.favorite_exercise_id > 0 && userTagDB.deleted_on != null) {
						dataFitnessFavoriteExercise = userTagDB;
						dataFitnessFavoriteExercise.dirty = true;
					} else {
						dataFitnessFavoriteExercise = new DataFitnessFavoriteExercise();
						// Integer.parseInt throws NumberFormatException if the account id is not a
						// whole number.
						dataFitnessFavoriteExercise.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
						dataFitnessFavoriteExercise.created_on = Globals.getInstance().convertToUTC(new Date(), getActivity());
						dataFitnessFavoriteExercise.uuid = Globals
								.getInstance().getUUID();
					}
				} else {
					dataFitnessFavoriteExercise.dirty = true;
				}
			
				dataFitnessFavoriteExercise.favorite_fitness_uuid = getFavorite().uuid;
				// Headers carry no exercise: id -1, empty custom uuid, and a blank
				// DataFitnessExercise so code reading exercise.selected finds an object.
				dataFitnessFavoriteExercise.exercise_id = -1;
				dataFitnessFavoriteExercise.exercise =  new DataFitnessExercise();
				dataFitnessFavoriteExercise.custom_exericse_uuid = "";
				dataFitnessFavoriteExercise.type = "header";
				// Fixed value until saveOrder renumbers the rows by position.
				dataFitnessFavoriteExercise.sort_order = 999;
				dataFitnessFavoriteExercise.h_name = txt_header.getText().toString();
				dataFitnessFavoriteExercise.updated_on = Globals.getInstance().convertToUTC(new Date(), getActivity());
				// Cleared so a revived deleted header counts as live again.
				dataFitnessFavoriteExercise.deleted_on = null;
				 
				getWorkoutHeaderLister().Header_onSave(dataFitnessFavoriteExercise);
				dismiss();
		}

	}

	public IWorkoutHeader getWorkoutHeaderLister() {
		return workoutHeaderLister;
	}

	public void setWorkoutHeaderLister(IWorkoutHeader workoutHeaderLister) {
		this.workoutHeaderLister = workoutHeaderLister;
	}

}
