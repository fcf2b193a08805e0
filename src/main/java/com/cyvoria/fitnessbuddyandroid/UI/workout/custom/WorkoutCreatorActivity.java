/*
 * Builds a workout's exercise list by browsing an exercise library and adding entries to an
 * ordered selection. A background refresh loads the workout's current entries into dstData and
 * builds a list of section-marker rows and exercise-group rows, which an expandable list shows
 * through the inner adapter. Equipment buttons narrow that list into filteredListContent, and the
 * search box narrows it further, so the two filters stack. Any add, or any change made in the
 * footer dialog, sets dirty. Saving writes the ordered selection and soft-deletes removed entries
 * in two database submits; leaving with unsaved changes first asks the user.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.MyFilter;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.ExerciseViewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WorkoutCreatorActivity extends BaseFragmentActivity
{	

	ExpandableListView mainMenu;
	WorkoutExerciseListAdapter adapter;
	/**
	 * Full browse list: maps holding "index" are section markers, and maps holding "key", "value"
	 * (a list of variant exercises) and "expanded" are exercise groups.
	 */
	ArrayList<Map<String, Object>> exerciseList;
	DataFitnessWorkout workout;
	String uuid;
	/**
	 * Browse list after the equipment filter; the search filter reads from this, not from
	 * exerciseList.
	 */
	public ArrayList<Map<String, Object>> filteredListContent;
	/**
	 * The workout's entries in their saved order, which may include header entries. The footer
	 * dialog shares this same list, so its edits show here without copying.
	 */
	ArrayList<DataFitnessWorkoutExercise> dstData;
	/**
	 * Entries removed in the footer dialog; savePressed stamps them with deleted_on instead of
	 * dropping them.
	 */
	ArrayList<DataFitnessWorkoutExercise> deletedData = new ArrayList<DataFitnessWorkoutExercise>();
	ArrayList<String[]> equipments;
	TextView footerTitle;
	LinearLayout scrollView;
	HorizontalScrollView hsv;
	/**
	 * Container of the equipment button that is selected, or null; it holds the marker image
	 * tagged 101.
	 */
	RelativeLayout selectedEquipment;
	/**
	 * Equipment id used to filter; 0 means no equipment filter.
	 */
	Integer selectedEquipmentID = 0;
	MenuItem searchMenuItem;
	/**
	 * Set by any add or dialog change and cleared only after a save succeeds; backPressed reads it
	 * to decide whether to ask before leaving.
	 */
	boolean dirty=false;
	
	public DataFitnessWorkout getWorkout() {
		return workout;
	}


	public void setWorkout(DataFitnessWorkout workout) {
		this.workout = workout;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showBack();
		setContentView(R.layout.activity_workout_creator);

		// The intent must carry the workout uuid under "uuid"; it is used both to load the workout
		// and to tag every saved entry.
		this.uuid = this.getIntent().getExtras().getString("uuid");
		this.selectedEquipment = null;
		this.hsv = (HorizontalScrollView) this.findViewById(R.id.hsv);
		this.footerTitle = (TextView) this.findViewById(R.id.footer_title);
		this.footerTitle.setTypeface(Globals.getInstance().getFont(this),Typeface.BOLD);
		this.footerTitle.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// The dialog gets the same dstData and deletedData lists, so reordering or
				// removing there changes this activity's state directly.
				final CustomWorkoutExerciseListDialogue newFragment = new CustomWorkoutExerciseListDialogue();
		    	newFragment.setDeletedData(deletedData);
		    	newFragment.setDstData(dstData);
		    	newFragment.setListerner(new CustomWorkoutExerciseListDialogue.IDialogueResult()
		    	{
					@Override
					public void onDone() 
					{
						// Only mark this screen dirty when the dialog reports a change, then
						// redraw the "xN" counts and the footer for the edited list.
						if (newFragment.dirty) dirty = true;
						adapter.notifyDataSetChanged();
						updateFooterTitle();
					}
				});
				
			    showDialog(newFragment);
			}
		});
		this.scrollView = (LinearLayout) this.findViewById(R.id.scrollview_equipments);
		
		this.mainMenu = (ExpandableListView) this.findViewById(R.id.listview_exercises_fitnessbrowse);
		this.mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) 
			{
				// Returning true consumes the click so the group does not expand; returning false
				// lets the list expand it.
				boolean result;
				final ArrayList<Map<String, Object>> list = adapter.getData();
				Map<String, Object> data = list.get(groupPosition);
				// Section markers have no children and must never expand.
				if (data.containsKey("index")) result = true;
				else
				{
					final ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) data.get("value");
					// A group with one variant opens that exercise at once instead of expanding.
					if (rows.size() < 2)
					{
						DataFitnessExercise ex = rows.get(0);
						Intent i = new Intent(WorkoutCreatorActivity.this, ExerciseViewActivity.class);
						// Library exercises are opened by numeric ex_id, while custom ones
						// (category_id -1) are opened by uuid with custom set true.
						if (ex.category_id != -1)
						{
							i.putExtra("uuid", ""+ex.ex_id);
							i.putExtra("hidecontrols", true);
							i.putExtra("custom", false);
						}
						else
						{
							i.putExtra("uuid", ""+ex.uuid);
							i.putExtra("hidecontrols", true);
							i.putExtra("custom", true);
						}
						WorkoutCreatorActivity.this.startActivity(i);
					}
					if (data.containsKey("key"))
					{
						ArrayList<DataFitnessExercise> dx = (ArrayList<DataFitnessExercise>) data.get("value");
						// Single-variant groups consume the click, since they were just opened
						// above; groups of two or more variants return false and expand.
						if (dx.size() < 2) result = true; 
						else result = false;
					}
					else result = false;
				}				
				return result;
			}
		});
		this.mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) 
			{
				final ArrayList<Map<String, Object>> list = adapter.getData();
				final ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) list.get(groupPosition).get("value");
				// Each child is one variant of the group, in the order generateList stored them.
				final DataFitnessExercise ex = rows.get(childPosition);
				
				Intent i = new Intent(WorkoutCreatorActivity.this, ExerciseViewActivity.class);
				if (ex.category_id != -1)
				{
					i.putExtra("uuid", ""+ex.ex_id);
					i.putExtra("hidecontrols", true);
					i.putExtra("custom", false);
				}
				else
				{
					i.putExtra("uuid", ""+ex.uuid);
					i.putExtra("hidecontrols", true);
					i.putExtra("custom", true);
				}
				WorkoutCreatorActivity.this.startActivity(i);				
				return false;
			}
		});
		
		Database DB = new Database(this);
		this.workout = new DataFitnessWorkout(uuid, DB);
		this.setTitle(workout.workout_name);
		DataFitnessSearchExercises ea = new DataFitnessSearchExercises();		
		// Each entry is read as a pair: element 0 is the equipment name shown in the toast, and
		// element 1 is the numeric equipment id used for the icon and the filter.
		this.equipments = ea.getAllEquipments(DB);
		for (final String[] s: equipments)
		{
			RelativeLayout eL = new RelativeLayout(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			scrollView.addView(eL, layoutParams);
			
			ImageButton ib = new ImageButton(this);
			ib.setBackgroundDrawable(null);
			// The tag holds the button's index in equipments, so the click handler can look up its
			// pair and work out the scroll offset.
			ib.setTag(equipments.indexOf(s));
			ib.setImageDrawable(this.getResources().getDrawable(this.getEquipmentImage(Integer.valueOf(s[1])))); 
			ib.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					// Close the search box first so that a leftover search does not apply to the
					// newly filtered list.
					searchMenuItem.collapseActionView();
					if (selectedEquipment != null)
					{
						// Remove the selection marker from the old button before choosing another
						// one.
						ImageView iv = (ImageView) selectedEquipment.findViewWithTag(101);
						if (iv != null) selectedEquipment.removeView(iv);
						// Tapping the button that is already selected turns the filter off and
						// shows the whole list again.
						if (v.getParent().equals(selectedEquipment))
						{
							selectedEquipment = null; 
							selectedEquipmentID = 0;
							FilterData();
							return;
						}
					}
					selectedEquipment = (RelativeLayout) v.getParent();
					ImageView iv = new ImageView(WorkoutCreatorActivity.this);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					iv.setImageDrawable(WorkoutCreatorActivity.this.getResources().getDrawable(R.drawable.equipment_filter_select));					
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					iv.setTag(101);
					selectedEquipment.addView(iv,layoutParams);
					
					String[] s = equipments.get(Integer.parseInt(v.getTag().toString()));
					Toast.makeText(WorkoutCreatorActivity.this, Globals.getInstance().Captialize(s[0]), 0).show();
					selectedEquipmentID = Integer.parseInt(s[1]);
					FilterData();
					// Centers the tapped button in the scroller: index 3, button width 100 and
					// scroller width 300 give 3*100 - 150 + 50 = 200.
					final int scrollX = (Integer.parseInt(v.getTag().toString())*v.getWidth( )-(WorkoutCreatorActivity.this.hsv.getWidth()/2))+v.getWidth()/2;
					WorkoutCreatorActivity.this.hsv.smoothScrollTo(scrollX, 0);
				}
			});
			
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Globals.getInstance().convertToPixels(49, this), Globals.getInstance().convertToPixels(48, this));
			eL.addView(ib,p);			
		}
		// The database is only needed while the equipment bar is built; RefreshData opens its own
		// connection on the background thread.
		DB.dispose();
		// From Honeycomb on, AsyncTask runs tasks one at a time by default, so the thread pool is
		// asked for here to keep this load from waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) new RefreshThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	else new RefreshThread().execute();
	}

	/**
	 * Saves the selection, soft-deletes removed entries and touches the workout, then leaves the
	 * screen. If anything throws, it logs the error, shows a toast and keeps dirty set, so the
	 * user stays on the screen with the edits in place.
	 */
	void savePressed()
	{
		Database DB = null;
		try
		{
			DB = new Database(this,true);
			for (int j = 0; j<dstData.size();j++)
	 		{
	 			DataFitnessWorkoutExercise dfe = dstData.get(j);
	 			DataFitnessWorkoutExercise dataLog;
	 			// Entries already stored (positive id) are updated as they are; new entries get a
	 			// fresh uuid, created_on and default parameter JSON.
	 			if (dfe.workout_exercise_id > 0) dataLog = dfe;
	 			else
	 			{
	 				dataLog = new DataFitnessWorkoutExercise ();
	 				dataLog.created_on = Globals.getInstance().convertToUTC(new Date(),this); 	 				
		 			dataLog.uuid = Globals.getInstance().getUUID();	 		 		
			 		dataLog.exercise = dfe.exercise;	 
			 		if (dataLog.exercise.param_Details != null) dataLog.exercise.generateParamDetails(DB);
			 		JSONObject d =  new JSONObject();
			 		// The default JSON holds param_order beside the parameters; it is moved up one
			 		// level so the stored JSON has the form {"param_order": ..., "params": {...}}.
			 		JSONObject params = dataLog.generateDefaultJson();
			 		d.put("param_order", params.getString("param_order"));
			 		params.remove("param_order");
			 		d.put("params",params); 
			 		dataLog.workout_exercise_json = d.toString();
			 		// Library exercises are linked by their numeric ex_id formatted as text, and
			 		// custom ones by their uuid with type "Custom".
			 		if (dfe.exercise.category_id != -1) 
			 		{
			 			dataLog.exercise_type = "";
				 		dataLog.hname = "";
				 		dataLog.exercise_id = String.format("%d", dfe.exercise.ex_id);
			 		}
			 		else 
			 		{
			 			dataLog.exercise_id = dfe.exercise.uuid;
			 			dataLog.exercise_type = "Custom";
				 		dataLog.hname = "";
			 		}
				 	dataLog.type = dfe.type;
	 				// type and hname are copied from the selected entry, so hname takes dfe's
	 				// value on both branches above.
	 				dataLog.hname = dfe.hname;
	 			}
	 			dataLog.workout_uuid = this.uuid;
	 			// The position in dstData becomes sort_order, so the order the dialog left the
	 			// list in is the order that gets stored.
	 			dataLog.sort_order = j;
	 			dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),this);
	 			dataLog.deleted_on = null;
	 			dataLog.dirty = true;
	 			DB.dataFitnessWorkoutExercises.add(dataLog);
	 		}
			// The first submit writes the kept and new entries before the deletions are staged.
			DB.submitChanges();
			
			for (int j = 0; j < deletedData.size(); j++)
			{
				DataFitnessWorkoutExercise d = deletedData.get(j);
				d.updated_on = Globals.getInstance().convertToUTC(new Date(),this);
				// Removed entries stay in the table marked with updated_on and deleted_on and
				// flagged dirty.
				d.deleted_on = Globals.getInstance().convertToUTC(new Date(),this);
				d.dirty = true;
				DB.dataFitnessWorkoutExercises.add(d);
			}

			// Reloads the workout through the same connection so its updated_on and dirty flag are
			// written in the second submit.
			DataFitnessWorkout fav = new DataFitnessWorkout(this.uuid,DB);
			if (fav != null)
	 		{
				if (fav.workout_json.length() > 0)
				{
					JSONObject dic = new JSONObject(fav.workout_json);
					// Editing the exercises removes the stored share link and share id from the
					// workout JSON.
					dic.remove("shared_workout_url");
					dic.remove("shared_workout_id");	
					fav.workout_json = dic.toString();
				}
				fav.updated_on = Globals.getInstance().convertToUTC(new Date(),this);
	 			fav.dirty = true; 				
	 			DB.dataFitnessWorkouts.add(fav);
	 		}			
			DB.submitChanges();
			// Clear dirty before backPressed so that it finishes at once instead of showing the
			// unsaved-changes dialog again.
			dirty = false;
			backPressed();
		}
		catch (Exception e)
		{
			Log.e("WorkoutCreatorActivity",String.valueOf(e.getMessage()));
			Toast.makeText(this, "Could not save the workout", Toast.LENGTH_SHORT).show();
		}
		finally
		{
			if (DB != null) DB.dispose();
		}
	}	

	@Override
	public void onBackPressed() 
	{
		// Back does not call the superclass; backPressed decides whether to finish or first ask
		// about unsaved changes.
		backPressed();		
	}

	/**
	 * Returns true when the activity was finished right away, or false when a Save/Ok dialog was
	 * shown instead. In that dialog, Save runs savePressed and finishes only if the save cleared
	 * dirty, and Ok finishes and discards the edits.
	 */
	boolean backPressed()
	{
		boolean result;
		if (dirty)
		{		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Save");
			builder.setMessage("You have unsaved progress in your workout. Press Ok to continue or Save to save your progress.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("Save", new DialogInterface.OnClickListener() 
			{				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					savePressed();
					if (!dirty) finish();
				}
			});
			builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() 
			{				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					finish();
				}
			});
			builder.show();
			result = false;
		}
		else
		{
			this.finish();
			result = true;
		}
		return result;
	}
	
	/**
	 * Runs on the background thread: it loads the workout's entries into dstData and builds the
	 * adapter and the browse lists. Views are not touched here; onPostExecute attaches the adapter
	 * afterwards.
	 */
	public void RefreshData() 
	{
		Database DB = new Database(this);
		DataFitnessWorkoutExercise we = new DataFitnessWorkoutExercise();
		dstData = we.getWorkoutExercisesOnWorkout(workout, DB);
		DataFitnessSearchExercises ex = new DataFitnessSearchExercises();
		adapter = new WorkoutExerciseListAdapter(this,true);
		
		// The library, followed by a "~" marker with the stretches and a "/" marker with the
		// cardio exercises, is built once and cached in Globals for later visits to this screen.
		if (Globals.getInstance().exerciseLibrary1 == null)
		{
			Globals.getInstance().exerciseLibrary1 = ex.getExerciseLibrary(DB, Globals.getInstance().isPro(this));
			
			ArrayList<DataFitnessSearchExercises> stretches = ex.getExerciseOnCategory("Stretches", DB, Globals.getInstance().isPro(this));
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("index", "~");
			Globals.getInstance().exerciseLibrary1.add(data);
			ArrayList<Map<String, Object>> temp = adapter.generateList(stretches, false);
			Globals.getInstance().exerciseLibrary1.addAll(temp);
			
			ArrayList<DataFitnessSearchExercises> Cardio = ex.getExerciseOnCategory("Cardio", DB, Globals.getInstance().isPro(this));
			data = new HashMap<String, Object>();
			data.put("index", "/");
			Globals.getInstance().exerciseLibrary1.add(data);			
			temp = adapter.generateList(Cardio, false);
			Globals.getInstance().exerciseLibrary1.addAll(temp);
		}		
		
		// A copy is taken so that adding the custom section below does not grow the cached library
		// list.
		this.exerciseList = new ArrayList<Map<String, Object>>(Globals.getInstance().exerciseLibrary1);
		
		DataFitnessCustomExercises ea = new DataFitnessCustomExercises();
		ArrayList<DataFitnessCustomExercises> custom = ea.getCustomExercises(DB);
		Map<String, Object> data = new HashMap<String, Object>();
		// Custom exercises are read again on every refresh and shown after a "-" marker, so new
		// custom exercises appear without rebuilding the cache.
		data.put("index", "-");
		exerciseList.add(data);
		ArrayList<Map<String, Object>> temp = adapter.generateList(custom, false);
		exerciseList.addAll(temp);
		
		// With no equipment filter yet, the filtered list starts as a copy of the full list.
		this.filteredListContent = new ArrayList<Map<String, Object>>(exerciseList);
		adapter.setParsedData(filteredListContent,true);
		DB.dispose();		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{			
		this.getSupportMenuInflater().inflate(R.menu.actionbar_search, menu);
		this.searchMenuItem = menu.findItem(R.id.menu_search);
		// Both handlers return true so that the search view is allowed to expand and to collapse.
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() 
		{
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) 
			{
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) 
			{
				return true;
			}
		
		});
		final SearchView searchView =  (SearchView) menu.findItem(R.id.menu_search).getActionView();	
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
		{
	        public boolean onQueryTextSubmit(String query) 
	        {
	            searchView.clearFocus();
	            return true;
	        }
	 
	        public boolean onQueryTextChange(String newText) 
	        {
	            // Filters as the user types; submitting only hides the keyboard, since the list is
	            // already filtered by then.
	            filterContentForSearchText(newText);
	            return false;
	        }
	        });	
		
		// Item id 2 is what onOptionsItemSelected checks to run savePressed.
		MenuItem v = menu.add(0, 2, 0, "Save");
		v.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// the Save item added in onCreateOptionsMenu
		if (item.getItemId() == 2) savePressed();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Counts only entries whose type is not "header", so section headers in the workout do not
	 * count as exercises; a count of 0 or 1 shows "exercise(s)", and 2 or more shows "exercises".
	 */
	void updateFooterTitle()
	{
		int count = 0;
		for (DataFitnessWorkoutExercise fvex:dstData)
		{
			if (!fvex.type.equalsIgnoreCase("header")) count++;
		}
		if (count <= 1) footerTitle.setText(String.format("%d exercise(s) selected", count));
		else footerTitle.setText(String.format("%d exercises selected", count));
	}
	
	/**
	 * Rebuilds filteredListContent for the selected equipment, or copies the full list when no
	 * equipment is selected. It then resets the view by collapsing every group and scrolling back
	 * to the top.
	 */
	public void FilterData()
	{
		String index = "";
		this.filteredListContent = new ArrayList<Map<String, Object>>();		
		if (selectedEquipmentID > 0)
		{
			for (int i = 0; i < exerciseList.size(); i++)
			{
				String key;
				if (this.exerciseList.get(i).containsKey("index"))
				{	
					// Remember the latest section marker but do not emit it yet, so a section with
					// no matching exercise is left out entirely.
					index = this.exerciseList.get(i).get("index").toString();
					continue;
				} 
				else 
				{
					key = this.exerciseList.get(i).get("key").toString();
					ArrayList<DataFitnessExercise> searchArray = new ArrayList<DataFitnessExercise>();
					if (key.length() > 0)
					{
						ArrayList<DataFitnessExercise> data = (ArrayList<DataFitnessExercise>) this.exerciseList.get(i).get("value");
						for (DataFitnessExercise exercise : data) 
						{						
							// Within a group, only the variants that use the selected equipment
							// are kept; the group is rebuilt from these through generateList.
							if (exercise.equipment_id == selectedEquipmentID) searchArray.add(exercise);
						}
					}
					if (searchArray.size() > 0)
					{
						// The pending marker is written once, before the first surviving group of
						// its section, and then cleared.
						if (index.length() > 0)
						{
							Map<String, Object> dx = new HashMap<String, Object>();
							dx.put("index",index);
							this.filteredListContent.add(dx);
							index = "";
						}
						ArrayList<Map<String, Object>> temp = adapter.generateList(searchArray, false);
						this.filteredListContent.addAll(temp);
					}
				}				
			}			
		}
		else this.filteredListContent = new ArrayList<Map<String, Object>>(exerciseList);
		adapter.setParsedData(filteredListContent,true);
		adapter.notifyDataSetChanged();
		int count = adapter.getGroupCount();
		for (int i=0;i<count;i++) this.mainMenu.collapseGroup(i);
		this.mainMenu.setSelection(0);
	}
	
	/**
	 * Searches within filteredListContent, so any equipment filter stays in force. Text shorter
	 * than 3 characters shows the equipment-filtered list unchanged; exceptions thrown while
	 * filtering are caught and not reported.
	 */
	public void filterContentForSearchText(String searchText) 
	{
		try
		{
			String index = "";		
			if (searchText.length() >= 3)
			{
				ArrayList<DataFitnessExercise> sarray = new ArrayList<DataFitnessExercise>();
				ArrayList<Map<String, Object>> sList = new ArrayList<Map<String, Object>>();		
				for (int i = 0; i < filteredListContent.size(); i++)
				{
					String[] arr;
					String key;
					if (this.filteredListContent.get(i).containsKey("index"))
					{	
						index = this.filteredListContent.get(i).get("index").toString();
						continue;
					} 
					else 
					{
						key = this.filteredListContent.get(i).get("key").toString();
						ArrayList<DataFitnessExercise> data = new ArrayList<DataFitnessExercise>();
						if (key.length() > 0)
						{
							data =  (ArrayList<DataFitnessExercise>) this.filteredListContent.get(i).get("value");
							for (DataFitnessExercise exercise : data) 
							{						
								// Words are split on single spaces; for example "bench press"
								// matches "Barbell Bench Press". If all words are empty, as with
								// three spaces, flagFound stays true and every exercise matches.
								arr = searchText.split(" ");
								if (arr.length > 0)
								{
									// every non-empty search word must appear in the name
									boolean flagFound = true;
									for (String s:arr)
									{
										if (s.length() > 0)
										{
											if (!exercise.exercise_name.toLowerCase().contains(s.toLowerCase()))
											{
												flagFound = false;
												break;
											}
											flagFound = true;
										}
									}
									if (flagFound) sarray.add(exercise);
								}
							}								
						}
						
						// Matches are rebuilt into groups, each placed after its section marker
						// the first time that section has a match; sarray is cleared so the next
						// group starts empty.
						if (sarray.size() > 0)
						{
							if (index.length() > 0)
							{
								Map<String, Object> dx = new HashMap<String, Object>();
								dx.put("index",index);
								sList.add(dx);
								index = "";
							}
							ArrayList<Map<String, Object>> temp = adapter.generateList(sarray, false);
							sList.addAll(temp);
							sarray.clear();
						}
					}				
				}
				adapter.setParsedData(sList,true);
				adapter.notifyDataSetChanged();
			}
			else
			{
				adapter.setParsedData(filteredListContent,true);
				adapter.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
		}		
	}
	
	/**
	 * Shows progress while RefreshData runs off the main thread, then attaches the adapter on the
	 * main thread. The list has no adapter until onPostExecute runs.
	 */
	private class RefreshThread extends AsyncTask<Void, Void, Void> 
	{
    	@Override
		protected void onPreExecute() 
		{
			showProgress();
    	}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			RefreshData();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{	
			hideProgress();
			mainMenu.setFastScrollEnabled(true);
			mainMenu.setAdapter(adapter);
			mainMenu.setTextFilterEnabled(true);
			updateFooterTitle();
		}
	}
	
	/**
	 * Adapts the list of maps to an expandable list: every map is a group, and marker maps have no
	 * children. The list is set from outside through setParsedData and is kept by reference.
	 */
	class WorkoutExerciseListAdapter extends BaseExpandableListAdapter implements SectionIndexer, Filterable
	{
	    ArrayList<Map<String, Object>> exerciseList;
	    /**
	     * Group keys looked up by generateList to mark groups as "expanded"; nothing in this file
	     * adds to it.
	     */
	    ArrayList<String> expandedList = new ArrayList<String>();
	    Activity context;	
	    /**
	     * Letter to row position, filled only when generateList is called with index true; every
	     * call replaces the map.
	     */
	    Map<String, Integer> sections = null;
	    
	    public WorkoutExerciseListAdapter(Activity c, boolean showIndex)
	    {
	    	super();
	    	context = c;
	    }
	    public WorkoutExerciseListAdapter(ArrayList<DataFitnessExercise> data, Activity c, boolean showIndex)
	    {
	    	super();
	    	exerciseList = generateList(data, showIndex);
	    	context = c;
	    }
	    
	   
	    /**
	     * Groups consecutive exercises whose names match, ignoring case, on the text before "(",
	     * so "Squat (Barbell)" and "Squat (Dumbbell)" form one "Squat" group. Only neighbouring
	     * rows are joined. With index true, a letter marker is added when the first letter
	     * changes. For example, Squat (Barbell), Squat (Dumbbell) and Lunge give: marker S, Squat
	     * group, marker L, Lunge group.
	     */
	    public ArrayList<Map<String, Object>> generateList(ArrayList<? extends DataFitnessExercise> dx, boolean index)
	    {
	    	sections = new HashMap<String, Integer>();
	    	String pKey = "";
	    	String alpha = "";
	    	String palpha = "";
	    	ArrayList<DataFitnessExercise> sortedExercise = new ArrayList<DataFitnessExercise>();
	    	ArrayList<Map<String, Object>> returnValue = new ArrayList<Map<String, Object>>();
	    	
	    	if (dx != null)
	    	{
	    		for (int i=0;i<dx.size();i++)
	    		{
		    		DataFitnessExercise ex2 = (DataFitnessExercise) dx.get(i);
		    		alpha = ex2.exercise_name.substring(0,1).toUpperCase();
		    		String exname;
					String lblValue = ex2.exercise_name;
	                if (lblValue.indexOf('(') < 0) exname = lblValue;
	                else
	                {
	                	String[] split = lblValue.split("\\(");
	                	exname = split[0];
	                	split[1]="("+split[1];
	                }
	                String key = exname.trim();
	                if (i==0) pKey = key;
	                // A group is written only when the key changes, so the group being collected
	                // is still pending when the marker for its letter is added.
	                if  (key.equalsIgnoreCase(pKey)) sortedExercise.add(ex2);
	                else
	                {
	                	Map<String, Object> data = new HashMap<String, Object>();
	                	data.put("key", pKey);
	                	data.put("value", sortedExercise);
	                	if (this.expandedList.contains(pKey) && sortedExercise.size() > 1) data.put("expanded", "1");
	                	else data.put("expanded", "0");
	                	returnValue.add(data);
	                	sortedExercise = new ArrayList<DataFitnessExercise>();
	                	sortedExercise.add(ex2);
	                }
	                pKey = key;
	                if (palpha.equalsIgnoreCase(alpha) || !index) continue;
	                else
					{
						Map<String, Object> data1 = new HashMap<String, Object>();
	                	data1.put("index", alpha);
	                	returnValue.add(data1);
	                	sections.put(alpha, returnValue.size()-1);
	                	palpha = alpha;
					}
		    	}
			
		    	// Writes the last pending group, adding a marker first if the final letter has no
		    	// marker yet.
		    	if (dx.size() > 0)
		    	{
		    		String pAlpha = pKey.substring(0,1).toUpperCase();
		    		if (!palpha.equalsIgnoreCase(alpha) && index) 
		    		{
		    			Map<String, Object> data1 = new HashMap<String, Object>();
		    			data1.put("index", pAlpha);		    			
		    			returnValue.add(data1);
		    			sections.put(pAlpha, returnValue.size()-1);
		    		}
		    		Map<String, Object> data = new HashMap<String, Object>();
		    		data.put("key", pKey);
		    		data.put("value", sortedExercise);
		    		if (this.expandedList.contains(pKey) && sortedExercise.size() > 1) data.put("expanded", "1");
		    		else data.put("expanded", "0");
		    		returnValue.add(data);	    			
		    	}
	    	}
	    	return returnValue;
	    }
	    
	    public void setData(ArrayList<DataFitnessExercise> data, boolean showindex)
	    {
	    	exerciseList = generateList(data, showindex);
	    }
	   
	    /**
	     * Keeps the caller's list itself without copying it, so the caller must call
	     * notifyDataSetChanged for the view to update.
	     */
	    public void setParsedData(ArrayList<Map<String, Object>> data, boolean showindex)
	    {
	    	exerciseList = data;
	    }
	    
	    public ArrayList<Map<String, Object>> getData()
	    {
	    	return exerciseList;
	    }

		
		@Override
		public Object getChild(int groupPosition, int childPosition) 
		{
			return exerciseList.get(groupPosition).get("value");
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition) 
		{
			return childPosition;
		}
	
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
		{			
			// Child rows all use one layout, so a recycled view can be reused as it is.
			View row = convertView;			
			if (row == null) 
			{
				LayoutInflater inflater = context.getLayoutInflater();
		        row = inflater.inflate(R.layout.cell_workout_exercise_child, null);		        
		    }
			
			final ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) this.exerciseList.get(groupPosition).get("value");
			final DataFitnessExercise ex = rows.get(childPosition);
			
			TextView title = (TextView) row.findViewById(R.id.cell_exercise_title);
			title.setTypeface(Globals.getInstance().getFont(title.getContext()),Typeface.NORMAL);			
			// Children show only the text inside the parentheses, so "Squat (Barbell)" shows
			// "Barbell"; names with no "(" are shown whole.
			if (ex.exercise_name.indexOf('(') < 0) title.setText(ex.exercise_name);
			else
            {
            	final String[] split = ex.exercise_name.split("\\(");
            	title.setText(split[1].substring(0,split[1].length()-1));
            }
			
			ImageView icon = (ImageView) row.findViewById(R.id.cell_exercise_icon_image);
			if (ex.category_id != -1) icon.setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset(ex.img, icon.getContext()));
			else icon.setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", icon.getContext()));
			
			TextView count = (TextView)  row.findViewById(R.id.cell_exercise_count);			
			count.setTypeface(Globals.getInstance().getFont(title.getContext()),Typeface.NORMAL);
			// Shows how many times this exercise is already in the selection, as "xN".
			Integer c = destinationContainsExercise(ex.ex_id);
			if (c > 0)
			{	
				count.setVisibility(View.VISIBLE);
				count.setText("x"+c);
			}
			else
			{
				count.setVisibility(View.GONE);
			}
			ImageView btnAdd = (ImageView)  row.findViewById(R.id.cell_add);
			// Adds a new unsaved entry (no id), so savePressed will give it a uuid and default
			// JSON; the redraw updates the "xN" counts.
			btnAdd.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{					
					final DataFitnessWorkoutExercise fav = new DataFitnessWorkoutExercise();
					fav.exercise = ex;
					fav.type = "";
					if (ex.category_id == -1) fav.exercise_type = "Custom";
					else fav.exercise_type = "";
					dirty = true;
					dstData.add(fav);
					updateFooterTitle();
					WorkoutExerciseListAdapter.this.notifyDataSetChanged();
				}
			});
			row.setBackgroundColor(Color.argb(255, 231, 231, 231));
			return row;
		}
		
		@Override
		public int getChildrenCount(int groupPosition)
		{
			ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) this.exerciseList.get(groupPosition).get("value");
			return rows.size();
		}
	
		@Override
		public Object getGroup(int groupPosition) 
		{
			return this.exerciseList.get(groupPosition);
		}
	
		@Override
		public int getGroupCount() 
		{
			return this.exerciseList.size();
		}	
		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}	
	
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{			
			View row = convertView;			
			Map<String, Object> data = this.exerciseList.get(groupPosition);			
			// Markers and groups use different layouts, so a recycled view is reused only when it
			// holds the expected title view; otherwise a new one is inflated.
			if (data.containsKey("index"))
			{
				if (row == null) 
				{
					LayoutInflater inflater = context.getLayoutInflater();
			        row = inflater.inflate(R.layout.group_header_simple, null);
			    }
				else
				{
					if (row.findViewById(R.id.group_header_simple_title) == null) 
					{
						LayoutInflater inflater = context.getLayoutInflater();
				        row = inflater.inflate(R.layout.group_header_simple, null);
					}
				}					
				
				String key = (String) data.get("index");
				TextView title = (TextView) row.findViewById(R.id.group_header_simple_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()),Typeface.NORMAL);
				// The marker symbols used by RefreshData are shown as section names here; letter
				// markers are shown as they are.
				if (key.equalsIgnoreCase("~")) key = "Stretches";
				else if (key.equalsIgnoreCase("/")) key = "Cardio";
				else if (key.equalsIgnoreCase("-")) key = "Custom";
				title.setText(key);
			}
			else 
			{			
				if (row == null)
				{
					LayoutInflater inflater = context.getLayoutInflater();
			        row = inflater.inflate(R.layout.cell_workout_exercise_group, null);
				}
				else
				{
					if (row.findViewById(R.id.cell_exercise_title) == null) 
					{
						LayoutInflater inflater = context.getLayoutInflater();
				        row = inflater.inflate(R.layout.cell_workout_exercise_group, null);
					}
				}					
				final ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) data.get("value");
				final DataFitnessExercise ex = rows.get(0);
	            String exname;
				String lblValue = ex.exercise_name;
	            if (lblValue.indexOf('(') < 0) exname = lblValue;
	            else
	            {
	            	String[] split = lblValue.split("\\(");
	            	exname = split[0];
	            	split[1]="("+split[1];
	            }
				TextView title = (TextView) row.findViewById(R.id.cell_exercise_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()),Typeface.NORMAL);			
                // The group title is the name before "(", without trimming, so "Squat (Barbell)"
                // shows "Squat ".
                title.setText(exname);
				ImageView icon = (ImageView) row.findViewById(R.id.cell_exercise_icon_image);
				if (ex.category_id != -1) icon.setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset(ex.img, icon.getContext()));
				else icon.setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", icon.getContext()));
	
				TextView count = (TextView)  row.findViewById(R.id.cell_exercise_count);
				count.setTypeface(Globals.getInstance().getFont(title.getContext()),Typeface.NORMAL);
				// The group count adds up the selection counts of all its variants.
				int c = 0;
				for (DataFitnessExercise exx:rows)
				{
					c += destinationContainsExercise(exx.ex_id);
				}
				if (c > 0) 
				{	
					count.setVisibility(View.VISIBLE);
					count.setText("x"+c);
				}
				else
				{
					count.setVisibility(View.GONE);
				}
				ImageView btnAdd = (ImageView)  row.findViewById(R.id.cell_add);
				// A group of several variants cannot be added as a whole; the user expands it and
				// adds a single variant as a child. The click handler checks the size too.
				if (rows.size() > 1) btnAdd.setEnabled(false);
				else btnAdd.setEnabled(true);
				
				btnAdd.setOnClickListener(new View.OnClickListener() 
				{				
					@Override
					public void onClick(View v) 
					{
						if (rows.size() <= 1)
						{
							DataFitnessWorkoutExercise fav = new DataFitnessWorkoutExercise();
							DataFitnessExercise ex = rows.get(0);
							fav.exercise = ex;
							fav.type = "";
							if (ex.category_id == -1) fav.exercise_type = "Custom";
							dirty = true;
							dstData.add(fav);
							updateFooterTitle();
							WorkoutExerciseListAdapter.this.notifyDataSetChanged();
						}
					}
				});
	
				ImageView ivarrow = (ImageView) row.findViewById(R.id.cell_exercise_group_expanded_image);
				if (isExpanded) 
				{
					ivarrow.setImageResource(R.drawable.arrow_collapse_grey);
					row.setBackgroundColor(Color.argb(255, 194, 218,226));
				}
				else 
				{
					ivarrow.setImageResource(R.drawable.arrow_expand_grey);
					row.setBackgroundColor(0x00000000);
				}
				// The expand arrow is hidden for single-variant groups, because clicking them
				// opens the exercise instead of expanding.
				if (rows.size() < 2) ivarrow.setVisibility(View.INVISIBLE);
				else ivarrow.setVisibility(View.VISIBLE);
			}	
			return row;
		}
	
		@Override
		public boolean hasStableIds() 
		{
			return true;
		}
	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) 
		{
			return true;
		}
	
		
		@Override
		public int getPositionForSection(int section) 
		{	
			return section;
		}
	
		@Override
		public int getSectionForPosition(int position) 
		{	
			return 0;
		}
	
		@Override
		public Object[] getSections() 
		{	
			return sections.keySet().toArray();
		}


		@Override
		public Filter getFilter() 
		{	
			return new MyFilter();
		}
	}

	/**
	 * Counts the selected entries that point at the given exercise id; the "xN" badges in the list
	 * read this count.
	 */
	Integer destinationContainsExercise(Integer exid)
	{
		int count = 0;
		for (DataFitnessWorkoutExercise fvex:dstData)
		{
			// header rows carry no exercise
			if (fvex.exercise != null && fvex.exercise.ex_id == exid) count++;
		}
		return count;
	}
}
