/*
 * Shows the user's recently logged exercises as one expanded group in an expandable list, and
 * opens an exercise's detail view when a row is tapped. onCreateView places the inflated layout
 * inside the base fragment's content area, wires the Recent/Favorite radio group, then calls
 * refreshData. refreshData queries the database and installs the adapter. Choosing the favorite
 * button pushes FitnessFavoriteFragment and snaps the radio group back to its first button.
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
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FitnessRecentFragment extends BaseFragment {

	ExpandableListView mainMenu = null;
	ArrayList<Map<String, Object>> arrayData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_fitness_recent_favorite, null);
		
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);
		setTitle("Recent");
		
		mainMenu = (ExpandableListView)view.findViewById(R.id.listview_exercises);

		RadioGroup rg = (RadioGroup) view.findViewById(R.id.radioGroupType);
		RadioButton rb = (RadioButton)rg.getChildAt(0);
		// The button is checked before the listener is attached, so this initial selection does
		// not trigger navigation.
		rb.setChecked(true);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioFavorite) {
					// Detaching first keeps the setChecked call below from re-entering this
					// listener. It is not reattached here, so a fresh listener exists only after
					// onCreateView runs again.
					group.setOnCheckedChangeListener(null);
					FitnessFavoriteFragment frag = new FitnessFavoriteFragment();
					getParent().Push(frag, false);
					
					RadioButton rb = (RadioButton)group.getChildAt(0);
					rb.setChecked(true);
				}
			}
		});
		
		refreshData();
		return base;
	}
	
	private void refreshData(){
		Database DB = new Database(getParent());
		DataLogFitnessTracker log = new DataLogFitnessTracker();
		// The adapter expects a list of maps, each with a "key" header and a "value" list of
		// exercises; here there is exactly one such group.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("key", "Recent");
		ArrayList<DataFitnessExercise> val = log.getRecentExercises(DB);
		data.put("value", val);
		
		arrayData = new ArrayList<Map<String, Object>>();
		arrayData.add(data);
		// The rows are already loaded, so the database is closed before the adapter is built.
		DB.dispose();
		
		FitnessExerciseListAdapter adapter = new FitnessExerciseListAdapter(arrayData, getParent());
		
		mainMenu.setAdapter(adapter);
		mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Reads the rows back from the adapter; with a single group, groupPosition is
				// always 0.
				ArrayList<Map<String, Object>> exercises = ((FitnessExerciseListAdapter)mainMenu.getExpandableListAdapter()).getData();
				ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)exercises.get(groupPosition).get("value");
				
				FitnessExerciseViewFragment frag = new FitnessExerciseViewFragment();
				frag.setExercise(rows.get(childPosition));
				getParent().Push(frag, true);
				
				return false;
			}
		});
		mainMenu.expandGroup(0);
	}
}
