/*
 * Lists the exercises labelled as favorites in an expandable list without letter headers.
 * onCreateView wires the click handlers. onResume reloads favorites from the database and builds a
 * fresh adapter each time, so the handlers read whichever adapter is current. Tapping a
 * single-exercise group or a child opens ExerciseViewActivity, and the Recent menu item pushes
 * FitnessRecentFragment.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataObjectLabel;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

public class FitnessFavoriteFragment extends BaseFragment{
	public ArrayList<Map<String, Object>> filteredListContent;
	FitnessExerciseListAdapter adapter;
	ExpandableListView mainMenu;
	ArrayList<DataObjectLabel>  dataUnGroupped;
	ArrayList<Map<String, Object>>  exerciseList;
	
	public FitnessFavoriteFragment(){
		super();
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.activity_fav_exercise, null);
		this.setTitle("Favorite Exercises");
		mainMenu = (ExpandableListView)view.findViewById(R.id.listview_exercises_fitnessbrowse);
		// A group with one exercise has no children, so clicking it opens the exercise directly.
		// Returning false lets groups of two or more expand as usual.
		mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				ArrayList<Map<String, Object>> list = adapter.getData();
				Map<String, Object> data = list.get(groupPosition);
				
				@SuppressWarnings("unchecked")
				ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) data.get("value");
				if (rows.size() < 2)
				{
					Intent i = new Intent(getParent(), ExerciseViewActivity.class);
					// Built-in exercises are identified by ex_id and custom ones (category_id -1)
					// by uuid. Either is passed as a string under "uuid", and "custom" tells
					// which.
					if(rows.get(0).category_id !=-1){
						i.putExtra("uuid", ""+rows.get(0).ex_id);
						i.putExtra("hidecontrols", false);
						i.putExtra("custom",false);
					}
					else{
						i.putExtra("uuid",""+rows.get(0).uuid);
						i.putExtra("hidecontrols", false);
						i.putExtra("custom",true);
					}
					
					startActivity(i);					
					return false;
				}
				
				if (data.containsKey("index"))
					return true;
				
				return false;
			}
		});
		
		mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				ArrayList<Map<String, Object>> list = adapter.getData();
				@SuppressWarnings("unchecked")
				ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) list.get(groupPosition).get("value");
				Intent i = new Intent(getParent(), ExerciseViewActivity.class);
				// The child position indexes the group's exercise list, in the same order the
				// adapter draws the children.
				if(rows.get(childPosition).category_id !=-1){
					i.putExtra("uuid", ""+rows.get(childPosition).ex_id);
					i.putExtra("hidecontrols", false);
					i.putExtra("custom",false);
				}
				else{
					i.putExtra("uuid",""+rows.get(childPosition).uuid);
					i.putExtra("hidecontrols", false);
					i.putExtra("custom",true);
				}
				
				startActivity(i);
				return false;
			}
		});
		return view;
	}
	
	/**
	 * Runs from onResume, after onCreateView has set mainMenu, and replaces the adapter on every
	 * call.
	 */
	private void refreshData(){
		Database DB = new Database(getParent());
		
		DataObjectLabel labelData = new DataObjectLabel();
		// Each favorite label carries its exercise, and the pro flag is passed through to the
		// query.
		dataUnGroupped = labelData.getAllDataForObjectType("exercise", "favorite", DB, Globals.getInstance().isPro(getParent()));
		
		ArrayList<DataFitnessExercise> exercises = new ArrayList<DataFitnessExercise>();
		for(int i=0;i<dataUnGroupped.size();i++){
			exercises.add(dataUnGroupped.get(i).exercise);
		}
		
		// With showIndex false every list entry is an exercise group, so the click handlers can
		// always read "value".
		adapter = new FitnessExerciseListAdapter(exercises,this.getParent(), false);
		mainMenu.setFastScrollEnabled(true);
		mainMenu.setAdapter(adapter);
		mainMenu.setTextFilterEnabled(true);
		
		DB.dispose();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater){
	
		// Item id 0 is the value onOptionsItemSelected matches to open the recent list.
		menu.add(0, 0, 0, "Recent")
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item){
		boolean retval= false;

		final int itemID = item.getItemId();
		BaseFragment frag;
		
		switch (itemID) {
			// Home is left unhandled here and returns false.
			case android.R.id.home:
				retval = false;
				break;
			case 0:
				frag = new FitnessRecentFragment();
				this.getParent().Push(frag);
				break;
			default:
				retval= super.onOptionsItemSelected(item);
				break;
		}
		return retval;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		this.refreshData();
	}
}
