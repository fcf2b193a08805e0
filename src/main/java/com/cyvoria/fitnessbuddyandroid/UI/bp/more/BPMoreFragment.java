/*
 * Builds the blood-pressure "More" screen. It appends its own layout into the base fragment's
 * content container, and on every resume rebuilds an expandable menu from the parallel `groups`
 * and `children` arrays. Currently that menu is one "Preferences" group with a single row. Child
 * rows are recycled through a `MoreItemWrapper` stored in each row's tag. Tapping the first row
 * pushes a `BPTargetRangeFragment` onto the parent's stack.
 */
package com.cyvoria.fitnessbuddyandroid.UI.bp.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class BPMoreFragment extends BaseFragment {


	/**
	 * Set in `onCreateView` and read by `refreshData`, so it must exist before `onResume` runs,
	 * which the fragment lifecycle provides.
	 */
	LinearLayout mainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The base fragment's view is cast to a `LinearLayout` and must contain `R.id.content`,
		// where this screen's layout is appended.
		LinearLayout view = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);	
		mainView = (LinearLayout)inflater.inflate(R.layout.activity_wt_more, null);
		LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
		content.addView(mainView);

		setTitle("More");

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume means that returning from the target-range screen gives a
		// fresh adapter with its groups re-expanded.
		refreshData();
	}


	private MoreAdapter adapter = null;
	/**
	 * `children[i]` holds the rows of `groups[i]`, and the adapter indexes both arrays with the
	 * same group position, so a new group needs a matching row array.
	 */
	private String[] groups = {"Preferences"};
	private String[][] children = {{"Custom BP Target Range"}};

	private void refreshData() { 

		ExpandableListView mainMenu =  (ExpandableListView) mainView.findViewById(R.id.listview_more); 

		adapter = new MoreAdapter(); 
		mainMenu.setVerticalFadingEdgeEnabled(false);
		mainMenu.setAdapter(adapter); 
		mainMenu.setTextFilterEnabled(true);

		// Returning true for an expanded group consumes the click, so its header does not
		// collapse. A collapsed group returns false and the list expands it. Because the loop
		// below expands every group, headers stay open.
		mainMenu.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return parent.isGroupExpanded(groupPosition);
			}
		});

		mainMenu.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only group 0, child 0 opens the target-range screen. Returning false leaves the
				// click unconsumed for the list's default handling.
				if (groupPosition == 0 && childPosition == 0)
				{
					Fragment fg = new BPTargetRangeFragment();
					getParent().Push(fg, true);
				}
				return false; 
			}
		});

		// Expanding runs after `setAdapter`, since the group positions come from the adapter just
		// set.
		for(int i=0; i < groups.length; i++) {
			mainMenu.expandGroup(i);
		}

	} 


	class MoreAdapter extends BaseExpandableListAdapter { 

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}


		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which stay stable because the arrays never change.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children[groupPosition].length;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}
		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// Return a generic view for the group headers
		public TextView getGenericView() { 
			// The header height of 50 is converted to pixels through `Globals` for the parent
			// context. A new `TextView` is built on each call.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,Globals.getInstance().convertToPixels(50, getParent())); 
			TextView textView = new TextView(getParent()); 
			textView.setLayoutParams(lp); 
			textView.setTypeface(Globals.getInstance().getFont(textView.getContext()));
			textView.setTextSize(13);
			textView.setTextColor(textView.getContext().getResources().getColor(R.color.label));
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL); 
			textView.setPadding(0, 0, 0, 0); 
			return textView; 
		} 

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) { 
			// A new header view is built on every call instead of reusing `convertView`.
			TextView result = getGenericView(); 
			result.setText(getGroup(groupPosition).toString()); 
			return result; 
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
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			MoreItemWrapper ciw = null;

			View row = convertView;
			// A row is inflated only when the list has none to recycle. Its wrapper is stored in
			// the tag so that recycled rows skip the view lookup.
			if (row == null) {
				LayoutInflater inflater = getParent().getLayoutInflater();
				row = inflater.inflate(R.layout.cell_gradient_simple_1, null);
				ciw = new MoreItemWrapper(row);
				row.setTag(ciw);
			}
			else {
				ciw = (MoreItemWrapper)row.getTag();
			}

			ciw.populateFrom(children[groupPosition][childPosition]);

			// The background follows the row's position in its group. The one "Preferences" row is
			// both first and last, so it gets the single drawable. In a three-row group, rows 0, 1
			// and 2 would get top, middle and bottom.
			if (childPosition == 0 && isLastChild)
				row.setBackgroundResource(R.drawable.ic_cell_gradient_single);
			else if (childPosition == 0)
				row.setBackgroundResource(R.drawable.ic_cell_gradient_top);
			else if (isLastChild)
				row.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
			else
				row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			return row;

		}
	}

	/**
	 * Holder that binds a row's title text, looking up the title view lazily.
	 */
	class MoreItemWrapper {

		private TextView title = null;
		private View row = null;

		public MoreItemWrapper(View rowView) {
			row = rowView;
		}

		public void populateFrom(String text) {
			getTitle().setText(text);
		}

		TextView getTitle() {
			// The lookup and font setup run only once per wrapper, on the first `populateFrom`.
			if (title == null) {
				title = (TextView) row.findViewById(R.id.cell_gradient_simple_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			}
			return title;
		}

	}



}
