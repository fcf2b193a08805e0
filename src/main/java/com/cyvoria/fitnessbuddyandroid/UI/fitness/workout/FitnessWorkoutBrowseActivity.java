/*
 * Lists the built-in workouts grouped by category in an expandable list, keeps every group open,
 * and opens a workout's detail screen when a row is tapped. refreshData loads categories, a list
 * of maps whose "key" is the header text and whose "value" is an ArrayList of DataFitnessWorkout.
 * The inner WorkoutAdapter and the child click listener both read this shared field directly.
 * WorkoutItemWrapper caches a child row's views and fills them from one workout. Selecting the
 * create button pushes CustomWorkoutFragment and resets the radio group to its first button.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.workout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.common.MyFilter;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.workout.builtin.FitnessWorkoutDetailFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Map;

public class FitnessWorkoutBrowseActivity extends BaseFragment{

	ExpandableListView mainMenu = null;
	ArrayList<Map<String, Object>> categories;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_fitnessworkoutbrowse, null);
		
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);
		setTitle("Workouts");
		
		mainMenu = (ExpandableListView)view.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.radioGroupType);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioCreate){
					// Clearing the listener before re-checking the first button stops that change
					// from re-entering this handler. It is not restored in this method.
					group.setOnCheckedChangeListener(null);
					CustomWorkoutFragment frag = new CustomWorkoutFragment();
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
		DataFitnessWorkout builtinWorkout = new DataFitnessWorkout();
		// The shared field is replaced on each call; the adapter built next reads it instead of
		// holding its own copy.
		categories = builtinWorkout.getWorkoutGroupByCategory(DB);
		DB.dispose();
		
		WorkoutAdapter adapter = new WorkoutAdapter();
		
		//Attach the adapter to the list.
		mainMenu.setAdapter(adapter);
		mainMenu.setTextFilterEnabled(true);
		mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true for an already expanded group consumes the click so the group
				// cannot collapse; a collapsed group returns false and expands normally.
				return parent.isGroupExpanded(groupPosition);
			}
		});
		
		mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Rows come straight from categories by group and child position.
				ArrayList<DataFitnessWorkout> rows = (ArrayList<DataFitnessWorkout>)categories.get(groupPosition).get("value");
				DataFitnessWorkout wrk = rows.get(childPosition);
				
				FitnessWorkoutDetailFragment frag = new FitnessWorkoutDetailFragment();
				frag.setWorkout(wrk);
				getParent().Push(frag, true);
				
				return false;
			}
		});
		
		// Runs after setAdapter, since expanding a group needs the adapter's group count. With
		// categories of size 3, groups 0, 1 and 2 open.
		for(int i=0; i<categories.size(); i++){
			mainMenu.expandGroup(i);    
		}
		
	}
	
	class WorkoutAdapter extends BaseExpandableListAdapter implements Filterable{
		
		/**
		 * A new MyFilter is created on every call; it backs the text filtering enabled on the
		 * list.
		 */
		public Filter getFilter() {
			return new MyFilter();
		}
		
		public Object getChild(int groupPosition, int childPosition) {
			return categories.get(groupPosition).get("value");
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			// The child count is the size of the group's "value" list, so an empty category shows
			// a header with no rows.
			return ((ArrayList)categories.get(groupPosition).get("value")).size();
		}

		public Object getGroup(int groupPosition) {
			return categories.get(groupPosition);
		}

		public int getGroupCount() {
			return categories.size();
		}
		
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View row = convertView;
			// A row is inflated only when there is no recycled one; a recycled header is
			// relabelled below.
			if(row == null) { 
				LayoutInflater inflater = getParent().getLayoutInflater();
				row = inflater.inflate(R.layout.group_header_simple, null);
	        }
			
			String key = (String) categories.get(groupPosition).get("key");
			TextView title = (TextView) row.findViewById(R.id.group_header_simple_title);
			// The font is applied on every bind, whether the row is recycled or not.
			title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			title.setText(key);
			return row;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View row = convertView;
			WorkoutItemWrapper wrapper = null;
			
			// A new row gets a wrapper stored in its tag; a recycled row reuses the wrapper and
			// its cached views.
			if (row == null) {
				LayoutInflater inflater = getParent().getLayoutInflater();
				row = inflater.inflate(R.layout.cell_gradient_workout, null);
				
				wrapper = new WorkoutItemWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (WorkoutItemWrapper) row.getTag();
			}
			
			ArrayList<DataFitnessWorkout> rows = (ArrayList<DataFitnessWorkout>)categories.get(groupPosition).get("value");
			wrapper.populateFrom(rows.get(childPosition));
			row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);

			return row;
		}
	}
	
	/**
	 * Holds a child row and looks up its views lazily, each at most once, so rebinding a recycled
	 * row skips findViewById.
	 */
	class WorkoutItemWrapper 
	{ 
		private TextView title = null;
		private TextView description = null;
		private ImageView icon = null;
				
		private View row = null; 
		
		public WorkoutItemWrapper(View r) 
		{ 
			row = r; 
			
		} 
																						   
		public void populateFrom(DataFitnessWorkout r) 
		{ 
			getTitle().setText(r.workout_name);
			getDescription().setText(r.workout_description);
			// The icon bitmap is loaded on every bind from the assets path images/workout_icons/
			// plus the workout's icon name.
			getIcon().setImageBitmap(Globals.getInstance().getBitmapFromAsset("images/workout_icons/"+r.icon, getIcon().getContext()));
		} 
			 
		TextView getTitle()
		{ 
			// The first call finds the view and sets the custom font; later calls return the
			// cached view.
			if (title == null) 
			{ 
				title = (TextView) row.findViewById(R.id.cell_gradient_workout_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			} 
			return title;
		}
		
		TextView getDescription()
		{ 
			if (description == null) 
			{ 
				description = (TextView) row.findViewById(R.id.cell_gradient_workout_description);
				description.setTypeface(Globals.getInstance().getFont(description.getContext()));
			} 
			return description;
		}
		
		ImageView getIcon()
		{ 
			if (icon == null) 
			{ 
				icon = (ImageView) row.findViewById(R.id.cell_gradient_workout_icon_image);
			} 
			return (icon);
		}
	} 
	
	
}
