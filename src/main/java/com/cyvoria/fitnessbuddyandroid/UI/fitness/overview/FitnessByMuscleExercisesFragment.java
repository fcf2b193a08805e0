/*
 * Shows the exercises for one muscle in an expandable list with two groups, primary and secondary
 * targets. Callers set muscleId and muscle before the fragment is shown: onCreateView uses the
 * name as the title, and the background load queries by the id. Each onResume starts a
 * RefreshThread. It shows progress, loads both lists from the database off the main thread into
 * arrayData, then hides progress and binds a fresh adapter. Tapping a child pushes a detail
 * fragment for that exercise.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseViewFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FitnessByMuscleExercisesFragment extends BaseFragment {
	ExpandableListView mainView = null;
	/**
	 * Each map has a "key" entry holding the group header and a "value" entry holding an ArrayList
	 * of DataFitnessExercise. Index 0 is the primary group and index 1 the secondary group.
	 */
	ArrayList<Map<String, Object>> arrayData = null;

	int muscleId = 0;
	
	public int getMuscleId() {
		return muscleId;
	}

	public void setMuscleId(int muscleId) {
		this.muscleId = muscleId;
	}

	public String getMuscle() {
		return muscle;
	}

	public void setMuscle(String muscle) {
		this.muscle = muscle;
	}

	String muscle = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container,
				savedInstanceState);
		View view = inflater.inflate(R.layout.activity_fitness_by_muscle_exercises, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);
		setTitle(muscle);
		
		mainView = (ExpandableListView) view.findViewById(R.id.listview_exercises);
		return base;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		new RefreshThread().execute();
	}
	
	/**
	 * A new adapter is built from arrayData on every refresh. The two expandGroup calls depend on
	 * doInBackground always adding exactly two groups.
	 */
	void refreshData() {
		FitnessExerciseListAdapter adapter = new FitnessExerciseListAdapter(arrayData, getParent());
		mainView.setAdapter(adapter);
		mainView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The lists are read back from the current adapter. groupPosition selects the
				// primary or secondary list, and childPosition selects the exercise within it.
				ArrayList<Map<String, Object>> exercises = ((FitnessExerciseListAdapter) mainView.getExpandableListAdapter()).getData();
				@SuppressWarnings("unchecked")
				ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) exercises.get(groupPosition).get("value");
				FitnessExerciseViewFragment frag = new FitnessExerciseViewFragment();
				frag.setExercise(rows.get(childPosition));
				getParent().Push(frag, true);
				// Returning false leaves the click unconsumed, as the ExpandableListView listener
				// contract allows.
				return false;
			}
		});
		mainView.expandGroup(0);
		mainView.expandGroup(1);
	}
	
	private class RefreshThread extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute() {
			getParent().showProgress();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The database is opened and disposed inside the background call, so no connection
			// outlives one refresh.
			Database DB = new Database(getParent());
			DataFitnessSearchExercises ex = new DataFitnessSearchExercises();
			ArrayList<DataFitnessExercise> exPrimary = ex.getPrimaryMuscleExercise(muscleId, DB);
			ArrayList<DataFitnessExercise> exOther = ex.getOtherMuscleExercise(muscleId, DB);
			
			// arrayData is replaced here on the worker thread. It is read on the main thread only
			// in onPostExecute, after this method returns.
			arrayData = new ArrayList<Map<String, Object>>();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("key", "Primarily Targeted");
			data.put("value", exPrimary);
			arrayData.add(data);
			data = new HashMap<String, Object>();
			data.put("key", "Secondarily Targeted");
			data.put("value", exOther);
			arrayData.add(data);

			DB.dispose();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {				
			getParent().hideProgress();
			refreshData();
		}
	};
}
