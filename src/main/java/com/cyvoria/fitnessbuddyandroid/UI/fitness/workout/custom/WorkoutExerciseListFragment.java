/*
 * Shows the exercises returned for the UnCategorized category together with all custom exercises
 * in one expandable list, sorted by name ignoring case and grouped under their first letter, with
 * a checkbox on each row. Checking or unchecking a row updates the exercise's selected flag and,
 * through IExerciseSelected, adds it to or removes it from dataFavoriteExercises, which keeps the
 * order of checking. The Save button turns that list into favorite-exercise records tied to the
 * workout set by setFavorite, writes them, and then pushes WorkoutExercisesFragment for the same
 * workout. onResume rebuilds the list and empties the selection each time.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.workout.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.common.MyFilter;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavoriteExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkoutExerciseListFragment extends BaseFragment
{
	//================================================================================
	// Nested Classes
	//================================================================================
	public interface IExerciseSelected
	{	 
		/**
		 * Called only when a row's checkbox changes to a state different from the exercise's
		 * selected flag.
		 */
		public void exercise_onchecked(DataFitnessExercise log, boolean ischecked);
	}	
	
	ExpandableListView mainMenu;	
	ExerciseAdapter adapter;
	/**
	 * Checked exercises in the order they were checked; this order becomes sort_order on save.
	 */
	ArrayList<DataFitnessExercise> dataFavoriteExercises = new ArrayList<DataFitnessExercise>();
	/**
	 * Must be set before Save is pressed, because savePressed reads its uuid.
	 */
	DataFitnessFavorite Favorite = null;
	
    public DataFitnessFavorite getFavorite()
    {
		return Favorite;
	}

	public void setFavorite(DataFitnessFavorite dataLogFavorite)
	{
		Favorite = dataLogFavorite;
	}
			
	// Override onCreateView method
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// Get View from superclass
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.activity_fitness_workout_exercise_list, null);							
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		// Set Title
		setTitle("Exercises");

		// Setup mainmenu listview
		mainMenu = (ExpandableListView)view.findViewById(R.id.listview_exercises);
			
		// Set up save button
		Button done = (Button)inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);
		done.setLayoutParams(lp);						
		
		done.setTypeface(Globals.getInstance().getFont(getParent()));
		done.setText("Save");
		done.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		navigationBar.getRightItem().addView(done);
		
		done.setOnClickListener(new View.OnClickListener() {            
			 @Override
            public void onClick(View v) {
				 // savePressed writes and clears the selection before the next screen is pushed
				 // with the same workout.
				 savePressed();
					WorkoutExercisesFragment frag = new WorkoutExercisesFragment();
					frag.setFavorite(getFavorite());
					getParent().Push(frag, true);				 
            }
         }
		);		
				
		return base;
	}
	
	/**
	 * Create new workout exercise log and relationship of the Exercise to the corresponding workout
	 */
	void savePressed() {
			// Create a favorite exercise for each selected exercise 
		Database DB = new Database(this.getParent(),true);
		// sort_order follows checking order. Checking Squat and then Bench gives Squat 0 and Bench
		// 1, whatever their places in the list.
		for(int j = 0; j< dataFavoriteExercises.size(); j++) {
			DataFitnessExercise ex = dataFavoriteExercises.get(j);

			DataFitnessFavoriteExercise dataLog = new DataFitnessFavoriteExercise();				
			dataLog.created_on = Globals.getInstance().convertToUTC(new Date(),this.getParent());
			// Each link gets its own uuid, and the workout is referenced through
			// favorite_fitness_uuid below.
			dataLog.uuid = Globals.getInstance().getUUID();
			dataLog.exercise_id = ex.ex_id;
			// A category_id of -1 marks a custom exercise, which is linked by its uuid and typed
			// Custom; any other category leaves both fields empty.
			if (ex.category_id != -1) {
				//means standard workout	
				dataLog.custom_exericse_uuid = "";
				dataLog.type = "";  //means standard workout
				dataLog.h_name = ""; //means standard workout
			} else {
				dataLog.custom_exericse_uuid = ex.uuid;
				dataLog.type = "Custom";  //means custom exercise
				dataLog.h_name = "";
			}
			dataLog.favorite_fitness_uuid = this.getFavorite().uuid;
			dataLog.sort_order = j;
			dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),this.getParent());
			dataLog.deleted_on = null;
			dataLog.dirty = true;		
			DB.dataFitnessFavoriteExercises.add(dataLog);				
		}
		DB.submitChanges();
		// Close Database
		DB.dispose();							
		// Clearing means a second Save press writes no further links.
		dataFavoriteExercises.clear();

	}	  	
	
	//Call refreshData when Activity Appears
	@Override
	public void onResume() {
	 super.onResume();
	 // Every resume rebuilds the list: the selection is emptied and rows are bound to newly loaded
	 // exercise objects.
	 refreshData();
	}
		
    
	private void refreshData()
	{	
		Database DB = new Database(this.getParent());
		ArrayList<? extends DataFitnessExercise> arrlist1 = new DataFitnessSearchExercises().getExerciseOnCategory("UnCategorized", DB);
		ArrayList<? extends DataFitnessExercise> arrlist2 = new DataFitnessCustomExercises().getCustomExercises(DB);
		
		// Standard and custom exercises are merged before sorting, so they interleave by name.
		List<DataFitnessExercise> data = new ArrayList<DataFitnessExercise>(arrlist1);
		data.addAll(arrlist2); 		
	    
	    // sort on the entire list.
	    Collections.sort(data,new Comparator<DataFitnessExercise>(){
		
	   		public int compare(DataFitnessExercise lhs, DataFitnessExercise rhs){
	   			return lhs.exercise_name.compareToIgnoreCase(rhs.exercise_name);
		     }});		
	    
	    // get the sorted categories.
		ArrayList<Map<String, Object>> returnValue = new ArrayList<Map<String, Object>>();
		ArrayList<DataFitnessExercise> sortedCats = new ArrayList<DataFitnessExercise>();
		String pKey = "";
		// Groups consecutive names by their first character. pKey holds the previous key, and a
		// group is flushed when the key changes, ignoring case. For example, sorted names ab roll,
		// Arm Curl and Bench give keys a, A and B: the first two share a group whose header is A,
		// the last key seen, and Bench starts group B.
		for (int i = 0; i < data.size(); i++)
		{						
			DataFitnessExercise log = data.get(i);
			String key = log.exercise_name.substring(0,1);
			
			if (i == 0) 
				pKey = key;
			
			if (key.equalsIgnoreCase(pKey)) {
				sortedCats.add(log);
			} else {
				Map<String, Object> data2 = new HashMap<String, Object>();
				data2.put("key", pKey);
				data2.put("value", sortedCats);
				returnValue.add(data2);
				sortedCats = new ArrayList<DataFitnessExercise>();
				sortedCats.add(log);
			}
			pKey = key;
		}
		
		// The loop never flushes its last group, so it is added here; an empty data list produces
		// no groups at all.
		if (data.size() > 0) {
			Map<String, Object> data2 = new HashMap<String, Object>();
			data2.put("key", pKey);
			data2.put("value", sortedCats);
			returnValue.add(data2);
		}
				
		// Close Database
		DB.dispose();
		
		// Earlier selections referred to objects the new adapter no longer shows, so the list
		// starts empty.
		dataFavoriteExercises.clear();
		adapter = new ExerciseAdapter(returnValue);
		adapter.setExerciseSelectedListerner(new IExerciseSelected() {
			
			@Override
			public void exercise_onchecked(DataFitnessExercise log, boolean isChecked) {
				// Checked rows are appended in order, and unchecking removes the matching entry.
				if (isChecked) 				
					dataFavoriteExercises.add(log);
				 else 				
					dataFavoriteExercises.remove(log);
			}
		});
		
		mainMenu.setFastScrollEnabled(true);
		mainMenu.setAdapter(adapter);
		mainMenu.setTextFilterEnabled(true);
		
		// Consume clicks on expanded groups so they stay expanded
		mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Only clicks on expanded groups are consumed; a click on a collapsed group
				// returns false, so the list expands it.
				return parent.isGroupExpanded(groupPosition);
			}
		});
        
        // Every group starts expanded, so all exercises are visible after each refresh.
        for(int i=0;i<returnValue.size();i++)        
        	mainMenu.expandGroup(i);
	}	
	
	//==========================================================================
	// SETUP ADAPTER
	//==========================================================================
	class ExerciseAdapter extends BaseExpandableListAdapter implements SectionIndexer, Filterable
	{
		/**
		 * One map per letter group: key holds the header string and value holds that group's
		 * ArrayList of exercises, which every accessor casts back.
		 */
		ArrayList<Map<String, Object>> categories;
		IExerciseSelected exerciseSelectedListerner = null;
		
		public ExerciseAdapter(ArrayList<Map<String, Object>> data)
		{
			categories = data;
		}
		
		public IExerciseSelected getExerciseSelectedListerner()
		{
			return exerciseSelectedListerner;
		}

		public void setExerciseSelectedListerner(
				IExerciseSelected exerciseSelectedListerner)
		{
			this.exerciseSelectedListerner = exerciseSelectedListerner;
		}

		public void setData(ArrayList<Map<String, Object>> data)
		{
			categories = data;
		}
		
		public ArrayList<Map<String, Object>> getData()
		{
			return categories;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// Returns the group's whole exercise list rather than one exercise; getChildView looks
			// up the row itself.
			return categories.get(groupPosition).get("value");
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// Ids are positions, so they are unique within a group but shift whenever the data is
			// rebuilt.
			return childPosition;
		}

		@SuppressWarnings("unchecked")
		@Override
		public int getChildrenCount(int groupPosition)
		{
			ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)categories.get(groupPosition).get("value");
			return rows.size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return categories.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return categories.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			// A recycled header row is reused as is; only its title text and font are set again.
			View row = convertView;
			if (row == null) 
			{
				LayoutInflater inflater = getParent().getLayoutInflater();
				row = inflater.inflate(R.layout.group_header_simple, null);
			}
			
			String key = (String)categories.get(groupPosition).get("key");
			TextView title = (TextView)row.findViewById(R.id.group_header_simple_title);
			title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			title.setText(key);
			return row;			
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			// The wrapper is created once per inflated row and stored as its tag, so recycled rows
			// reuse their view lookups and checkbox listener.
			ExerciseItemWrapper wrapper = null;
			View row = convertView;
			if (row == null) 
			{
				LayoutInflater inflater = getParent().getLayoutInflater();
				row = inflater.inflate(R.layout.cell_gradient_exercise, null);		
				wrapper = new ExerciseItemWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ExerciseItemWrapper)row.getTag();
			}
			
			ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)categories.get(groupPosition).get("value");
			// Rebinding a recycled row points the wrapper at the new exercise before its checkbox
			// is set.
			wrapper.populateFrom(rows.get(childPosition));	
	         row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);	         
	         return(row);
		}

		// All this stuff for the A-Z bar		
		@Override
		public int getPositionForSection(int section)
		{
			// The section index is returned unchanged as a position, and getSectionForPosition
			// reports section 0 for every position.
			return section;		
		}

		@Override
		public int getSectionForPosition(int position)
		{
			return 0;		
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object[] getSections()
		{
			// Section labels are the group keys in group order, for example A, B, C.
			ArrayList<String> x = new ArrayList<String>();					
			for(int i = 0; i < categories.size(); i++)
				x.add(categories.get(i).get("key").toString());
			
			return x.toArray();				
		}
		
		// Search filter
		@Override
		public Filter getFilter()
		{
		 // A new MyFilter is built on every call.
		 Filter filter = new MyFilter();
	     return filter;		
		}
		

		//####################################################################################################
		// ExerciseItemWrapper
		//####################################################################################################		 
		class ExerciseItemWrapper
		{					
			/**
			 * Views are looked up on first use and then cached for the life of the row.
			 */
			private TextView title = null;
			private TextView description = null;
			private ImageView icon = null;
			private View row = null;
			CheckBox checkBox = null;
			/**
			 * The exercise currently bound to this row; the checkbox listener reads it at click
			 * time.
			 */
			DataFitnessExercise dataLog;
			
            public ExerciseItemWrapper(View r) {
                row = r;
            }
            
            public void populateFrom (DataFitnessExercise r) {
            	String lblValue = r.exercise_name;
            	dataLog = r;
                // Names containing a parenthesis are split on it. Curl (Dumbbell) shows Curl as
                // the title and (Dumbbell) as the description, and any text after a second
                // parenthesis is dropped.
                if (lblValue.indexOf('(') < 0) {
                	getTitle().setText(lblValue);
                	getDescription().setText("");
                } else {
                	String[] split = lblValue.split("\\(");
                	getTitle().setText(split[0]);
                	getDescription().setText("("+split[1]);
                }
                // setChecked may fire the listener, but dataLog already points at this exercise,
                // so the guard finds selected unchanged and reports nothing.
                getCheckbox().setChecked(r.selected);
                // The thumbnail is loaded from app assets by the exercise's img value on each
                // bind.
                getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset(r.img, getIcon().getContext()));
            }

	        TextView getTitle() {
	               if (title == null) 
	               {
	            	   title = (TextView)row.findViewById(R.id.cell_gradient_exercise_title);
	            	   // The font is applied once, when the view is first found.
	            	   title.setTypeface(Globals.getInstance().getFont(title.getContext()));
	               }
	               return title;
	        }
	        
	        TextView getDescription() {
	               if (description == null) {
	                       description = (TextView)row.findViewById(R.id.cell_gradient_exercise_description);
	                       description.setTypeface(Globals.getInstance().getFont(description.getContext()));
	               }
	               return description;
	        }
	        
	        ImageView getIcon() {
	               if (icon == null) {
	                       icon = (ImageView)row.findViewById(R.id.cell_gradient_exercise_icon_image);
	               }
	               return icon;
	        }

			CheckBox getCheckbox()
			{
				if (checkBox == null) {
					checkBox = (CheckBox)row.findViewById(R.id.cell_gradient_exercise_checkbox);
					 // Attached once per checkbox; it reads the wrapper's current dataLog, so it
					 // stays correct after the row is recycled.
					 checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				           @Override
				            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				        	   // Ignore state restored on a recycled row
				        	   if (dataLog.selected == isChecked)
				        		   return;
				        	   // The flag is updated before the listener is notified, so the next
				        	   // bind of this exercise shows the same state.
				        	   dataLog.selected = isChecked;
				        	   exerciseSelectedListerner.exercise_onchecked(dataLog,isChecked);
				         }
				      }
				   );
		        }
				// Visibility is set on every access.
				checkBox.setVisibility(View.VISIBLE);		        			
				return checkBox;
			}
		}		
	}	
}
