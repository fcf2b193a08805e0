/*
 * Shows the user's favorite exercises as one expanded group and opens an exercise's detail screen
 * when it is tapped. The favorites are read synchronously from the database each time the view is
 * created. A radio group switches between recent and favorites: choosing the recent option pops
 * this fragment off the parent's stack.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseViewFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessMyFavorite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FitnessFavoriteFragment extends BaseFragment {

	ExpandableListView mainMenu = null;
	ArrayList<Map<String, Object>> arrayData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout base = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		View view = inflater
				.inflate(R.layout.activity_fitness_recent_favorite, null);

		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);

		setTitle("Favorites");

		mainMenu = (ExpandableListView) view
				.findViewById(R.id.listview_exercises);

		RadioGroup rg = (RadioGroup) view.findViewById(R.id.radioGroupType);
		((RadioButton) rg.getChildAt(1)).setChecked(true);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioRecent) {
					// The listener is removed before popping so that no further change events run
					// while this fragment is being torn down.
					group.setOnCheckedChangeListener(null);
					getParent().Pop();
				}

			}
		});

		refreshData();

		return base;
	}

	/**
	 * The query runs on the calling thread, and the database is closed before the adapter is built
	 * from the list that was already read.
	 */
	private void refreshData() {

		Database DB = new Database(getParent());

		DataFitnessMyFavorite log = new DataFitnessMyFavorite();

		Map<String, Object> data = new HashMap<String, Object>();
		// "Favorites" is not a marker key, so the adapter shows it as the group title unchanged.
		data.put("key", "Favorites");
		ArrayList<DataFitnessExercise> val = log.getAllFavoriteExercises(DB);
		data.put("value", val);

		arrayData = new ArrayList<Map<String, Object>>();

		arrayData.add(data);

		DB.dispose();

		FitnessExerciseListAdapter adapter = new FitnessExerciseListAdapter(
				arrayData, getParent());
		mainMenu.setAdapter(adapter);
		mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, final int childPosition, long id) {

				ArrayList<Map<String, Object>> exercises = ((FitnessExerciseListAdapter) mainMenu
						.getExpandableListAdapter()).getData();

				ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) exercises
						.get(groupPosition).get("value");
				FitnessExerciseViewFragment frag = new FitnessExerciseViewFragment();
				frag.setExercise(rows.get(childPosition));

				// The detail screen is pushed onto the parent's stack; returning false leaves the
				// list's default click handling in place.
				getParent().Push(frag, true);

				return false;
			}
		});

		// There is always exactly one group, so position 0 is always valid to expand.
		mainMenu.expandGroup(0);

	}

}
