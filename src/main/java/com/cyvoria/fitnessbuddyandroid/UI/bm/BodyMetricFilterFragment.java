/*
 * Lets the user reorder and tick body-metric entries held as a JSON array in Globals, then save
 * them. refreshData copies the stored array into a list of JSONObjects and binds that list to a
 * JSONArrayAdapter. It also configures the DragSortListView so rows can be dragged by a handle but
 * not removed. The drop listener moves an object within the adapter. Select-all and unselect-all
 * write the "selected" key on every object, and Save builds a new JSONArray from the list, stores
 * it, and pops this fragment.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bm;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyMetricFilterFragment extends BaseFragment {
	View mainView;
	DragSortListView editListView;
	boolean editing;
	JSONArrayAdapter adapter;
	ArrayList<JSONObject> list;
	public BodyMetricFilterFragment()
	{
		setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		setTitle("");
		showBack();
		// The layout must contain a sortlist_workouts list, and each row a
		// cell_gradient_filter_image view that serves as the drag handle.
		mainView = inflater.inflate(R.layout.fragment_workout_custom_browse, null);
		

		editListView = (DragSortListView) mainView.findViewById(R.id.sortlist_workouts);
		
		editListView.setDropListener(onDrop);
		editing = false;
		
		
		refreshData();
		
		
		
		return mainView;
	}
	
	private void refreshData() {
		
		// Any exception while reading the stored array, such as a null array or a non-object
		// element, is swallowed. The list keeps only the objects added before the failure and may
		// be empty.
		list = new ArrayList<JSONObject>();
		try {
			JSONArray x = Globals.getInstance().getBodyMetricsFilteredArray(getParent());
			for (int y=0;y<x.length();y++)
				list.add(x.getJSONObject(y));
		}
		catch (Exception e) {
			
		}
		
		
		adapter = new JSONArrayAdapter(getParent(), list);
		editListView.setAdapter(adapter);
		
		editListView.setDropListener(onDrop);
	
		
		
		// Dragging starts from the handle view, removal is disabled and sorting enabled, so rows
		// can only be reordered.
		DragSortController controller = new DragSortController(editListView);
		controller.setDragHandleId(R.id.cell_gradient_filter_image);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(1);
		
		editListView.setFloatViewManager(controller);
		editListView.setOnTouchListener(controller);
		editListView.setDragEnabled(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Ids 0, 1 and 2 match the cases in onOptionsItemSelected: unselect all, select all, and
		// save.
		menu.add(0, 0, 0, "").setIcon(R.drawable.unselect_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 0, "").setIcon(R.drawable.select_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 2, 0, "").setTitle("Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.v("size is ===", editListView.getCount()+"<><<");
		switch (item.getItemId()) {
		case 0:
			// The JSONObjects in the list are the ones handed to the adapter, so after they are
			// changed in place, notifyDataSetChanged redraws the rows.
			for (int x =0; x<list.size();x++) {
				JSONObject object = list.get(x);
				try {
					object.put("selected", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			adapter.notifyDataSetChanged();
			break;
			
		case 1:
			for (int x =0; x<list.size();x++) {
				JSONObject object = list.get(x);
				try {
					object.put("selected", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			adapter.notifyDataSetChanged();
			break;
			
		case 2:
			// The same JSONObject instances, with their current "selected" values, are copied in
			// list order into a fresh array before it is stored and the screen is popped.
			JSONArray x = new JSONArray();
			for (int i=0;i<list.size();i++)
					x.put(list.get(i));
			
			Globals.getInstance().setBodyMetricsFilteredArray(x, getParent());
			getParent().Pop();
		break;
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	private DragSortListView.DropListener onDrop =
			new DragSortListView.DropListener()
	{
				@Override
				public void drop(int from, int to)
				{
					// Example: dropping row 3 at position 0 removes the object at index 3 and
					// inserts it at 0, shifting rows 0 to 2 down by one. A drop onto the row's own
					// position changes nothing.
					if (from != to)
					{
						JSONObject item = adapter.getItem(from);

						adapter.remove(item);
						adapter.insert(item, to);
					}
				}
			};
			
} //end fragment
