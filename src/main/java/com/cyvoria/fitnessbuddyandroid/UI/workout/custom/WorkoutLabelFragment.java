/*
 * Lists the workouts that carry one label type, lets the user drag them into a new order, and
 * removes labels. refreshData reloads on every resume and builds a new adapter over the workouts
 * list. The drop listener therefore reorders the same list that saveOrder persists when Done is
 * pressed. Tapping a row opens CustomWorkoutExercisesActivity with that workout's uuid.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mobeta.android.dslv.DragSortListView;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataObjectLabel;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkoutLabelFragment extends BaseFragment {
	
	/**
	 * The same list instance backs WorkoutAdapter, so row positions index straight into it for
	 * clicks, deletes and saving the order.
	 */
	ArrayList<DataObjectLabel> workouts;
	/**
	 * Decides whether the menu shows Edit or Done and whether rows show the grabber and delete
	 * button.
	 */
	boolean editing = false;
	DragSortListView editListView;
	WorkoutAdapter adapter;
	View mainView;
	String objectType;
	public WorkoutLabelFragment()
	{
		this.setHasOptionsMenu(true);
	}
	
	
	
	/**
	 * Must be set before onCreateView, because it and refreshData use the value without a null
	 * check.
	 */
	public String getObjectType() {
		return objectType;
	}



	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Only "favorite", in any case, gives the favorites title; every other value gets the
		// archived title.
		if (getObjectType().equalsIgnoreCase("favorite"))
			setTitle("Favorite Workouts");
		else
			setTitle("Archived Workouts");
			
		showBack();
		mainView = inflater.inflate(R.layout.fragment_workout_custom_browse, null);
		editListView =  (DragSortListView)mainView.findViewById(R.id.sortlist_workouts);
		editListView.setDropListener(onDrop);
		editListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataObjectLabel wrk = workouts.get(position);
				Intent i = new Intent(getParent(),
						CustomWorkoutExercisesActivity.class);
			
				i.putExtra("uuid", wrk.object_uuid);;
				Log.v("UUID IS ===",wrk.object_uuid);
				startActivity(i);
			}
		});
		// Each new view starts outside edit mode, so the menu shows Edit.
		editing = false;
		return mainView;
	}
	
	@Override
	public void onResume() {

		super.onResume();
		// Reloading here picks up changes made in the exercises activity and rebuilds the adapter.
		refreshData();
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
	    // The menu is built from editing; invalidateOptionsMenu after a toggle rebuilds it, with
	    // id 2 for Edit and id 3 for Done.
	    if (!editing)
	    	menu.add(0, 2, 0, "Edit").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    else
	    	menu.add(0, 3, 0, "Done").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    super.onCreateOptionsMenu( menu, inflater);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			editing = true;
	        adapter.setEditing(editing);
	        adapter.notifyDataSetChanged();
	         getParent().invalidateOptionsMenu();
	         break;
		case 3:
			editing = false;
			// The dragged order is saved before edit mode is left.
			saveOrder();
			adapter.setEditing(editing);
	        adapter.notifyDataSetChanged();
	         getParent().invalidateOptionsMenu();
			break;
		case android.R.id.home:
			break;

		default:
			return super.onOptionsItemSelected(item);

		}
		return false;
	}

	/**
	 * Numbers the labels from 1 in the current list order, so three items get 1, 2 and 3. Every
	 * label is rewritten with a new updated_on and marked dirty, even ones that did not move.
	 */
	void saveOrder()
	{
		Database DB = new Database(getParent(), true);
		for (int i = 0; i < workouts.size(); i++)
		{	
			DataObjectLabel log = workouts.get(i);
			log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			log.sort_order = i + 1;
			log.dirty = true;
			DB.dataObjectLabels.add(log);
		}
		DB.submitChanges();
		DB.dispose();
	}
	
	/**
	 * Reads through a Database opened without the true flag, asking for "workout" labels of
	 * objectType, filtered by pro status. The new adapter keeps the current editing state.
	 * Deleting a label sets deleted_on and updated_on, saves it, and removes it from the list.
	 */
	private void refreshData() {
	
		Database DB = new Database(getParent());
		DataObjectLabel wrk = new DataObjectLabel();
		workouts = wrk.getAllDataForObjectType("workout", getObjectType(), DB, Globals.getInstance().isPro(getParent()));
	
		
		adapter = new WorkoutAdapter(getParent(), workouts);
		adapter.setEditing(editing);
		editListView.setAdapter(adapter);
		adapter.setDeleteListener(new ILogDelete() {

			@Override
			public void onDelete(int position) {
				Database DB = new Database(getParent(), true);
				DataObjectLabel obj = workouts.get(position);
				obj.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				obj.dirty = true;
				obj.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				DB.dataObjectLabels.add(obj);
				DB.submitChanges();
				DB.dispose();
				// Removing through the adapter rebinds the rows, so the position tags on delete
				// buttons stay in step with the list, and the dragged order is kept.
				adapter.remove(obj);
			}
			
		});
		DB.dispose();
	}
	
	public class WorkoutAdapter extends ArrayAdapter<DataObjectLabel> {
		
		ILogDelete deleteListener;
		boolean editing = false;
		int p = 0;
		
		public ILogDelete getDeleteListener() {
			return deleteListener;
		}

		public void setDeleteListener(ILogDelete deleteListener) {
			this.deleteListener = deleteListener;
		}

		private final Activity context;
		private final List<DataObjectLabel> list;

		public WorkoutAdapter(Activity context, List<DataObjectLabel> list) {
			super(context, R.layout.cell_gradient_workout, list);
			this.context = context;
			this.list = list;
		}

		public boolean isEditing() {
			return editing;
		}

		public void setEditing(boolean editing) {
			this.editing = editing;
		}
		
		
		public List<DataObjectLabel> getData()
		{
			return list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its WorkoutItemWrapper in its tag, so view lookups
			// are cached.
			View row = convertView;
			WorkoutItemWrapper wrapper;
			if (row == null) {
				LayoutInflater inflater = getParent().getLayoutInflater();
				row = inflater.inflate(R.layout.cell_gradient_workout, null);
				wrapper = new WorkoutItemWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (WorkoutItemWrapper) row.getTag();
			}

			ImageView grabber = (ImageView) row
					.findViewById(R.id.cell_gradient_exercise_grabber);
			
			// The grabber is looked up on every bind, not cached, and shown only in edit mode
			// along with the delete button.
			if (isEditing()) {
				grabber.setVisibility(View.VISIBLE);
				wrapper.getDelete().setVisibility(View.VISIBLE);
			} else {
				grabber.setVisibility(View.GONE);
				wrapper.getDelete().setVisibility(View.GONE);
				
			}
			wrapper.populateFrom(list.get(position), position);
			return row;
		}

		class ViewHolder {
			protected TextView text;

		}

		class WorkoutItemWrapper {

			public WorkoutItemWrapper(View r) {
				row = r;
			}

			public void populateFrom(final DataObjectLabel r, final int position) {
				
				// A line break goes before " (", so "Legs (Day 2)" becomes "Legs\n(Day 2)". This
				// changes the workout object itself, and "Legs(x)" stays unchanged because it has
				// no space.
				if (r.workout.workout_name.contains("(")) 
					r.workout.workout_name = r.workout.workout_name.replace(" (","\n(");
				getTitle().setText(r.workout.workout_name);
				getTitle().setTypeface(
						Globals.getInstance().getFontBold(
								getTitle().getContext()));
				
				// The position is refreshed on every bind because the button is reused; the click
				// handler parses it back.
				getDelete().setTag("" + position);
				
				// Same image fallback as the edit screen: a bundled asset first, then the reduced
				// user image.
				String imageUUID = r.workout.workout_image + ".png";
				if (imageUUID.equalsIgnoreCase(".png"))
					imageUUID = "";
		      
				
				Bitmap img=  Globals.getInstance().getBitmapFromAsset("images/workout_icons/" + r.workout.workout_image, getIcon().getContext());

		    	if (img == null)
		    		img = Globals.getInstance().getUserImageBitmapReduced(imageUUID, 100, 100, getIcon().getContext());
				
		    	if (img != null)
		    		getIcon().setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(img, 10.0f));

		    	else
		    		getIcon().setImageBitmap(null);
		    	if (r.label_type.equalsIgnoreCase("favorite"))
		    		getDelete().setText("UnFavorite");
		    	else
		    		getDelete().setText("UnArchive");
			}

			private View row = null;
			private TextView title = null;
			private ImageView icon = null;
			
			private Button delete = null;

			TextView getTitle() {
				if (title == null) {
					title = (TextView) row
							.findViewById(R.id.cell_gradient_workout_title);
					// Sets a bold typeface once on lookup; populateFrom then applies getFontBold
					// on every bind.
					title.setTypeface(Globals.getInstance().getFont(
							title.getContext()), Typeface.BOLD);
				}

				return (title);
			}
			public ImageView getIcon() {
				if (icon == null) {
					icon = (ImageView) row
							.findViewById(R.id.cell_gradient_workout_icon_image);
				}

				return (icon);
			}

			
			public Button getDelete() {
				if (delete == null) {
					delete = (Button) row.findViewById(R.id.cell_gradient_exercise_delete);
					// Attached once, when the button is first looked up. The position is read from
					// the tag at click time, so a recycled row reports its current position.
					delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteListener
									.onDelete(Integer.parseInt(v.getTag().toString()));

						}

					});
				}

				return (delete);
			}

		
		}

	}

	public interface ILogDelete {
		public void onDelete(int position);
	}

	
	/**
	 * Moves the item within the adapter, which changes the order of workouts in place. Nothing is
	 * saved until Done. From 0 to 2 in [A,B,C]: removing A gives [B,C], and inserting at 2 gives
	 * [B,C,A].
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			DataObjectLabel item = adapter.getItem(from);
			
			adapter.remove(item);
			adapter.insert(item, to);
			
		}
	};
}
