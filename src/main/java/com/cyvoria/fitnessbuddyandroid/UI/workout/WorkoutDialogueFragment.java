/*
 * Shows a dialog listing the saved workouts of type "Custom" and lets the user tap one row to
 * choose it. Save reports the chosen workout through IWorkoutDialogueResult.workout_onSave and
 * closes the dialog. Cancel reports workout_onCancel and also closes it. The listener has to be
 * set with setWorkoutListener before either button is pressed, because both click handlers call it
 * directly.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;

public class WorkoutDialogueFragment extends SherlockDialogFragment {

	private IWorkoutDialogueResult workoutListener;

	ListView mainMenu = null;
	/**
	 * Holds the last row tapped and stays null until a row is clicked. While it is null, Save
	 * shows a toast instead of reporting.
	 */
	DataFitnessWorkout selectedItem = null;
	ArrayList<DataFitnessWorkout> favList;

	public interface IWorkoutDialogueResult {
		void workout_onSave(DataFitnessWorkout fitnessWorkout);

		void workout_onCancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// default dialog style and theme
		int style = 0;
		int theme = 0;

		setStyle(style, theme);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getDialog().setTitle("Add this exercise to which workout below?");

		View viewMain = inflater.inflate(R.layout.dialogue_workout_list, null);

		Database DB = new Database(getActivity());
		// The Database is opened only for this query and disposed before the list is bound, so
		// favList is the only data the dialog works from afterwards.
		favList = new DataFitnessWorkout().getWorkoutByType("Custom", DB);
		DB.dispose();

		mainMenu = (ListView) viewMain.findViewById(R.id.listview_workout);
		mainMenu.setVerticalFadingEdgeEnabled(false);
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header rows, so the adapter position is the index into favList:
				// tapping the first row picks favList.get(0).
				selectedItem = favList.get(position);

			}
		});
		WorkoutAdapter adapter = new WorkoutAdapter(getActivity(), favList);
		mainMenu.setAdapter(adapter);

		Button btn_save = (Button) viewMain.findViewById(R.id.btn_add);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is notified before dismiss(), so it receives the selection while
				// the dialog is still attached.
				if (selectedItem != null) {
					workoutListener.workout_onSave(selectedItem);
					dismiss();
				} else {
					Toast.makeText(getActivity(), "Please select a workout",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button btn_cancel = (Button) viewMain.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				workoutListener.workout_onCancel();
				dismiss();
			}
		});

		return viewMain;

	}

	public IWorkoutDialogueResult getWorkoutListener() {
		return workoutListener;
	}

	public void setWorkoutListener(IWorkoutDialogueResult workoutListener) {
		this.workoutListener = workoutListener;
	}

	class WorkoutAdapter extends ArrayAdapter<DataFitnessWorkout> {

		private final Context context;
		private final ArrayList<DataFitnessWorkout> values;

		public WorkoutAdapter(Context context,
				ArrayList<DataFitnessWorkout> values) {
			super(context, android.R.layout.simple_list_item_single_choice,
					values);
			this.context = context;
			this.values = values;
		}

		class ViewHolder {
			protected TextView text;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because super.getView inflates simple_list_item_single_choice, whose
			// root is a CheckedTextView. Its default text is then replaced with workout_name and
			// given the app font on a white background.
			CheckedTextView view = (CheckedTextView) super.getView(position,
					convertView, parent);
			DataFitnessWorkout f = this.values
					.get(position);

			view.setTypeface(Globals.getInstance().getFont(this.context));
			view.setTextColor(Color.BLACK);
			view.setBackgroundColor(Color.WHITE);
			view.setText(f.workout_name);
			return view;
		}
	}
}
