/*
 * Builds and edits the exercise list of one workout (the Favorite field), with a source list of
 * exercises and a reorderable destination list side by side. The source list is an expandable list
 * grouped by key; its data loads on a background task and is then cut down by the filter menu
 * (selectedFilter) and the search box. Tapping add on a source exercise appends a row to the
 * destination list, which was loaded from the database for the favorite's uuid. Rows are reordered
 * by dragging and removed through the options menu, and removed rows are kept in deletedData.
 * Saving writes every remaining row with its position as sort order, marks removed stored rows
 * deleted, then navigates. setFavorite must be called before the view is created, because
 * refreshDest reads getFavorite().uuid.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.workout.custom;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.overview.FitnessExerciseListAdapter;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseViewFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavoriteExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkoutCreatorNewFragment extends BaseFragment {
	
	ArrayList<Map<String,Object>> allCategories;
	/**
	 * Filter categories as pairs of strings: element 0 is the menu title and element 1 is the
	 * numeric id used as the menu item id.
	 */
	ArrayList<String[]> exerciseCategories;
	ExpandableListView srcView;
	EditText txtSearch;
	TouchListView dstView; 
	FitnessExerciseListAdapter srcAdapter;
	/**
	 * Cache built once by getAlphabeticalArray: every exercise from every exerciseList group,
	 * sorted by name.
	 */
	ArrayList<DataFitnessExercise> allAlphabetical;
	/**
	 * Full source data: letter groups, then the "~" stretches, "/" cardio and "-" custom groups,
	 * each a map with a "key" string and a "value" list.
	 */
	ArrayList<Map<String,Object>> exerciseList;
	/**
	 * Source adapter data saved in onPause and restored in onResume. It is null whenever there is
	 * nothing to restore.
	 */
	ArrayList<Map<String, Object>> currentData = null;
	/**
	 * Id of the chosen filter menu item. 0 means "All" and makes searches run over the unfiltered
	 * exerciseList.
	 */
	int selectedFilter = 0;
	Button btn_save = null;
	Button btn_filter = null;
	
	ArrayList<DataFitnessExercise> dataFavoriteExercises = new ArrayList<DataFitnessExercise>();
	/**
	 * Destination rows removed through the options menu. savePressed marks the stored ones
	 * deleted.
	 */
	ArrayList<DataFitnessFavoriteExercise> deletedData = new ArrayList<DataFitnessFavoriteExercise>();
	DataFitnessFavorite Favorite = null;
	private boolean navFromWorkoutList = false;
	
	
	/**
	 * Saves whatever the source list shows at this moment, whether filtered or searched. The
	 * adapter is null until RefreshThread has finished, hence the check.
	 */
	@Override
	public void onPause() {

		super.onPause();
		// record current exercises selection
		srcAdapter = (FitnessExerciseListAdapter)srcView.getExpandableListAdapter();
		if (srcAdapter != null)
			currentData = srcAdapter.getData();
	}
	
	@Override
	public void onResume() {
		super.onResume();  
		
		getParent().getTabHost().getTabWidget().setVisibility(View.GONE);
		
		// currentData is only set when an adapter existed, so the cast adapter here is not null.
		// Clearing it afterwards stops a later resume from reapplying stale data.
		if(currentData != null){
			
			srcAdapter = (FitnessExerciseListAdapter)srcView.getExpandableListAdapter();
			srcAdapter.setData(currentData);
			srcAdapter.notifyDataSetChanged();
			
			// expand all groups
			for(int i =0; i < currentData.size(); i++)
				srcView.expandGroup(i);
			
			currentData = null;
		}
		
		// hide the soft keyboard
	    InputMethodManager imm = (InputMethodManager)getParent().getSystemService(
	          Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
	    txtSearch.clearFocus();
	}
	
	/**
	 * Shows the tab bar again (onResume hid it) and returns to the root of the parent's stack.
	 */
	@Override
	public boolean onBackPressed() {
		super.onBackPressed();
		getParent().getTabHost().getTabWidget().setVisibility(View.VISIBLE);
		getParent().PopToRoot();
		return false;
	}
	
	/**
	 * Needed so that onCreateOptionsMenu is called and the delete item appears.
	 */
	public WorkoutCreatorNewFragment() {
		super();
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(1,1,1,"Delete Selected Items");
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	/**
	 * Moves a dragged row from position from to position to in the adapter's list. For example,
	 * with from 0 and to 2 the first row ends up third. The new order is what savePressed stores
	 * as sort_order.
	 */
	private TouchListView.DropListener onDrop=new TouchListView.DropListener() {
		public void drop(int from, int to) {
		
			FitnessExerciseAdapter adapter = (FitnessExerciseAdapter)dstView.getAdapter();
			DataFitnessFavoriteExercise item = adapter.getItem(from);
	
			adapter.remove(item);
			adapter.insert(item, to);
			
		}
	};
	
	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener(){
		
		public void remove(int which){
			
		}
	};
	
	/**
	 * Every options item runs the delete logic; the only item added is "Delete Selected Items".
	 * Checked rows, those with exercise.selected true, are collected into deletedData and then
	 * removed from the adapter's list. Re-setting the adapter redraws the list.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		FitnessExerciseAdapter adapter = (FitnessExerciseAdapter)dstView.getAdapter();
		// collect the selected items for deletion
		ArrayList<DataFitnessFavoriteExercise> rows = adapter.getData();
		boolean flag=false;
		for (final DataFitnessFavoriteExercise log : rows) {
			
			if(log.exercise.selected){
				flag=true;
				deletedData.add(log);
			}
		}
		if(flag){
			// Removal goes by indexOf, so a row collected on an earlier press that is no longer in
			// the list gives -1 and is skipped.
			for (final DataFitnessFavoriteExercise log : deletedData) {
				int i=rows.indexOf(log);
				if (i >= 0)
					rows.remove(i);
				
			}
			dstView.setAdapter(adapter);
		}
		else
			Toast.makeText(getParent(), "No items selected", Toast.LENGTH_SHORT).show();
		return super.onOptionsItemSelected(item);
	}
	
	
	public DataFitnessFavorite getFavorite() {
		return Favorite;
	}

	public void setFavorite(DataFitnessFavorite dataLogFavorite) {
		Favorite = dataLogFavorite;
	}
	
	/**
	 * If the layout was already built, it is detached from its old parent and returned as is, so
	 * lists, listeners and loaded data survive and no reload runs. Otherwise the base layout is
	 * inflated and the workout creator content is added into it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{		
		
		LinearLayout base = null;
		
		if(baseLayout != null){
						
			ViewGroup parent = (ViewGroup) baseLayout.getParent();
			parent.removeView(baseLayout);
			return base = baseLayout;
		}else{
			base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		}

		View view = inflater.inflate(
				R.layout.activity_fitness_workout_creator, null);					

		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		
		setTitle("");
		
		// Shared by the nav bar buttons: wrap width, 32-unit height and a 5-unit right margin,
		// both converted to pixels by Globals.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				Globals.getInstance().convertToPixels(32,getParent()));
		lp.setMargins(0, 0,Globals.getInstance().convertToPixels(5,getParent()), 0);
		
		// This button clears the search text and hides the keyboard. Clearing the text fires the
		// watcher, which reruns the search with an empty string.
		Button cancel = (Button) view.findViewById(R.id.searchButton);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearch.setText("");
				// hide the soft keyboard
			    InputMethodManager imm = (InputMethodManager)getParent().getSystemService(
			          Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
			    txtSearch.clearFocus();
			}
		});		
				
		srcView = (ExpandableListView) view
				.findViewById(R.id.listview_exercises_fitnessbrowse);
		
		dstView = (TouchListView) view.findViewById(R.id.listview_exercises);
		
		txtSearch = (EditText) view.findViewById(R.id.searchText);
		
		// Each text change reruns searchListView on the full current text.
		txtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchListView(txtSearch.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
					
		btn_save = (Button) inflater.inflate(R.layout.bar_button, null);
		btn_save.setLayoutParams(lp);
		btn_save.setText("Save");
		btn_save.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { savePressed(); } });
		navigationBar.getRightItem().addView(btn_save);					
		
		btn_filter = (Button) inflater.inflate(R.layout.bar_button, null);
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				Globals.getInstance().convertToPixels(140, getParent()), 
				Globals.getInstance().convertToPixels(32,getParent()));
		lp1.setMargins(0, 0,Globals.getInstance().convertToPixels(5,getParent()), 0);
		btn_filter.setLayoutParams(lp1);

		btn_filter.setText("All");
		// Registered so that the click handler can open the category menu with showContextMenu.
		registerForContextMenu(btn_filter);
		btn_filter.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { 
			// Categories are loaded before the menu is shown, because onCreateContextMenu reads
			// exerciseCategories.
			filterPressed();
			v.showContextMenu();
			} });
		navigationBar.getCenterItem().addView(btn_filter);
					
		// The source data loads off the UI thread; the destination list loads right away on the UI
		// thread.
		new RefreshThread().execute();
		refreshDest(false);
		
		// Caches the layout for reuse in later onCreateView calls.
		baseLayout = base;
		
		return base;
	}
	

	public void filterPressed(){
		Database DB = new Database(getParent());
		DataFitnessSearchExercises fa = new DataFitnessSearchExercises();
		exerciseCategories = fa.getAllCategories(DB);												
		DB.dispose();
	}
	
	/**
	 * Item 0 is "All". Each category gets the id parsed from its second string, so a category of
	 * "Chest","4" becomes item 4 titled Chest.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo); 
		menu.setHeaderTitle("Please select a filter category");
		menu.add(0,0,0,"All");
		for (String[] s : exerciseCategories) {
			menu.add(0,Integer.parseInt(s[1]),0,s[0]);
		}
	}
	
	/**
	 * Swaps the source data for the chosen category, or the full list for "All", and remembers the
	 * id for later searches. Fast scroll is off during the swap, and the height is lowered by one
	 * pixel and raised again so that the list re-measures. The button label takes the chosen
	 * title.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		srcView.setFastScrollEnabled(false);
	   
	    srcView.getLayoutParams().height = srcView.getHeight() - 1;
	    
	    ArrayList<Map<String,Object>> data;
	    if (item.getItemId() == 0)
	    	data = exerciseList;
	    else
	    	data = getFilterExerciseOnCategory((Integer)item.getItemId());
	    selectedFilter =item.getItemId();
	    
	    srcAdapter = (FitnessExerciseListAdapter)srcView.getExpandableListAdapter();	    
		srcAdapter.setData(data);
		srcView.setFastScrollEnabled(true);
		srcAdapter.notifyDataSetChanged();
		
		// expand all groups
		for(int i =0; i < data.size(); i++)
			this.srcView.expandGroup(i);
		
		srcView.getLayoutParams().height = srcView.getHeight() + 1;
	    srcView.requestLayout();
	    
	    btn_filter.setText(item.getTitle());
	    
		return true;
	}
	
	/**
	 * Flattens the "value" lists of every exerciseList group and sorts them once. Later calls
	 * return the same list.
	 */
	ArrayList<DataFitnessExercise> getAlphabeticalArray(){
		
		if (allAlphabetical == null){
			allAlphabetical = new ArrayList<DataFitnessExercise>();
			for(int i=0; i< exerciseList.size();i++)
			{
				ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)exerciseList.get(i).get("value");
				if (rows.size()>0)
					allAlphabetical.addAll(rows);				
				
			}
			Collections.sort(allAlphabetical,new ExComparable());
			
			return allAlphabetical;
		}else{
			return allAlphabetical;
		}
	}
	
	/**
	 * Uses case-sensitive String.compareTo, so "Zercher" sorts before "arm circle".
	 */
	public class ExComparable implements Comparator<DataFitnessExercise> {
		
		@Override
		public int compare(DataFitnessExercise o1, DataFitnessExercise o2) {
			return o1.exercise_name.compareTo(o2.exercise_name);
		}
		
	}
	

	/**
	 * other_categories holds comma-separated ids, and only exact matching elements count. "3,17"
	 * with catId 17 gives true; "13" with catId 3 gives false; "3, 17" holds " 17" and gives false
	 * for 17.
	 */
	boolean containsSecondaryCategory(String secondaryCat, Integer catId){
		
		String[] s = secondaryCat.split(",");
		List<String> otherMuscles = Arrays.asList(s);
		return otherMuscles.contains(catId.toString());
	
	}
	
	/**
	 * Walks the sorted list and keeps exercises whose main or secondary category matches. A new
	 * group starts when a match's first letter differs from the previous match's first letter,
	 * ignoring case. Matches Crunch, Curl and Dip give groups C [Crunch, Curl] and D [Dip].
	 */
	ArrayList<Map<String, Object>> getFilterExerciseOnCategory(Integer catId) {

		allAlphabetical = this.getAlphabeticalArray();
		
		ArrayList<Map<String, Object>> returnValue = new ArrayList<Map<String, Object>>();
		String pKey = "";
		boolean flag = false;
		ArrayList<DataFitnessExercise> sortedCats = new ArrayList<DataFitnessExercise>();
		
		for (int i = 0; i < allAlphabetical.size(); i++) {
			
			DataFitnessExercise log = allAlphabetical.get(i);

			String key = log.exercise_name.substring(0, 1);

			if (catId.equals(log.category_id) || containsSecondaryCategory(log.other_categories, catId)) {

				if (!flag) {
					pKey = key;
					flag = true;
				}

				if (key.equalsIgnoreCase(pKey))
					sortedCats.add(log);
				else {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("key", pKey);
					data.put("value", sortedCats);
					returnValue.add(data);
					sortedCats = new ArrayList<DataFitnessExercise>();
					sortedCats.add(log);
				}

				pKey = key;
			}
		}

		// Adds the last open group. If no exercise matched, this is one group with key "" and an
		// empty list, and searchListView skips it because its key is empty.
		if (allAlphabetical.size() > 0) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("key", pKey);
			data.put("value", sortedCats);
			returnValue.add(data);
		}

		return returnValue;
	}
	
	/**
	 * Writes every destination row in its list order: rows with favorite_exercise_id above 0 are
	 * updated, and others get a new record with uuid, creation time and exercise id. All rows get
	 * this favorite's uuid, their index as sort_order, deleted_on null and dirty true, so three
	 * rows get 0, 1 and 2.
	 */
	public void savePressed()
	{
		
		Database DB = new Database(getParent(), true);
		
		
		
		FitnessExerciseAdapter adapter = (FitnessExerciseAdapter)dstView.getAdapter();
		ArrayList<DataFitnessFavoriteExercise> dstData = adapter.getData();
		
		for (int j = 0; j < dstData.size(); j++) {
		
			DataFitnessFavoriteExercise dfe = dstData.get(j);

			// is the exercise already in this favorite?
			DataFitnessFavoriteExercise dataLog;
			
			if (dfe.favorite_exercise_id > 0) { // already exists
				
				dataLog =  dfe;
				
			} else {
				
				dataLog = new DataFitnessFavoriteExercise();
				dataLog.created_on = Globals.getInstance().convertToUTC(new java.util.Date(),getActivity());
				dataLog.uuid = Globals.getInstance().getUUID();
				dataLog.exercise_id = dfe.exercise.ex_id;
				
				if( dfe.exercise.category_id.intValue() != -1){
					dataLog.custom_exericse_uuid = "";
					dataLog.type="";
					dataLog.h_name="";
				}else{
					dataLog.custom_exericse_uuid = dfe.exercise.uuid;
					dataLog.type="Custom";
					dataLog.h_name="";
				}
				dataLog.type=dfe.type;
				dataLog.h_name=dfe.h_name;
				
			}
			dataLog.favorite_fitness_uuid = getFavorite().uuid;
			dataLog.sort_order = j;
			dataLog.updated_on = Globals.getInstance().convertToUTC(new java.util.Date(),getParent());
			dataLog.deleted_on = null;  
			dataLog.dirty = true;			
			
			DB.dataFitnessFavoriteExercises.add(dataLog);

		}
		
		
		//Mark stored items that were removed as deleted
		for (int j = 0; j < deletedData.size(); j++) {
			DataFitnessFavoriteExercise d=deletedData.get(j);
			if (d.favorite_exercise_id > 0) { 
				d.updated_on = Globals.getInstance().convertToUTC(new java.util.Date(),getParent());				
				d.deleted_on = Globals.getInstance().convertToUTC(new java.util.Date(),getParent());
				d.dirty = true;
				DB.dataFitnessFavoriteExercises.add(d);
			}
			
		}
		
	
				
		// Changes are submitted in one step once every row has been queued.
		DB.submitChanges();
		DB.dispose();
		// When opened from the workout list, this screen pops back to it; otherwise it pushes the
		// workout's exercise screen.
		if(!isNavFromWorkoutList()){
			WorkoutExercisesFragment frag = new WorkoutExercisesFragment();
			frag.setFavorite(getFavorite());
			getParent().Push(frag,true);
		}else{
			getParent().Pop();
		}
		
	}
	
	/**
	 * Searches the data of the current filter, not what is on screen, so narrowing and widening
	 * the text both work. Matching is a case-insensitive substring test: "ben" keeps "Bench
	 * Press". Groups with an empty key or no hits are dropped, and an empty search keeps every
	 * exercise.
	 */
	private void searchListView(String txt)
	{
		
		srcAdapter = (FitnessExerciseListAdapter)srcView.getExpandableListAdapter();
		srcAdapter.getData();
	
		ArrayList<Map<String,Object>> Exdata;
		if(selectedFilter == 0)
			Exdata = exerciseList;
		else
			Exdata = getFilterExerciseOnCategory(selectedFilter);
		
		ArrayList<Map<String, Object>> returnValue = new ArrayList<Map<String, Object>>();
		
		for (int i = 0; i < Exdata.size(); i++) {

			Map<String, Object> group = Exdata.get(i);
			String key = (String) group.get("key");
			ArrayList<DataFitnessExercise> searchArray = new ArrayList<DataFitnessExercise>();

			if (key.length() > 0) {

				ArrayList<DataFitnessExercise> groupRows = (ArrayList<DataFitnessExercise>) group.get("value");

				for (int p = 0; p < groupRows.size(); p++) {

					DataFitnessExercise exerciseItem = groupRows.get(p);

					if (exerciseItem.exercise_name.toLowerCase().indexOf(txt.toLowerCase()) >= 0)
						searchArray.add(exerciseItem);
				}

				if (searchArray.size() > 0) {
					Map<String, Object> resultGroup = new HashMap<String, Object>();
					resultGroup.put("key", key);
					resultGroup.put("value", searchArray);
					returnValue.add(resultGroup);
				}
			}

		}
	
		
		srcAdapter.setData(returnValue);
		srcAdapter.notifyDataSetChanged();
		
		// expand all groups
		for(int i =0; i < returnValue.size(); i++)
			this.srcView.expandGroup(i);
	}
	
	// ########################## Right Side list ########################################


	void refreshDest(boolean isEditing){
		// Loads the rows stored for this favorite. The adapter keeps this same list, so positions
		// in favList match list positions after drags, adds and removals.
		Database DB = new Database(getParent());

		DataFitnessFavoriteExercise fav = new DataFitnessFavoriteExercise();

		ArrayList<DataFitnessFavoriteExercise> favList = fav.getAllFavoriteExercises(getFavorite().uuid,DB);
	
		DB.dispose();

		FitnessExerciseAdapter adapter = new FitnessExerciseAdapter(favList, getParent());
		
		dstView.setAdapter(adapter);
		dstView.setDropListener(this.onDrop);
		dstView.setRemoveListener(this.onRemove);
		
		// The destination list always shows grabbers and checkboxes.
		adapter.setEditing(true);	
		
		// tapping a header row opens the header editor
		dstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3) {
				
				DataFitnessFavoriteExercise log = favList.get(arg2);
				
				// Only header rows react to taps. The header editor opens as a dialog and works on
				// the tapped row object.
				if(log.type.equalsIgnoreCase("header")){
					
					WorkoutHeaderAddFragment newFrag = new WorkoutHeaderAddFragment();
					
					newFrag.setDataFitnessFavoriteExercise(log);
					newFrag.setFavorite(getFavorite());
					newFrag.setWorkoutHeaderLister(new IWorkoutHeader(){

						@Override
						public void Header_onUpdate(DataFitnessFavoriteExercise log) {
							// Re-setting the adapter redraws the list with the edited header name.
							FitnessExerciseAdapter adapter = (FitnessExerciseAdapter)dstView.getAdapter();
							dstView.setAdapter(adapter);
						}
						@Override
						public void Header_onSave(DataFitnessFavoriteExercise log) {}
						@Override
						public void Header_onCancel() {}
						
					});
					getParent().showDialog(newFrag);
				}
				
				
			}
		});

		
	}

	
	/**
	 * Runs on the UI thread after exerciseList is loaded. It builds the source adapter with add
	 * buttons, wires group and child clicks, expands all groups and nudges the height by one pixel
	 * to force a re-layout.
	 */
	private void refreshSrc() {

		// recalculate the height of the list view
		srcView.getLayoutParams().height = srcView.getHeight() - 1;

		
		srcAdapter = new FitnessExerciseListAdapter(exerciseList,
				getParent());
		srcAdapter.setShowAdd(true);
		srcAdapter.setExerciseListerner(new FitnessExerciseListAdapter.IExerciseAdded() {

			@Override
			public void onAddClick(DataFitnessExercise log) {
				// add the object into the list
				
				DataFitnessFavoriteExercise fav = new DataFitnessFavoriteExercise();
				// the row loads its own exercise, as stored rows do, so its check box
				// (exercise.selected) is not shared with the list or another row
				Database DB = new Database(getParent());
				// Custom exercises (category_id -1) are loaded by uuid and others by exercise id.
				// A row with no favorite_exercise_id above 0 is saved as a new record by
				// savePressed.
				fav.exercise = log.category_id == -1 ? new DataFitnessCustomExercises(log.uuid, DB) : new DataFitnessSearchExercises(DB, log.ex_id);
				DB.dispose();
				fav.custom_exericse_uuid = log.uuid;
				
				if (log.category_id == -1)
					fav.type="Custom";
				
				FitnessExerciseAdapter adapter = (FitnessExerciseAdapter)dstView.getAdapter();
				
				ArrayList<DataFitnessFavoriteExercise> data = adapter.getData();
				
				data.add(fav);

				dstView.setAdapter(adapter);
				// Scrolls to the end so the appended row is visible.
				dstView.smoothScrollToPosition(data.size());

			}
		});

		srcView.setFastScrollEnabled(true);
		srcView.setAdapter(srcAdapter);
		srcView.setTextFilterEnabled(true);

		srcView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true for an expanded group consumes the click, so groups can
						// be expanded but not collapsed.
						return parent.isGroupExpanded(groupPosition);
					}
				});

		srcView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// Reads the adapter's current data, so the positions match the filtered or
				// searched list the user sees.
				FitnessExerciseListAdapter adapter = (FitnessExerciseListAdapter)srcView.getExpandableListAdapter();
				
				ArrayList<Map<String,Object>> exercises = adapter.getData();

				ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)exercises.get(groupPosition).get("value");
				
				FitnessExerciseViewFragment frag = new FitnessExerciseViewFragment();
				frag.setExercise(rows.get(childPosition));
				frag.setHideControls(true);
				
				getParent().Push(frag, true);

				// hide the soft keyboard
				InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
				txtSearch.clearFocus();

				return false;
			}
		});

		// expand all groups
		for(int i =0; i < exerciseList.size(); i++)
			srcView.expandGroup(i);

		srcView.getLayoutParams().height = srcView.getHeight() + 1;
		srcView.requestLayout();
	}
	
	public boolean isNavFromWorkoutList() {
		return navFromWorkoutList;
	}

	public void setNavFromWorkoutList(boolean navFromWorkoutList) {
		this.navFromWorkoutList = navFromWorkoutList;
	}
	
	/**
	 * Runs in the background. On the first call it loads the letter groups, then appends stretches
	 * ("~") and cardio ("/"). On later calls it drops the last group, which is always the custom
	 * one. In both cases the custom exercises are queried again and appended last, so they are not
	 * duplicated.
	 */
	@SuppressWarnings("unchecked")
	private void refreshSrcData() {
		
		Database DB = new Database(getParent());

		DataFitnessSearchExercises ea = new DataFitnessSearchExercises();
		
		if (exerciseList == null) {
			exerciseList = ea.getExerciseGrouppedAlphabetically(DB);

			// add stretches and cardio categories
			ArrayList<DataFitnessSearchExercises> stretches = ea.getExerciseOnCategory("Stretches",DB);
			
			Map<String, Object> dataS = new HashMap<String, Object>();
			dataS.put("key", "~");
			dataS.put("value", stretches);

			exerciseList.add(dataS);

			ArrayList<DataFitnessSearchExercises> cardio = ea.getExerciseOnCategory("Cardio",DB);
			Map<String, Object> dataC = new HashMap<String, Object>();
			dataC.put("key", "/");
			dataC.put("value", cardio);

			exerciseList.add(dataC);
			
		} else{
			// remove custom exercises from the list - as we will requery for
			// these (otherwise we might get duplicates of custom exercises)

			exerciseList.remove(exerciseList.size() - 1);
		}

		// refresh custom exercises list
		DataFitnessCustomExercises ec = new DataFitnessCustomExercises();
		
		ArrayList<DataFitnessCustomExercises> customExercises = ec.getCustomExercises(DB);
		
		Map<String, Object> customData = new HashMap<String, Object>();
		customData.put("key", "-");
		customData.put("value", customExercises);
		
		exerciseList.add(customData);

									
		DB.dispose();


	}
	
	/**
	 * Shows progress, loads the source data off the UI thread, then hides progress and builds the
	 * source list on the UI thread.
	 */
	private class RefreshThread extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

			getParent().showProgress();

		}

		@Override
		protected String doInBackground(Void... params) {

			refreshSrcData();
		
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			getParent().hideProgress();
			refreshSrc();
		}

	}
	
	
	
	/**
	 * Destination adapter. The list passed in is both ArrayAdapter's backing list and
	 * dataExercises, so remove and insert in onDrop and direct edits of getData() change the same
	 * rows.
	 */
	class FitnessExerciseAdapter extends ArrayAdapter<DataFitnessFavoriteExercise> {
		
		ArrayList<DataFitnessFavoriteExercise> dataExercises;
		Activity context;

		
		boolean editing = false;

		public boolean isEditing() {
			return editing;
		}

		public void setEditing(boolean editing) {
			this.editing = editing;
		}

		public FitnessExerciseAdapter(ArrayList<DataFitnessFavoriteExercise> data, Activity c) {
			
			super(c, R.layout.cell_gradient_simple_4, data);
			dataExercises = data;
			context = c;
		}

		public void setData(ArrayList<DataFitnessFavoriteExercise> data) {
			dataExercises = data;
		}

		public ArrayList<DataFitnessFavoriteExercise> getData() {

			return dataExercises;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = null;
			ExerciseItemWrapper wrapper = null;

			final DataFitnessFavoriteExercise log = dataExercises.get(position);
			
			// Header rows get their own layout showing h_name, with a checkbox bound to
			// exercise.selected so that headers can be deleted too.
			if(log.type.equalsIgnoreCase("header")){
				
				row = getParent().getLayoutInflater().inflate(R.layout.group_header_simple, null);
				
				TextView title = (TextView)row.findViewById(R.id.group_header_simple_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext())); 
				title.setText(log.h_name);
				
					
				ImageView grabber = (ImageView)row.findViewById(R.id.cell_gradient_exercise_grabber);
				CheckBox checkBox = (CheckBox)row.findViewById(R.id.cell_gradient_exercise_checkbox);
				
				if (isEditing()) {
					grabber.setVisibility(View.VISIBLE);
					checkBox.setVisibility(View.VISIBLE);
				} else {
					grabber.setVisibility(View.GONE);
					checkBox.setVisibility(View.GONE);
				}
				checkBox.setChecked(log.exercise.selected);
				
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					log.exercise.selected = isChecked;
				} });
				
					
				
			}else{
			
				// Exercise rows get a fresh layout and wrapper on every call. The wrapper sets the
				// editing state first, because populateFrom uses it to show or hide the grabber
				// and checkbox.
				if (row == null) {
					row = context.getLayoutInflater().inflate(
							R.layout.cell_gradient_exercise, null);
					wrapper = new ExerciseItemWrapper(row);
					row.setTag(wrapper);
				}
				wrapper.setEditing(isEditing());
				wrapper.populateFrom(log);
				row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
				
			}
			return row;
		}

	}

	/**
	 * Binds one exercise row: it finds child views lazily and keeps them, and writes checkbox
	 * changes back into the row it currently shows.
	 */
	class ExerciseItemWrapper {
		
		private TextView params = null;
		private TextView notes = null;
		private ImageView icon = null;
		private CheckBox checkBox = null;
		private View row = null;
		private DataFitnessFavoriteExercise dataLog = null;

		private boolean isEditing = false;

		private ImageView grabber = null;

		public ExerciseItemWrapper(View r) {
			row = r;
		}

		public boolean isEditing() {
			return isEditing;
		}

		public void setEditing(boolean isEditing) {
			this.isEditing = isEditing;
		}

		/**
		 * The name is split at "(": "Curl (Dumbbell)" gives title "Curl " and description
		 * "(Dumbbell)". With a second "(", only the text up to it is shown: "A (b) (c)" gives "(b)
		 * ". Custom exercises (category_id -1) get a placeholder thumbnail.
		 */
		public void populateFrom(DataFitnessFavoriteExercise r) {

			dataLog = r;

			String lblValue = r.exercise.exercise_name;
			
			if(lblValue.indexOf('(')<0){
				getTitle().setText(lblValue);
				getDescription().setText("");
			}else{			
				String[] split = lblValue.split("\\(");
				getTitle().setText(split[0]);
				getDescription().setText("(" + split[1]);
			}
				
			if (r.exercise.category_id != -1) {
				getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset(r.exercise.img,getIcon().getContext()));
			} else {
				getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg",getIcon().getContext()));
			}

			// Called for its side effect of showing or hiding the grabber.
			getGrabber();
			
			getCheckbox().setChecked(r.exercise.selected);
			
		}

		TextView getTitle() {

			if (params == null) {
			
				params = (TextView) row.findViewById(R.id.cell_gradient_exercise_title);
				params.setTypeface(Globals.getInstance().getFont(params.getContext()));
			}
			return params;
		}

		TextView getDescription() {
			if (notes == null) {
				notes = (TextView) row.findViewById(R.id.cell_gradient_exercise_description);
				notes.setTypeface(Globals.getInstance().getFont(notes.getContext()));
			}
			return notes;
		}

		ImageView getIcon() {
			if (icon == null) {
				icon = (ImageView) row.findViewById(R.id.cell_gradient_exercise_icon_image);								
			}
			return icon;
		}
		
		CheckBox getCheckbox() {
			if (checkBox == null) {
			
				checkBox = (CheckBox) row.findViewById(R.id.cell_gradient_exercise_checkbox);
				
				// Attached once per wrapper and writes to dataLog, which populateFrom sets before
				// the box is checked.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					dataLog.exercise.selected = isChecked;
					
				} });
				
			}
			
			if (isEditing) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			return checkBox;
		}

		/**
		 * Shown only in editing mode so that rows can be dragged.
		 */
		ImageView getGrabber() {
			if (grabber == null) {
				grabber = (ImageView) row
						.findViewById(R.id.cell_gradient_exercise_grabber);
			}
			if (isEditing) {
				grabber.setVisibility(View.VISIBLE);
			} else {
				grabber.setVisibility(View.GONE);
			}
			return grabber;
		}
		
	}
	
}
