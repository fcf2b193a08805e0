/*
 * Builds a read-only detail card for one exercise and places it inside the frame that BaseFragment
 * supplies. Before the view is created, the caller must supply the exercise with setExercise. The
 * card shows the exercise name, its primary and secondary muscle, a difficulty label and a
 * description. The muscles come from a database lookup by exercise id. An exercise whose
 * category_id is -1 gets N/A for both muscles and its plain description instead of numbered steps.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.log;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataExerciseStep;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;

public class FitnessExerciseSummaryFragment extends BaseFragment {

	/**
	 * Holds the exercise to display; every value on the card is read from it when the view is
	 * built.
	 */
	DataFitnessExercise exercise;

	public DataFitnessExercise getExercise() {
		return exercise;
	}

	public void setExercise(DataFitnessExercise exercise) {
		this.exercise = exercise;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base layout from BaseFragment is returned as the fragment's view, and the inflated
		// summary is added into its R.id.content container.
		LinearLayout base = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);

		View view = inflater.inflate(R.layout.activity_fitness_exercise_summary, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);

		// The database is opened only for the muscle lookup and disposed right after, so the
		// returned list must already hold all needed values.
		Database DB = new Database(getParent());
		DataFitnessSearchExercises ex = new DataFitnessSearchExercises();

		ArrayList<String> ps = ex.getPrimarySecondaryMuscle(getExercise().ex_id, DB);
		DB.dispose();


		TextView txt_Name = (TextView) view.findViewById(R.id.txt_name);
		txt_Name.setTypeface(Globals.getInstance().getFont(getParent()));
		txt_Name.setText(getExercise().exercise_name);


		TextView txt_Primary = (TextView) view.findViewById(R.id.txt_primary_muscle);
		txt_Primary.setTypeface(Globals.getInstance().getFont(getParent()));
		TextView txt_Secondary = (TextView) view.findViewById(R.id.txt_secondary);
		txt_Secondary.setTypeface(Globals.getInstance().getFont(getParent()));

		// A category_id of -1 forces N/A even when the lookup returned muscles. Otherwise index 0
		// is shown as primary and index 1 as secondary, so a one-element list gives a primary
		// muscle and a secondary of N/A.
		if (getExercise().category_id != -1)
		{
			if (ps.size() > 0)
				txt_Primary.setText("Primary Muscle:" + ps.get(0));
			else
				txt_Primary.setText("Primary Muscle: N/A");
		}
		else
			txt_Primary.setText("Primary Muscle: N/A");

		if (getExercise().category_id != -1)
		{
			if (ps.size() > 1)
				txt_Secondary.setText("Secondary Muscle:" + ps.get(1));
			else
				txt_Secondary.setText("Secondary Muscle: N/A");
		}
		else
			txt_Secondary.setText("Secondary Muscle: N/A");

		// Difficulty is stored as a text code. "1", "2" and "3" map to Easy, Medium and Hard, and
		// any other value stays N/A.
		String diff = "N/A";
		if (getExercise().difficulty.equalsIgnoreCase("1"))
			diff = "Easy";
		else if (getExercise().difficulty.equalsIgnoreCase("2"))
			diff = "Medium";
		else if (getExercise().difficulty.equalsIgnoreCase("3"))
			diff = "Hard";

		TextView txt_diff = (TextView) view.findViewById(R.id.txt_difficulty);
		txt_diff.setTypeface(Globals.getInstance().getFont(getParent()));
		txt_diff.setText("Difficulty: "  + diff);



		TextView detailView = (TextView) view.findViewById(R.id.txt_description);
		detailView.setTypeface(Globals.getInstance().getFont(getParent()));

		if (getExercise().category_id != -1)
		{
			String steps = "";

			// Steps are numbered from 1 and separated by a blank line; for two steps A and B the
			// text is "Step:1A\n\nStep:2B". With no steps the description is empty.
			for (int i=0; i<getExercise().steps.size(); i++)
			{
				DataExerciseStep step = getExercise().steps.get(i);
				if (i > 0)
					steps = steps + String.format("\n\nStep:%d", i+1) + step.description;
				else
					steps = String.format("Step:%d", i+1) + step.description;
			}
			detailView.setText(steps);
		}
		else
		{
			// Exercises with category_id -1 have no step list shown; their free-text description
			// is used as is.
			detailView.setText(getExercise().exercise_desc);
		}

		
		content.addView(view);

		setTitle("Exercise Details");

		return base;
	}


	
}
