/*
 * Shows the exercise categories in a list and opens a browse screen for the one the user taps.
 * RefreshData asks DataFitnessSearchExercises for the categories, stores them in the categories
 * field and binds a new ExerciseCategoryAdapter to mainMenu. Each category is a String array
 * holding the name at index 0, a numeric id as text at index 1 and an icon file name at index 2. A
 * tap pushes FragmentExerciseBrowse for ids of zero or more, or FragmentCustomExerciseBrowse for
 * negative ids. Stretch categories and custom exercises need pro status, and ads are hidden when a
 * category opens and shown again in onResume.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import java.util.ArrayList;

/** 
 * This is a ListView that lists all the exercise categories, then shows FragmentExerciseBrowse when one of them is clicked.
 */
public class FitnessExerciseBrowseCategory extends BaseFragment  {

	/**
	 * Kept after the first onCreateView so later calls return the same inflated tree instead of
	 * building and querying again.
	 */
	View mainView;
	ListView mainMenu;

	ExerciseCategoryAdapter adapter;
	ArrayList<String[]> categories;
	
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

    	// A cached view may still be attached to its old container, and adding a view that already
    	// has a parent throws IllegalStateException, so it is detached before being returned.
    	if (mainView != null) {
    		// View has already been created before, 
    		//    so re-use it to save on memory/performance.
   			ViewGroup parent = (ViewGroup) mainView.getParent();
   			if (parent != null) {
   				parent.removeView(mainView);
   			}
    		return mainView;
    	}
    	
    	setTitle("Categories");
    	
        mainView = inflater.inflate(R.layout.activity_fitnessexercise, null);

		mainMenu = (ListView) mainView
				.findViewById(R.id.listview_fitnessexercise);

		// -------------------------------------------------------------------
		/* Show exercise browse view when category is chosen. */
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Index 1 is parsed as an int, so it must be numeric text or a
				// NumberFormatException is thrown here; any negative value such as "-1" selects
				// the custom branch.
				String[] category = categories.get(position);
				if (Integer.parseInt(category[1]) > -1) {
					// Normal exercise category selected.

					if (category[0].contains("Stretches")
							&& !Globals.getInstance().isPro(getParent())) {
						Globals.getInstance().showProMessage(getParent());
					} else {
						FragmentExerciseBrowse frag = new FragmentExerciseBrowse();
						frag.setCategoryId(Integer.parseInt(category[1]));
						frag.setCategoryName(category[0]);

						// Ads are hidden only after the push; onResume shows them again when this
						// list becomes visible.
						getParent().Push(frag, true);

						((MainActivity) getParent()).hideAds();
					}
				} else {
					// custom exercise category selected.
					// go directly to FragmentCustomExerciseBrowse.

					if (Globals.getInstance().isPro(getParent())) {

						// Custom exercises use the fixed id -1 and a fixed title rather than
						// values from the tapped row.
						FragmentCustomExerciseBrowse frag = new FragmentCustomExerciseBrowse();
						frag.setCategoryId(-1);
						frag.setCategoryName("Custom Exercises");
						getParent().Push(frag, true);

					} else {
						Globals.getInstance().showProMessage(getParent());
					}

				}
			}
		});

        // Runs after mainMenu is assigned, because RefreshData sets the adapter on it.
        RefreshData();
        
        return mainView;
    }

    
    /** 
     * Populate the listview layout with category data from the database.
     */
    public void RefreshData() {     
		// The database is disposed once getAllCategories has returned its list, before the adapter
		// is built from that list.
		Database DB = new Database(getParent());
		DataFitnessSearchExercises ea = new DataFitnessSearchExercises();
		
		categories = ea.getAllCategories(DB);
		
		DB.dispose();

		adapter = new ExerciseCategoryAdapter(getParent(), categories);

		// Bind to our new adapter.
		mainMenu.setAdapter(adapter);

        
    }
    
    
    /**
     * Show ads whenever the user returns to this view.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	
		((MainActivity)getParent()).displayAds();
    }
    
    
    /**
     * This adapter is for displaying the Exercise category list.
     * Row views are reused through CategoryItemWrapper tags.
     */
    class ExerciseCategoryAdapter extends BaseAdapter {
        ArrayList<String[]> ed;
		Context context;
    	private LayoutInflater mInflater;
    	
    	/**
    	 * The adapter stores the list as ed for getCount, but getView reads rows from the
    	 * fragment's categories field; both refer to the same list when RefreshData builds the
    	 * adapter.
    	 */
    	public ExerciseCategoryAdapter(Context mCntext, ArrayList<String[]> ed) {
    		context = mCntext;
			this.ed = ed;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
    	
    	public int getCount() {
    		// A null category list gives an empty list view instead of an exception.
    		return (ed != null) ? ed.size() : 0;
    	}

    	/**
    	 * Returns the position itself rather than the category array.
    	 */
    	public Object getItem(int position) {
    		return position;
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		View row=convertView;

    		// Only newly inflated rows get a wrapper tag; recycled rows keep theirs, so view
    		// lookups and font setup happen once per row view.
    		if ( row == null) {
    			LayoutInflater inflater= (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    			row = inflater.inflate(R.layout.cell_gradient_exercise, null);
    			wrapper = new CategoryItemWrapper(row);
    			row.setTag(wrapper);
    		}
    		wrapper=(CategoryItemWrapper)row.getTag();
    		// Row 0 gets the top background, row 8 the bottom one, and every other position the
    		// middle one.
    		wrapper.populateFrom( categories.get(position) );
    		
			// Set row background.
    		if (position == 0) {
				// Top cell.
    			row.setBackgroundResource(R.drawable.category_cell_bg_top);

    		} else if (position == 8) {
				// Bottom cell.
    			row.setBackgroundResource(R.drawable.category_cell_bg_bottom);

			} else {
				// Middle cells.
    			row.setBackgroundResource(R.drawable.category_cell_bg_middle);
		}


    		return row;
    	}

    }
    
    /**
     * Used to make the Exercise table cells.
     */
    class CategoryItemWrapper {
    	private TextView title=null;
    	private ImageView icon=null;
    	private View row=null;

    	public CategoryItemWrapper(View r) {
    		row=r;
    	}

    	/**
    	 * Index 0 becomes the title, and index 2 is appended to images/category_icons/ to load the
    	 * icon bitmap from assets.
    	 */
    	public void populateFrom(String[] r) {
    		getTitle().setText(r[0]);
    		getIcon().setImageBitmap(Globals.getInstance().getBitmapFromAsset("images/category_icons/" + r[2], getIcon().getContext()));
    	}

    	TextView getTitle() {
    		// The title view is found and given the app font on first use only.
    		if (title==null) {
    			title=(TextView)row.findViewById(R.id.cell_gradient_exercise_title);
    			title.setTypeface(Globals.getInstance().getFont(title.getContext()));
    		}

    		return title;
    	}

    	ImageView getIcon() {
    		if (icon == null) {
    			icon =(ImageView)row.findViewById(R.id.cell_exercise_icon_image);
    		}
    		return icon;
    	}

    }
    /**
     * Shared by getView across all rows; it holds whichever row's wrapper was read last.
     */
    CategoryItemWrapper wrapper = null;

   

}
