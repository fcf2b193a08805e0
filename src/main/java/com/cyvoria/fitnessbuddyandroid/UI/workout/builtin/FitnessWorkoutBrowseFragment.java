/*
 * Shows the built-in workouts in an expandable list grouped by category, with every group open,
 * and opens a detail screen when a workout is tapped. refreshData loads the categories list that
 * the adapter and the click listener both read. Each entry is a map whose "key" holds the header
 * text and whose "value" holds a list of DataFitnessWorkout. Rows are recycled, and each row keeps
 * a WorkoutItemWrapper in its view tag so that its child views are looked up only once.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.builtin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.MyFilter;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import java.util.ArrayList;
import java.util.Map;

public class FitnessWorkoutBrowseFragment extends BaseFragment
{
	ExpandableListView mainMenu = null;
	ArrayList<Map<String, Object>> categories;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_fitnessworkoutbrowse, null); 
		mainMenu = (ExpandableListView) view.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
		TextView bottomtxt = (TextView) view.findViewById(R.id.bottomtxt);
		// The bottom text is shown only to users who are not pro and is hidden otherwise.
		if (!Globals.getInstance().isPro(getParent()))
			bottomtxt.setVisibility(View.VISIBLE);
		else
			bottomtxt.setVisibility(View.GONE);
		// This must run after mainMenu is assigned, because refreshData binds the adapter and
		// listeners to it.
		refreshData();
		
		return view;
	}
	
	private void refreshData()
	{
		Database DB = new Database(getParent());
		// The pro flag is passed to the query along with "BuiltIn". The database is disposed right
		// after the call, so the adapter works only from the list that was returned.
		categories = new DataFitnessWorkout().getWorkoutGroupByCategory("BuiltIn", DB, Globals.getInstance().isPro(getParent()));
		DB.dispose();
		
		//bind rows to list
		WorkoutAdapter adapter = new WorkoutAdapter();
		mainMenu.setAdapter(adapter);
		mainMenu.setTextFilterEnabled(true);
		mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so an expanded group cannot be collapsed. A
				// collapsed group returns false and expands normally.
				return parent.isGroupExpanded(groupPosition);				
			}
		});
		mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@SuppressWarnings("unchecked")
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The "value" entry is stored as a plain Object, so it is cast back to the workout
				// list. A different type stored there would fail here at runtime.
				ArrayList<DataFitnessWorkout> rows = (ArrayList<DataFitnessWorkout>)categories.get(groupPosition).get("value");
				DataFitnessWorkout wrk = rows.get(childPosition);
				Intent i = new Intent(getParent(), FitnessCircuitWorkoutDetailActivity.class);
				i.putExtra("uuid", wrk.uuid);				
				startActivity(i);
				TP_Global.getInstance().LogEvent(wrk.workout_name);
				// Returning false leaves the click unconsumed after the detail activity starts and
				// the workout name is logged.
				return false;
			}
		});
		// This runs after setAdapter because the group count comes from the adapter. Expanding
		// every group means the list opens fully open.
		for(int i = 0; i < categories.size(); i++)
		{
			mainMenu.expandGroup(i);
		}
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		//configure ads
		((MainActivity)getParent()).displayAds();
	}
	
	class WorkoutAdapter extends BaseExpandableListAdapter implements Filterable
	{
		
		public Filter getFilter()
		{
			return new MyFilter();
		}
		
		public Object getChild(int groupPosition, int childPosition) {
			return categories.get(groupPosition).get("value");
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@SuppressWarnings("unchecked")
		public int getChildrenCount(int groupPosition) {
			return ((ArrayList<DataFitnessWorkout>)categories.get(groupPosition).get("value")).size();
		}

		public Object getGroup(int groupPosition) {
			return categories.get(groupPosition);
		}

		public int getGroupCount() {
			// The null guard reports zero groups if the adapter is asked for its size before
			// categories is loaded.
			return categories == null ? 0 : categories.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View row=convertView;
			
			// The header layout is inflated only when no recycled row is passed in. Otherwise the
			// old row is reused and only its title is reset.
			if (row==null) {
				LayoutInflater inflater=getParent().getLayoutInflater();
				row=inflater.inflate(R.layout.group_header_simple, null);
			}
			String key = (String)categories.get(groupPosition).get("key");
	    	TextView title=(TextView)row.findViewById(R.id.group_header_simple_title);
	    	title.setTypeface(Globals.getInstance().getFontBold(title.getContext()));
	        title.setText(key);
			return row;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

		@SuppressWarnings("unchecked")
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View row = convertView;
			WorkoutItemWrapper wrapper = null;
			if (row == null)
			{
				LayoutInflater inflater = getParent().getLayoutInflater();
				row = inflater.inflate(R.layout.cell_gradient_workout, null);
				wrapper = new WorkoutItemWrapper(row);
				row.setTag(wrapper);
			}
			else
			{
				// A recycled row already carries the wrapper that was tagged on it when it was
				// first inflated.
				wrapper = (WorkoutItemWrapper) row.getTag();
			}

			ArrayList<DataFitnessWorkout> rows = (ArrayList<DataFitnessWorkout>)categories.get(groupPosition).get("value");
			wrapper.populateFrom(rows.get(childPosition));
			return row;
		}	
	}
	
	class WorkoutItemWrapper
	{
		private TextView title = null;
		private ImageView icon = null;
		private View row = null;
		
		public WorkoutItemWrapper(View r)
		{
			row = r;
		}
		
		public void populateFrom(DataFitnessWorkout r)
		{
			// The first " (" is turned into a line break so that a suffix wraps onto a second
			// line. For example, "Core Blast (Beginner)" becomes "Core Blast\n(Beginner)". This
			// changes the workout object itself, so later binds find no " (" and leave the name
			// alone.
			if (r.workout_name.contains("(")) {
				r.workout_name = r.workout_name.replace(" (", "\n(");
			}
			getTitle().setText(r.workout_name);
			// The icon file name is resolved under images/workout_icons in the app assets, then
			// rounded with a corner radius of 10.
			Bitmap img = Globals.getInstance().getBitmapFromAsset("images/workout_icons/" + r.workout_image, getIcon().getContext());
			img = Globals.getInstance().getRoundedCornerBitmap(img, 10f);
			getIcon().setImageBitmap(img);
		}
		
		TextView getTitle()
		{
			// The title view is found and given the regular font only on first access. It is then
			// cached for every later bind of this recycled row.
			if (title == null)
			{
				title = (TextView) row.findViewById(R.id.cell_gradient_workout_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()), Typeface.NORMAL);
			}
			return title;
		}
		
		ImageView getIcon()
		{
			if (icon == null)
			{
				icon = (ImageView) row.findViewById(R.id.cell_gradient_workout_icon_image);
			}
			return icon;
		}
	}

}
