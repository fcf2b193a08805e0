/*
 * Lists the user's custom exercises in an expandable list built by FitnessExerciseListAdapter,
 * with the equipment filter bar hidden. The editing flag decides what a tap does: it either opens
 * ExerciseViewActivity to view the exercise or pushes FitnessCustomExerciseFragment to edit it.
 * The Edit and Done menu items toggle that flag and rebuild the menu. The add item pushes an empty
 * editor. RefreshData reloads the list from the database and rebuilds the adapter each time it is
 * called.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

public class FragmentCustomExerciseBrowse extends BaseFragment {
		
	public String navTitle;
	View mainView;
	public ArrayList<DataFitnessExercise> filteredListContent;	
	public ArrayList<DataFitnessCustomExercises> listContent;
	

	
	ExpandableListView mainMenu;

	HorizontalScrollView hsv;

	FitnessExerciseListAdapter adapter;

	/**
	 * Read by both click listeners and by onCreateOptionsMenu; menu items 2 and 3 flip it.
	 */
	boolean editing = false;
	
	String categoryName = "";
	Integer categoryId = 1;
	
	
	
	public FragmentCustomExerciseBrowse() {
		setHasOptionsMenu(true);
	}
	
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		
		// The title is read only here, so setCategoryName has to be called before the view is
		// created to have any effect on it.
		setTitle(categoryName);
		mainView = inflater.inflate(R.layout.fragment_exercise_browse, null);
		
		mainView.findViewById(R.id.layout_equipments).setVisibility(View.GONE);

		hsv = (HorizontalScrollView) mainView.findViewById(R.id.hsv);	
    	
		showBack();
		
		mainMenu = (ExpandableListView) mainView.findViewById(R.id.listview_exercises_fitnessbrowse);
		
		mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        
              	// Each group is a map. Letter headers carry an "index" key, and exercise groups
              	// carry their exercises as a list under "value".
              	ArrayList<Map<String, Object>> groupData = adapter.getData();
              	
              	Map<String,Object> groupMap = groupData.get(groupPosition);
              	// Groups that have an "index" key are letter headers and consume the click; the
              	// others keep their exercises under "value".
              	boolean bHasChild = groupMap.containsKey("index");
              	if(!bHasChild) {
              		ArrayList<DataFitnessExercise> s = (ArrayList<DataFitnessExercise>) groupMap.get("value");
              		// A group with a single exercise opens it directly instead of expanding
              		if(s.size() <2) {
              			bHasChild = false;
              			if(!editing) {
              			                    
	                    	Intent i = new Intent(getParent(), ExerciseViewActivity.class);
	                        i.putExtra("uuid", ""+s.get(0).uuid);
	                        i.putExtra("hidecontrols", false);
	                        i.putExtra("custom",true);
	                        startActivity(i);

	                    } else {
	                    	// A database is opened only to load the custom exercise by uuid for
	                    	// the editor, then disposed once the fragment is pushed.
	                    	Database DB = new Database(getParent());
	                    	FitnessCustomExerciseFragment frag = new FitnessCustomExerciseFragment();
	            			frag.setEditing(editing);
	            			frag.setDataLog(new DataFitnessCustomExercises(s.get(0).uuid, DB));
	            			getParent().Push(frag, true);
	            			DB.dispose();
	                    }
                    
              		}
              		
              	}
              	
              	
              	
                // Returning true consumes the click, so letter headers never expand. Returning
                // false leaves the click to the list's default expand and collapse handling.
                return bHasChild;
            }
        });
		mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        
				ArrayList<Map<String, Object>> groupData = adapter.getData();
              	
              	Map<String,Object> groupMap = groupData.get(groupPosition);
              	// childPosition indexes this group's "value" list, so child 2 of a group opens the
              	// third exercise in it.
              	ArrayList<DataFitnessExercise> s = (ArrayList<DataFitnessExercise>) groupMap.get("value");
              	if(!editing) {
                                           
	                Intent i = new Intent(getParent(), ExerciseViewActivity.class);
	                i.putExtra("uuid", ""+s.get(childPosition).uuid);
	                i.putExtra("hidecontrols", false);
	                i.putExtra("custom",true);
	                startActivity(i);	                
		        }  else {
		        	Database DB = new Database(getParent());
		        	FitnessCustomExerciseFragment frag = new FitnessCustomExerciseFragment();
					frag.setEditing(editing);
					frag.setDataLog(new DataFitnessCustomExercises(s.get(childPosition).uuid, DB));
					getParent().Push(frag, true);
					DB.dispose();
		        }
              	
                           
              // The tap is already handled above, yet the method still returns false.
              return false; 
            }
        });
		
		RefreshData();
        
		return mainView;
		
	}
	
	public void RefreshData()
	{
		Database DB = new Database(getParent());
		
		DataFitnessSearchExercises exerciseDB = new DataFitnessSearchExercises();
    	DataFitnessCustomExercises customExerciseDB = new DataFitnessCustomExercises();
    	listContent = customExerciseDB.getCustomExercises(DB);
    	DB.dispose();
		// The copy compiles because the ArrayList copy constructor takes a collection of any
		// subtype, so DataFitnessCustomExercises must extend DataFitnessExercise.
		filteredListContent = new ArrayList<DataFitnessExercise>(listContent);
    
		adapter= new FitnessExerciseListAdapter(filteredListContent, getParent(),true);

        mainMenu.setFastScrollEnabled(true);
        mainMenu.setAdapter(adapter);
        // Text filtering is switched on for the expandable list.
        mainMenu.setTextFilterEnabled(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item 1 shows only the add icon, since its title is empty.
		menu.add(Menu.NONE, 1, Menu.NONE, "").setIcon(R.drawable.icon_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Only one of Edit (2) or Done (3) is added, chosen by editing. invalidateOptionsMenu
		// after a toggle rebuilds the menu, which swaps the item shown.
		if(!editing)
			menu.add(Menu.NONE, 2, Menu.NONE, "Edit").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		else menu.add(Menu.NONE, 3, Menu.NONE, "Done").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;
		switch (item.getItemId()) {
		
		case 1: {
			FitnessCustomExerciseFragment frag = new FitnessCustomExerciseFragment();
			frag.setEditing(false);
			getParent().Push(frag, true);
			break;
		}
		case 3: {
			
			// Cases 2 and 3 both flip the flag, but only the item matching the current state is
			// shown. Edit therefore turns editing on and Done turns it off.
			editing = !editing;
			getParent().invalidateOptionsMenu();
			
			
			break;
		}
		case 2: {
			
			editing = !editing;
			getParent().invalidateOptionsMenu();
			
			
			break;
		}
		
		// Respond to the action bar's Up/Home button
		case android.R.id.home:

			// Home returns false without asking the superclass. Every other item, handled or not,
			// falls through to the superclass result below.
			return toReturn;
		default:
			break;
		}
		toReturn = super.onOptionsItemSelected(item);
		return toReturn;
	}	
	
}
