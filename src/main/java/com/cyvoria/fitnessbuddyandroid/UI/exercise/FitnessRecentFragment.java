/*
 * Shows the exercises most recently logged, read from the database through DataLogFitnessTracker,
 * as a list of rows with a name and a thumbnail. refreshData loads the list into dataUnGroupped
 * and hands the same list to RecentExerciseListAdapter, so a list position indexes both the row
 * and the click handler's data. Tapping a row opens ExerciseViewActivity for that exercise. The
 * action-bar item "Favorites" pushes FitnessFavoriteFragment onto the parent's stack.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;

public class FitnessRecentFragment extends BaseFragment {	
	/**
	 * Filled by refreshData; the click listener reads it by list position, which lines up because
	 * the adapter is built on this same list.
	 */
	ArrayList<DataFitnessExercise> dataUnGroupped;
	RecentExerciseListAdapter adapter;
    ListView listView;

	public FitnessRecentFragment()
	{
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fitness_by_muscle, null);

        setTitle("Recent Exercises");
        
        listView = (ListView) view.findViewById(R.id.listview_exercises);
        // Must run after listView is assigned, because refreshData sets the adapter on it.
        refreshData();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getParent(), ExerciseViewActivity.class);
                
                // Category -1 marks a custom exercise
                if(dataUnGroupped.get(position).category_id!= -1) {
	                // Built-in exercises send ex_id and custom ones send uuid, both turned into a
	                // String by the "" + concatenation; the "custom" flag tells the viewer which
	                // kind of id it gets.
	                i.putExtra("uuid", ""+dataUnGroupped.get(position).ex_id);
	                i.putExtra("custom", false);
                } else {
                	i.putExtra("uuid", ""+dataUnGroupped.get(position).uuid);
	                i.putExtra("custom", true);
                }                              
                i.putExtra("hidecontrols", false);
                startActivity(i);
            }
        });
        
        
        return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 0 is the id that onOptionsItemSelected handles as case 0.
		menu.add(Menu.NONE, 0, Menu.NONE, "Favorites").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false for "Favorites" and for Home; only other item ids take the superclass
		// result.
		boolean toReturn = false;
		switch (item.getItemId()) {
		
		case 0: {
			FitnessFavoriteFragment frag = new FitnessFavoriteFragment();
			getParent().Push(frag);
			break;
		}
		// Respond to the action bar's Up/Home button
		case android.R.id.home:

			break;
		default:
			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}

	private void refreshData()
	{
		// The database is disposed right after the query, so the adapter works only with the
		// returned list.
		Database DB = new Database(getParent());
		DataLogFitnessTracker recentExercises = new DataLogFitnessTracker();
        dataUnGroupped = recentExercises.getRecentExercises(DB);
        
        DB.dispose();
        
		adapter = new RecentExerciseListAdapter(getParent(), dataUnGroupped);
        listView.setAdapter(adapter);
	}

	//Adapters , wrappers
	ExerciseItemWrapper wrapper;
    public class RecentExerciseListAdapter extends BaseAdapter {
        /**
         * This empty list is replaced by the list given to the constructor.
         */
        ArrayList<DataFitnessExercise> exercises = new ArrayList<DataFitnessExercise>();

        Context context;
        private LayoutInflater mInflater;

        public RecentExerciseListAdapter(Context c,ArrayList<DataFitnessExercise> m) {
            context = c;
            exercises = m;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return exercises.size();
        }

        /**
         * Returns the position itself, boxed as an Integer, not the exercise; click handling reads
         * the exercise from dataUnGroupped instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	View row = convertView;

        	// A row is inflated only when the list offers no recycled view. In both cases a new
        	// wrapper is made and filled, so a reused row is rebound to the exercise at this
        	// position.
        	if(row == null) {
        		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		row=inflater.inflate(R.layout.cell_gradient_exercise, null);
              }
        		
        		wrapper=new ExerciseItemWrapper(row);
         	wrapper.populateFrom(exercises.get(position));        		
         	row.setTag(wrapper);
         	// Reset on every bind so each row, new or reused, has a transparent background.
         	row.setBackgroundColor(Color.TRANSPARENT);

            return row;
        }
    }
	class ExerciseItemWrapper {
		private TextView title=null;
		private ImageView icon=null;
		private View row=null;
		/**
		 * Holds the exercise bound most recently by populateFrom.
		 */
		DataFitnessExercise dataLog = null;
		
		public ExerciseItemWrapper(View row) {
		  this.row=row;
		}
		
		public void populateFrom(DataFitnessExercise dl) {
			this.dataLog = dl;
			String lblValue;

			lblValue = dl.exercise_name;

			
			getTitle().setTypeface(Globals.getInstance().getFont(getTitle().getContext()));
			getTitle().setText(lblValue);

			
			if(dl.category_id != -1) {
				
				Bitmap bmImg = Globals.getInstance().getExerciceThumbnailFromAsset(dl.img, getParent());
				// When no thumbnail loads the icon is cleared, so a recycled row does not
				// show the previous exercise's image.
				if(bmImg!=null) {
					// The thumbnail's corners are rounded with a radius of 10.0F before it is
					// shown.
					bmImg = Globals.getInstance().getRoundedCornerBitmap(bmImg,10.0F);
					getIcon().setImageBitmap(bmImg);
				}else
				{
					getIcon().setImageBitmap(null);
					Log.v("Bitmap is null for  === ",dl.img);
				}
 
			} else {
				// Custom exercises (category -1) all show the same placeholder asset; if it does
				// not load, the icon keeps whatever image it had before.
				Bitmap bmImg = Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", getParent());      	
				if(bmImg!=null) {
					bmImg = Globals.getInstance().getRoundedCornerBitmap(bmImg,10.0F);
					getIcon().setImageBitmap(bmImg);
				}
			}
		}
		
		/**
		 * Looks up the title view the first time it is asked for, then caches it. Because getView
		 * makes a new wrapper on every bind, the lookup runs once per bind.
		 */
		TextView getTitle() {
		    if (title==null) {
		        title=(TextView)row.findViewById(R.id.cell_gradient_exercise_title);
		        title.setTypeface(Globals.getInstance().getFont(title.getContext()));
		    }

		    return(title);
		}

		ImageView getIcon() {
		    if (icon==null) {
		        icon=(ImageView)row.findViewById(R.id.cell_exercise_icon_image);
		    }

		    return(icon);
		}
	}	
}
