/*
 * Shows the list of body parts read from the local database. Picking one opens
 * FitnessByMuscleExercisesFragment for that muscle, while a "Body Map" action opens
 * FitnessByMuscleImgFragment instead. The view is inflated once and reused, but the list data is
 * reloaded in every onResume.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;

public class FitnessByMuscleFragment extends BaseFragment {
	
	View mainView = null;
	ListView mainlist;
	
	public FitnessByMuscleFragment() {
		super();
		setHasOptionsMenu(true); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup parent;
		
			setTitle("Muscle List");
			
			// A cached view is detached from its old container before reuse, since a view can have
			// only one parent.
			if(mainView!=null){
				parent = (ViewGroup) mainView.getParent();
				if(parent!=null){
					parent.removeView(mainView);
				}
				
				return mainView;
			}
			// Inflate the view for this fragment
			mainView = inflater.inflate(R.layout.activity_fitness_by_muscle, null);
			mainlist = (ListView)mainView.findViewById(R.id.listview_exercises);
			
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
	 
	    // Runs on every resume, so returning to this screen rebuilds the adapter and the click
	    // listener from fresh database rows.
	    refreshData(); 
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 0 is the value matched in onOptionsItemSelected to open the body map.
		menu.add(0, 0, 0,"Body Map").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
			case 0:{
				FitnessByMuscleImgFragment frag = new FitnessByMuscleImgFragment();
				getParent().Push(frag);
				break;
			}
			// Home is consumed without any action and returns false.
			case android.R.id.home:
				break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    return false;
	}
	
	/**
	 * Each row shows element 0 of its body-part array. The context must be an Activity, because
	 * getView casts it to get the layout inflater.
	 */
	class MuscleAdapter extends ArrayAdapter<String[]> {
		private final Context context;
		private final ArrayList<String[]> values;

		public MuscleAdapter(Context context, ArrayList<String[]> values) {
			super(context, R.layout.cell_gradient_category, values);
			this.context = context;
			this.values = values;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows reuse their ViewHolder, so the lookup and the font are set only when a
			// row is first inflated.
			if (view == null) {
				LayoutInflater inflator = ((Activity) context).getLayoutInflater();
				view = inflator.inflate(R.layout.cell_gradient_simple_1, null);

				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.text = (TextView) view.findViewById(
						R.id.cell_gradient_simple_title);
				viewHolder.text.setTypeface(Globals.getInstance().getFont(context));
				
				view.setTag(viewHolder);
			} 

			ViewHolder holder = (ViewHolder) view.getTag();
			
			holder.text.setText(values.get(position)[0]);
			
			return view;
		}
		
		class ViewHolder {
			protected TextView text;
		}
	}
	
	void refreshData(){
		Database DB = new Database(getParent());
		DataFitnessSearchExercises ex = new DataFitnessSearchExercises();
		
		// The listener captures bp, so click positions map to the same rows the adapter shows.
		final ArrayList<String[]> bp = ex.getAllBodyParts(DB);
		DB.dispose();
		
		MuscleAdapter adapter = new MuscleAdapter(getParent(), bp);
		mainlist.setAdapter(adapter);
		
		mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener( ) {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] val = bp.get(position);

				FitnessByMuscleExercisesFragment frag = new FitnessByMuscleExercisesFragment();
				// Element 4 must parse as an integer; it becomes the muscle id, and element 0
				// becomes the screen title.
				frag.setMuscleId(Integer.parseInt(val[4]));
				frag.setMuscleName(val[0]);
				getParent().Push(frag, true);
			}
			
		});
	}
}
