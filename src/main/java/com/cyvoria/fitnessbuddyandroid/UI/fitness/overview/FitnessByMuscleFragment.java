/*
 * Lists every body part from the database and opens the per-muscle exercise list for the one
 * tapped. The layout's radio-button bar is moved into the navigation bar's center slot. Picking
 * the body option there pops this fragment off the parent's stack. Data is reloaded synchronously
 * on every onResume, and the click listener captures the same row list the adapter shows.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;

public class FitnessByMuscleFragment extends BaseFragment {
	ListView mainView = null;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container,
				savedInstanceState);
		View view = inflater.inflate(R.layout.activity_fitness_by_muscle, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);
		setTitle("");
		
		mainView = (ListView) view.findViewById(R.id.listview_exercises);
		// The bar has to be removed from its inflated parent before being added to the navigation
		// bar, because an Android view may have only one parent.
		LinearLayout bar_btn = (LinearLayout) view.findViewById(R.id.btn_bar);
		LinearLayout p = (LinearLayout)bar_btn.getParent();
		p.removeView(bar_btn);
		bar_btn.setVisibility(View.VISIBLE);		
		navigationBar.getCenterItem().addView(bar_btn);
		
		RadioGroup rg =  (RadioGroup) bar_btn.findViewById(R.id.radiogroup_selection);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Selecting the body option returns to the previous fragment rather than opening a
				// new one.
				if (checkedId == R.id.radioBody) {
					getParent().Pop();
				}
			}
		});
		return base;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}
	
	/**
	 * The query runs on the main thread. bp is final so the click listener can index the same rows
	 * the adapter displays.
	 */
	void refreshData() {
		Database DB = new Database(getParent());
		DataFitnessSearchExercises ex = new DataFitnessSearchExercises();
		final ArrayList<String[]> bp = ex.getAllBodyParts(DB);
		DB.dispose();
		
		MuscleAdapter adapter = new MuscleAdapter(getParent(), bp);
		mainView.setAdapter(adapter);
		mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row uses column 0 as the display name and column 4 as the numeric muscle
				// id. Integer.parseInt throws NumberFormatException if column 4 is not an integer.
				String[] val = bp.get(position);
				FitnessByMuscleExercisesFragment frag = new FitnessByMuscleExercisesFragment();
				frag.setMuscleId(Integer.parseInt(val[4]));
				frag.setMuscle(val[0]);
				getParent().Push(frag, true);
			}
		});
	}
	

	class MuscleAdapter extends ArrayAdapter<String[]> {
		private final Context context;
		private final ArrayList<String[]> values;

		public MuscleAdapter(Context context, ArrayList<String[]> values) {
			super(context, R.layout.cell_gradient_category, values);
			this.context = context;
			this.values = values;
		}

		class ViewHolder {
			protected TextView text;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and gets its font only when nothing is recycled. A recycled
			// convertView reuses the ViewHolder stored in its tag, so the only per-position work
			// is setting the text.
			View view = null;
			if (convertView == null) {
				LayoutInflater inflator = ((Activity) context)
						.getLayoutInflater();
				view = inflator.inflate(R.layout.cell_gradient_simple_1, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.text = (TextView) view
						.findViewById(R.id.cell_gradient_simple_title);
				viewHolder.text.setTypeface(Globals.getInstance().getFont(context));
				view.setTag(viewHolder);
			} else {
				view = convertView;
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.text.setText(values.get(position)[0]);
			// Every row gets the same middle-cell gradient background, whatever its position.
			view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);

			return view;
		}
	}
}
