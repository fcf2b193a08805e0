/*
 * Lists the user's custom workouts and lets them be opened, added or marked for deletion.
 * refreshData reloads the list from the database on every onResume, which also replaces the
 * adapter that the Edit button and the delete menu depend on. An Edit/Done button toggles checkbox
 * visibility in WorkoutAdapter, and each checkbox writes its row's selected flag. The "Delete
 * Selected Workouts" menu item soft-deletes every selected workout and its exercises in one
 * submitChanges call. Picking the built-in radio button calls Pop on the parent.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.workout;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.workout.custom.WorkoutAddFragment;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.workout.custom.WorkoutExercisesFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavoriteExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomWorkoutFragment extends BaseFragment{

	ListView mainMenu;
	Button btn_add = null;
	Button btn_edit = null;
	WorkoutAdapter adapter = null;
	
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView, so mainMenu exists here and adapter is set before either
		// button can be used. Rereading on each resume refreshes the list whenever this screen
		// comes back to the front.
		refreshData();
		
	}
	
	public CustomWorkoutFragment(){
		// Without this, onCreateOptionsMenu below is not invoked and the delete item never
		// appears.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_fitness_workout_custom, null);
		
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);
		setTitle("Custom");
		
		mainMenu = (ListView)view.findViewById(R.id.listview_workout);
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row's position, which indexes the adapter's backing list
				// directly.
				List<DataFitnessFavorite> data = ((WorkoutAdapter)mainMenu.getAdapter()).getData() ;
				DataFitnessFavorite favorite = data.get(arg2);
				
				WorkoutExercisesFragment frag = new WorkoutExercisesFragment();
				frag.setFavorite(favorite);
				getParent().Push(frag, true);
			}
		});
		
		
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.radioGroupType);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The built-in workout browser pushes this screen, so selecting built-in returns
				// by popping it.
				if (checkedId == R.id.radioBuiltIn){
					getParent().Pop();
				}
				
			}
		});
		
		
		LinearLayout bar_btn = (LinearLayout) view.findViewById(R.id.btn_bar);
		// The bar is inflated inside this layout. It must be removed from that parent before
		// addView, because a view that already has a parent cannot be added to another.
		LinearLayout p = (LinearLayout)bar_btn.getParent();
		p.removeView(bar_btn);
		bar_btn.setVisibility(View.VISIBLE);
		navigationBar.getRightItem().addView(bar_btn);
		
		
		// Add New Button
		Button btn_add = (Button)bar_btn.findViewById(R.id.btn_add);
		btn_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_add_button, 0, 0, 0);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkoutAddFragment frag = new WorkoutAddFragment();
				getParent().Push(frag, true);
			}
		});
		
		
		// Edit Button
		btn_edit = (Button)bar_btn.findViewById(R.id.btn_done);
		btn_edit.setText("Edit");
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editing state is read from the button label. "Edit" means the checkboxes are
				// hidden, so pressing it turns them on and relabels the button to "Done".
				if (btn_edit.getText().toString().equalsIgnoreCase("Edit")){
					adapter.setEditing(true);
					adapter.notifyDataSetChanged();
					btn_edit.setText("Done");
				} else {
					adapter.setEditing(false);
					adapter.notifyDataSetChanged();
					btn_edit.setText("Edit");
				}
			}
		});
		
		return base;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Group, item id and order are all 1; onOptionsItemSelected recognises the item by id 1.
		menu.add(1, 1, 1, "Delete Selected Workouts");
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != 1) {
			return super.onOptionsItemSelected(item);
		}
		List<DataFitnessFavorite> rows = adapter.getData();
		boolean flag = false;
		Database DB = new Database(getParent(), true);
		DataFitnessFavoriteExercise favEx = new DataFitnessFavoriteExercise();
		
		// Workouts are not removed. Each selected row and each of its exercises gets deleted_on
		// and updated_on set to now in UTC and dirty set, then is queued on the database's
		// collections for submitChanges.
		for(DataFitnessFavorite log : rows){
			if (log.selected){
				flag = true;
				
				log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				log.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				log.dirty = true;
				
				// Exercises are looked up by the workout's uuid through the same open database
				// that will write the changes.
				ArrayList<DataFitnessFavoriteExercise> exercises = favEx.getAllFavoriteExercises(log.uuid, DB);
				for(DataFitnessFavoriteExercise ex : exercises){
					ex.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
					ex.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
					ex.dirty = true;
					
					DB.dataFitnessFavoriteExercises.add(ex);
					
				}
				DB.dataFitnessFavorites.add(log);
			}
		}
		
		// Runs whether or not anything was selected; flag only decides the toast and the refresh.
		DB.submitChanges();
		DB.dispose();
		
		if (flag){
			Toast.makeText(getParent(), "Workouts deleted", Toast.LENGTH_SHORT).show();
			// refreshData builds a new adapter with editing false, so the label is reset to "Edit"
			// to keep it in step with the hidden checkboxes.
			refreshData();
			btn_edit.setText("Edit");
		} else {
			Toast.makeText(getParent(), "No Workout selected", Toast.LENGTH_SHORT).show();
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void refreshData(){
		Database DB = new Database(getParent());
		DataFitnessFavorite fitness = new DataFitnessFavorite();
		ArrayList<DataFitnessFavorite> favList = fitness.getAllFavorites(DB);
		DB.dispose();
		
		adapter = new WorkoutAdapter(getParent(), favList);
		mainMenu.setAdapter(adapter);
	}
	
	/**
	 * Binds favorites to single-title rows and, when editing is on, shows a checkbox per row that
	 * records the row's selected flag.
	 */
	public class WorkoutAdapter extends ArrayAdapter<DataFitnessFavorite>{

		private final Activity context;
		boolean editing = false;
		/**
		 * This is the same list handed to ArrayAdapter; getData exposes it so selections written
		 * by the checkboxes are visible to the delete action.
		 */
		private final List<DataFitnessFavorite> list;
		int p = 0;
		
		public WorkoutAdapter(Activity context, List<DataFitnessFavorite> list) {
			super(context, R.layout.cell_gradient_simple_4, list);
			this.context = context;
			this.list = list;
		}
		
		public boolean isEditing() {
			return editing;
		}
		
		public void setEditing(boolean editing) {
			this.editing = editing;
		}
		
		class ViewHolder{
			protected TextView text;
		}
		
		public List<DataFitnessFavorite> getData(){
			return list;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			p = position;
			View view = null;
			// Only newly inflated rows get a ViewHolder and the custom font; recycled rows already
			// carry both in their tag.
			if (convertView == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				view = inflater.inflate(R.layout.cell_gradient_simple_4, null);
				
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.text = (TextView) view.findViewById(R.id.cell_gradient_simple_title);
				viewHolder.text.setTypeface(Globals.getInstance().getFont(context));
				view.setTag(viewHolder);
			} else {
				view = convertView;
			}
			
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.cell_gradient_simple_checkbox);
			// a recycled row still carries the listener of its previous position
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(list.get(position).selected);
			// The position travels in the tag so the listener updates the row currently shown, not
			// the one the view was created for.
			checkBox.setTag(position);
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					(list.get((Integer) buttonView.getTag()))
						.selected = isChecked;
				}
			});
			
			// GONE rather than INVISIBLE, so the title takes the checkbox's space outside edit
			// mode.
			if (isEditing()) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			
			ViewHolder holder = (ViewHolder)view.getTag();
			holder.text.setText(list.get(position).favorite_name);
			
			view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			return view;
		}
	}
	
	public interface IExerciseHistory {
		void HistoryPressed(DataLogFitnessTracker log);
	}
}
