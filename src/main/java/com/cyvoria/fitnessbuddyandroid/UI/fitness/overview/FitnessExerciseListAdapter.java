/*
 * Feeds an ExpandableListView from a list of maps, where each map's "key" is a group title and its
 * "value" is a list of exercises. Marker keys "~", "/" and "-" are shown as Stretches, Cardio and
 * Custom, both in group headers and in the fast-scroll sections. Child rows are bound through an
 * ExerciseItemWrapper, which receives the adapter's editing and add-button flags and, when adding
 * is enabled, the IExerciseAdded listener.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.common.MyFilter;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Map;

public class FitnessExerciseListAdapter extends BaseExpandableListAdapter
		implements SectionIndexer, Filterable {

	/**
	 * Shared by reference with the caller: changes made to the list by its owner show up here once
	 * the view refreshes.
	 */
	ArrayList<Map<String, Object>> categories;
	Activity context;
	protected IExerciseAdded exerciseListerner;
	private boolean isEditing = false;

	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	private boolean showAdd = false;

	public boolean getShowAdd() {
		return showAdd;
	}

	public void setShowAdd(boolean showAdd) {
		this.showAdd = showAdd;
	}

	public FitnessExerciseListAdapter(ArrayList<Map<String, Object>> data,
			Activity activity) {
		super();
		categories = data;
		context = activity;
	}

	/**
	 * Swaps in a new list without notifying the view, so callers follow it with
	 * notifyDataSetChanged, as the library search does.
	 */
	public void setData(ArrayList<Map<String, Object>> data) {
		this.categories = data;
	}

	public ArrayList<Map<String, Object>> getData() {
		return categories;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categories.get(groupPosition).get("value");
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) categories
				.get(groupPosition).get("value");
		return rows.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.group_header_simple, null);

		}
		// Keys other than the three markers, such as letters or "Favorites", are displayed
		// unchanged.
		String key = (String) categories.get(groupPosition).get("key");
		// Special keys mark the stretches, cardio and custom groups
		if (key.equalsIgnoreCase("~"))
			key = "Stretches";
		else if (key.equalsIgnoreCase("/"))
			key = "Cardio";
		else if (key.equalsIgnoreCase("-"))
			key = "Custom";
		TextView title = (TextView) row
				.findViewById(R.id.group_header_simple_title);
		// The title font comes from the Globals singleton and is applied on every bind, because
		// recycled header views are reused.
		title.setTypeface(Globals.getInstance().getFont(title.getContext()));
		title.setText(key);

		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;
		ExerciseItemWrapper wrapper = null;
		// A new row gets a wrapper stored in its tag; a recycled row reuses the wrapper from its
		// tag, which avoids repeated view lookups.
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.cell_gradient_exercise, null);

			wrapper = new ExerciseItemWrapper(row);
			row.setTag(wrapper);

		} else {
			wrapper = (ExerciseItemWrapper) row.getTag();
		}
		ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) categories
				.get(groupPosition).get("value");
		// These flags are set on every bind, because a recycled row keeps whatever state it was
		// last given.
		wrapper.setEditing(isEditing());
		wrapper.setShowAdd(getShowAdd());
		// The add listener is passed on only when the add button is shown.
		if (getShowAdd()) {
			wrapper.setExerciseListerner(getExerciseListerner());
		}
		wrapper.populateFrom(rows.get(childPosition));
		row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
		return row;
	}

	@Override
	public int getPositionForSection(int section) {
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Section labels for fast scrolling, built with the same marker-to-title mapping as the
		// group headers.
		ArrayList<String> x = new ArrayList<>();
		for (int i = 0; i < categories.size(); i++) {
			String key = categories.get(i).get("key").toString();
			if (key.equalsIgnoreCase("~")) {
				key = "Stretches";
			} else if (key.equalsIgnoreCase("/")) {
				key = "Cardio";
			} else if (key.equalsIgnoreCase("-")) {
				key = "Custom";
			}
			x.add(key);
		}

		return x.toArray();
	}

	@Override
	public Filter getFilter() {
		return new MyFilter();
	}

	public IExerciseAdded getExerciseListerner() {
		return exerciseListerner;
	}

	public void setExerciseListerner(IExerciseAdded listerner) {
		this.exerciseListerner = listerner;
	}

	/**
	 * Callback that the row wrapper can receive for an exercise's add action.
	 */
	public interface IExerciseAdded {
		public void onAddClick(DataFitnessExercise exercise);
	}

}
