/*
 * Feeds an ExpandableListView from a list of maps, one map per group. In each map, "key" holds the
 * header text, "value" holds the group's ArrayList of DataLogFitnessTracker rows and "category"
 * holds an optional header description. Group headers are inflated from group_header_simple only
 * when showGroup is set. Child rows come from cell_gradient_exercise and are bound through a
 * reused ExerciseItemWrapper. The editing and category flags are read only while views are built,
 * so changing them affects rows as they are redrawn.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.log;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Map;

public class FitnessExerciseAdapter extends BaseExpandableListAdapter{


	boolean showCategory;
	
	public boolean isShowCategory() {
		return showCategory;
	}

	public void setShowCategory(boolean showCategory) {
		this.showCategory = showCategory;
	}

	public boolean isShowGroup() {
		return showGroup;
	}

	public void setShowGroup(boolean showGroup) {
		this.showGroup = showGroup;
	}

	/**
	 * Each map must carry "value" as an ArrayList<DataLogFitnessTracker>; the unchecked casts
	 * below throw ClassCastException for another type, and a missing key leads to a
	 * NullPointerException when the rows are used.
	 */
	ArrayList<Map<String, Object>> dataExercises;
	boolean showGroup;
	Activity context;

	
	boolean editing = false;
	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public FitnessExerciseAdapter(ArrayList<Map<String, Object>> data,  Activity c) {
		dataExercises = data;
		context = c;
		
	}
	
	/**
	 * Swaps the backing list by reference without calling notifyDataSetChanged, so a visible list
	 * changes only when told to refresh or when it is redrawn.
	 */
	public void setData(ArrayList<Map<String, Object>> data)
	{
		dataExercises = data;
	}
	
	public ArrayList<Map<String, Object>> getData()
	{
		return dataExercises;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Map<String,Object> set = dataExercises.get(groupPosition);				
		final ArrayList<DataLogFitnessTracker> rows = (ArrayList<DataLogFitnessTracker>) set.get("value");
		
		return (rows.get(childPosition));
	}

	/**
	 * Ids are plain positions that shift when the data changes, which matches hasStableIds
	 * returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return (childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Map<String,Object> set = dataExercises.get(groupPosition);
		final ArrayList<DataLogFitnessTracker> rows = (ArrayList<DataLogFitnessTracker>) set.get("value");
		
		return rows.size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return dataExercises.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dataExercises.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	
		View row;
		
		// With groups hidden, a bare empty View stands in for each header, so no header content
		// appears.
		if(!showGroup){
			row = new View(context);

		}
		else{
			row = convertView;
			
			if (row == null || row.findViewById(R.id.group_header_simple_title) == null) {
				// Reuses a recycled header when one is given and inflates a new one when there is
				// none, or only an empty placeholder.
				row = context.getLayoutInflater().inflate(R.layout.group_header_simple, null);
			}
			
			Map<String,Object> data = dataExercises.get(groupPosition);
			
			String key = (String) data.get("key");
			TextView title = (TextView) row.findViewById(R.id.group_header_simple_title);
			title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			title.setText(key);
			
			
			// The description view is filled only when showCategory is on, with the map's
			// "category" value cast to String.
			if(showCategory)
			{
				String cat = (String) data.get("category");
				TextView desc = (TextView) row.findViewById(R.id.group_header_simple_description);
				desc.setTypeface(Globals.getInstance().getFont(desc.getContext()));
				desc.setText(cat);
			}
			
		}
		return (row);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	
		
		View row=convertView;
		ExerciseItemWrapper wrapper=null;
		
		// A new row gets its wrapper as the tag, so any recycled convertView is expected to have
		// been made here and to carry one.
		if (row == null) {
			row = context.getLayoutInflater().inflate(R.layout.cell_gradient_exercise, null);
			wrapper = new ExerciseItemWrapper(row);
			row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			row.setTag(wrapper);
		} else {
			wrapper = (ExerciseItemWrapper) row.getTag();
		}

		Map<String,Object> set = dataExercises.get(groupPosition);
		final ArrayList<DataLogFitnessTracker> rows = (ArrayList<DataLogFitnessTracker>) set.get("value");
		// The editing flag must be set before populateFrom, since the checkbox visibility is
		// applied while the row is populated.
		wrapper.setEditing(isEditing());
		// Passing the whole group list lets the wrapper number the set in reverse: with 3 rows,
		// child 0 shows as "Set 3" and child 2 as "Set 1".
		wrapper.populateFrom(rows.get(childPosition), context, rows, childPosition);
		
		return (row);
	}
	
	/**
	 * Returns no filter, so this adapter offers no filtering.
	 */
	public Filter getFilter() 
	{		
		return(null);
	}
	
	
}
