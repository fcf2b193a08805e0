/*
 * Shows the ordered exercises and section headers of one workout favorite, loaded from the
 * database in refreshData, and lets the user reorder, select, delete and add entries. onCreateView
 * builds the layout once, caches it in baseLayout and moves the button bar into the navigation
 * bar. onResume then rebuilds the adapter with editing off. The Edit button toggles edit mode:
 * entering it redraws rows with grabbers and checkboxes, and leaving it writes each row's position
 * to sort_order through saveOrder before reloading. Dragging reorders only the adapter, so a new
 * order reaches the database when Done is pressed, while headers from the dialog are written
 * through the IWorkoutHeader callbacks.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.workout.custom;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.log.FitnessAddLogFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseViewFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavoriteExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;

public class WorkoutExercisesFragment extends BaseFragment {

	/**
	 * Drag-and-drop list; its adapter is replaced on every refreshData call.
	 */
	TouchListView mainMenu = null;
	Button btn_add = null;
	Button btn_edit = null;
	Button btn_header = null;
	Button btn_rename = null;

	/**
	 * Must be set through setFavorite before the fragment resumes, since refreshData reads
	 * getFavorite().uuid to load rows and the bar buttons pass it on to child fragments.
	 */
	DataFitnessFavorite favorite = null;
	/**
	 * Created anew by each refreshData; onDrop, saveOrder and onOptionsItemSelected all act on
	 * whatever list this field last received.
	 */
	FitnessExerciseAdapter adapter = null;
	
	public boolean onBackPressed() {
		super.onBackPressed();
		
		// pop the container to back to the root
		getParent().PopToRoot();
		return false;
	}
	/**
	 * Enables the options menu so onCreateOptionsMenu can add the delete entry.
	 */
	public WorkoutExercisesFragment() {
		setHasOptionsMenu(true);	
	}
	
	public DataFitnessFavorite getFavorite() {
		return favorite;
	}

	public void setFavorite(DataFitnessFavorite favorite) {
		this.favorite = favorite;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		LinearLayout base;
		// Reuse path: the cached view is detached from its old parent before being returned again,
		// because Android throws when a view that already has a parent is added to another
		// container.
		if (baseLayout != null) {

			ViewGroup parent = (ViewGroup) baseLayout.getParent();
			if (parent != null)
				parent.removeView(baseLayout);
			base = baseLayout;
		} else {
			// First build: the base class supplies a layout with a content area, and this screen's
			// layout is inflated into it.
			base = (LinearLayout) super.onCreateView(inflater, container,
					savedInstanceState);

			View view = inflater.inflate(
					R.layout.activity_fitness_workout_exercises, null);

			LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
			content.addView(view);
			setTitle("");

        	mainMenu = (TouchListView) view.findViewById(R.id.listview_exercises);
        	
        	
        	// add any buttons to the right side
    		LinearLayout bar_btn = (LinearLayout)view.findViewById(R.id.btn_bar); // get the button bar to add to the nav bar
    		// A view can have only one parent, so the bar is removed from the inflated layout
    		// before being added to the navigation bar's right side.
    		LinearLayout p = (LinearLayout)bar_btn.getParent();
    		p.removeView(bar_btn);
    		bar_btn.setVisibility(LinearLayout.VISIBLE);		
    		navigationBar.getRightItem().addView(bar_btn);

    		btn_add = (Button)bar_btn.findViewById(R.id.btn_add);
    		btn_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_add_button,0,0,0);
    		btn_add.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				
    				// Pushes the workout creator for the current favorite onto the parent
    				// container.
    				WorkoutCreatorNewFragment frag = new WorkoutCreatorNewFragment();
    				frag.setFavorite(getFavorite());
    				getParent().Push(frag, true);

    			}
    		});

    		
    		btn_rename = (Button)bar_btn.findViewById(R.id.btn_rename);
    		btn_rename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_rename_button,0,0,0);
    		btn_rename.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				
    				// The rename button pushes WorkoutAddFragment, handing it the same favorite.
    				WorkoutAddFragment frag = new WorkoutAddFragment();
    				frag.setDataLogFavorite(getFavorite());
    				getParent().Push(frag, true);

    			}
    		});

    		
    		btn_header = (Button)bar_btn.findViewById(R.id.btn_header);
    		btn_header.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_add_header_button,0,0,0);
    		btn_header.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				

    				WorkoutHeaderAddFragment newFrag = new WorkoutHeaderAddFragment();
    				// A null row puts the header dialog in save mode, so its button calls
    				// savePressed and this listener's Header_onSave.
    				newFrag.setDataFitnessFavoriteExercise(null);
    				newFrag.setFavorite(getFavorite());
    				newFrag.setWorkoutHeaderLister(new IWorkoutHeader() {
    					public void Header_onUpdate(
    							DataFitnessFavoriteExercise log) {
    						FitnessExerciseAdapter adapter = (FitnessExerciseAdapter)mainMenu.getAdapter();
    		          		 adapter.getData();
    		          		 
    		    		 	  // Header_onUpdate marks the row dirty, writes it in its own Database
    		    		 	  // session, then sets the same adapter again so the list redraws.
    		    		 	  Database DB = new Database(getParent(), true);
    		    		 	  log.dirty = true;
    		    				DB.dataFitnessFavoriteExercises.add(log);
    		    				DB.submitChanges();
    		    				DB.dispose();
    		 
    		    				
    		          		 
    		          		 mainMenu.setAdapter(adapter);
    					}
    					
    					public void Header_onSave(DataFitnessFavoriteExercise log) {
    						FitnessExerciseAdapter adapter = (FitnessExerciseAdapter)mainMenu.getAdapter();
    		          		 // Header_onSave persists the new header, then appends it to the
    		          		 // adapter's list so it appears at the end without a reload; setting
    		          		 // the adapter again makes the list redraw.
    		          		 ArrayList<DataFitnessFavoriteExercise> data = adapter.getData();
    		          		 
    		    		 	  Database DB = new Database(getParent(), true);
    		    				DB.dataFitnessFavoriteExercises.add(log);
    		    				DB.submitChanges();
    		    				DB.dispose();
    		 
    		    				data.add(log);
    		    				 
    		          		 
    		          		 mainMenu.setAdapter(adapter);
    						
    					}
    					
    					public void Header_onCancel() {
    					}

    				});	
    				
    				getParent().showDialog(newFrag);
    				
    				
    			}
    		});

    		
    		
    		
    		// The done button serves as the Edit/Done toggle, and its label is the only record of
    		// which state the screen is in.
    		btn_edit = (Button)bar_btn.findViewById(R.id.btn_done);
    		btn_edit.setText("Edit");
    		
    		
    		btn_edit.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {

    				// toggle editing; save the order of the exercises when done
    				if (btn_edit.getText().toString().equalsIgnoreCase("Edit")) {
    					btn_edit.setText("Done");
    					// Reloading with true shows grabbers and checkboxes on every row.
    					refreshData(true);
    				} else {
    					btn_edit.setText("Edit");
        				// The order must be saved before refreshData, which rereads rows from the
        				// database into a new adapter and would lose the dragged order.
        				saveOrder();
        				refreshData(false);
    				}
    				
    			}
    		});
    		
			
			
			// Cached so later onCreateView calls take the reuse path.
			baseLayout = base;
		}
		return base;
	}
	
    /**
     * Moves the dragged row in the adapter: with [A,B,C], from=0 and to=2 removes A to give [B,C],
     * then inserts at 2 to give [B,C,A]; nothing is written until saveOrder.
     */
    private TouchListView.DropListener onDrop = 
    		new TouchListView.DropListener() {
       @Override
       public void drop(int from, int to) {
           
          DataFitnessFavoriteExercise item = adapter.getItem(from);
           
          adapter.remove(item);
          adapter.insert(item, to);
       }
   };

private TouchListView.RemoveListener onRemove = 
		new TouchListView.RemoveListener() {
public void remove(int which) {

}
};

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// One entry in group 1 with id 1; onOptionsItemSelected does not check the id, so every
		// menu selection runs the delete.
		menu.add(1, 1, 1, "Delete Selected Items");
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// Soft delete: each row whose exercise is selected gets the current UTC time in updated_on
		// and deleted_on and is marked dirty, then all are written in one submitChanges; flag
		// records whether any row matched and picks the toast.
		ArrayList<DataFitnessFavoriteExercise> rows = adapter.getData();
		boolean flag = false;
 	  Database DB = new Database(getParent(), true);
 	  for (DataFitnessFavoriteExercise log : rows) {
 		  
		  	if (log.exercise.selected) {
		  		flag = true;
				log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				log.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				log.dirty = true;
				DB.dataFitnessFavoriteExercises.add(log);
		  }
		}

	  DB.submitChanges();
 	  DB.dispose();
 	  
		if (flag) {
			Toast.makeText(getParent(),"Items deleted",Toast.LENGTH_SHORT).show();
			// Reloads with editing kept on, since the checkboxes used for selecting only show in
			// edit mode.
			refreshData(true);
		} else {
			Toast.makeText(getParent(),"No items selected",Toast.LENGTH_SHORT).show();
		}
		return super.onOptionsItemSelected(item);
	}



	/**
	 * Keeps its own reference to the row list for getView, getData, saveOrder and deletion;
	 * editing decides whether rows show grabbers and checkboxes.
	 */
	class FitnessExerciseAdapter extends ArrayAdapter<DataFitnessFavoriteExercise> {
		Activity context;
		ArrayList<DataFitnessFavoriteExercise> dataExercises;
		boolean editing = false;

	    public boolean isEditing() {
			return editing;
		}

		public void setEditing(boolean editing) {
			this.editing = editing;
		}

		public FitnessExerciseAdapter(ArrayList<DataFitnessFavoriteExercise> data, Activity c) {
			
			// cell_gradient_simple_4 is only the base class default; getView inflates its own
			// layout for every row.
			super(c, R.layout.cell_gradient_simple_4, data);
			this.dataExercises = data;
			this.context = c;

		}
		
		public void setData (ArrayList<DataFitnessFavoriteExercise> data) {
			this.dataExercises = data;
		}

		public ArrayList<DataFitnessFavoriteExercise> getData () {
			return this.dataExercises;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh view is inflated on each call; convertView is not reused, so row starts null
			// and each branch builds it.
			View row = null;
			ExerciseItemWrapper wrapper = null;
			


			final DataFitnessFavoriteExercise log = dataExercises.get(position);
			
			// Header rows are matched by type "header" ignoring case, the type savePressed in
			// WorkoutHeaderAddFragment assigns.
			if (log.type.equalsIgnoreCase("header")) {
				row = WorkoutExercisesFragment.this.getParent().getLayoutInflater().inflate(R.layout.group_header_simple, null);

				TextView title = (TextView)row.findViewById(R.id.group_header_simple_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()));
				title.setText(log.h_name);
	
				
				ImageView grabber = (ImageView)row.findViewById(R.id.cell_gradient_exercise_grabber); 
				CheckBox checkBox = (CheckBox)row.findViewById(R.id.cell_gradient_exercise_checkbox); 
			    if (isEditing()) {
			    	grabber.setVisibility(View.VISIBLE);
			    	checkBox.setVisibility(View.VISIBLE);
			    } else {
			    	grabber.setVisibility(View.GONE);
			    	checkBox.setVisibility(View.GONE);
			    }
				// Selection lives on log.exercise.selected, the flag onOptionsItemSelected reads;
				// headers built by savePressed get an empty DataFitnessExercise, so this has an
				// object to use.
				checkBox.setChecked(log.exercise.selected);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				    {
						
						log.exercise.selected = isChecked;
				    }
				});

				
			} else {
				
				if (row == null) {
					LayoutInflater inflater = context.getLayoutInflater();
					row = inflater.inflate(R.layout.cell_gradient_exercise, null);
					
					wrapper = new ExerciseItemWrapper(row);
					row.setTag(wrapper);
					
				}
				
				// Editing must be set before populateFrom, because the wrapper's getters read it
				// to set visibility.
				wrapper.setEditing(isEditing());
				wrapper.populateFrom(log);
				row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			}
			
		
			
			return(row);
		}
		
		
	}

	
	/**
	 * Wraps one exercise row and finds each child view lazily on first use, caching it; the
	 * checkbox, arrow and grabber getters reapply visibility from isEditing on every call.
	 */
	class ExerciseItemWrapper {
		private TextView params = null;
		private TextView notes = null;
		private ImageView icon = null;
		private CheckBox checkBox = null;
		private View row = null;
		private DataFitnessFavoriteExercise dataLog = null;
	    private boolean isEditing = false;
	    private Button arrow = null;
	    private ImageView grabber = null;
	    
	    
	    public ExerciseItemWrapper(View r) {
			row = r;
		}

	    public boolean isEditing() {
			return isEditing;
		}

		public void setEditing(boolean isEditing) {
			this.isEditing = isEditing;
		}

		public void populateFrom(DataFitnessFavoriteExercise r) {
			
			
			this.dataLog = r;
			String lblValue = r.exercise.exercise_name;
			
			// A name containing '(' is split at it: "Squat (barbell)" gives title "Squat " and
			// description "(barbell)"; for "A (b) (c)" split returns ["A ", "b) ", "c)"], so the
			// description is "(b) " and the rest is dropped.
			if (lblValue.indexOf('(') < 0) {
				getTitle().setText(lblValue);
				getDescription().setText("");
			} else {			
				String[] split = lblValue.split("\\(");
				getTitle().setText(split[0]);
				getDescription().setText("(" + split[1]);	
			}
			
			// A category_id of -1 shows the custom_exercise_holder.jpg asset in place of the
			// exercise's own img.
			if (r.exercise.category_id != -1) getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset(r.exercise.img, getIcon().getContext()));
			else getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", getIcon().getContext()));
			
			// The arrow shows only outside edit mode and opens FitnessAddLogFragment for the
			// exercise; dataLog is read when clicked, not when bound.
			getArrow().setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					FitnessAddLogFragment frag = new FitnessAddLogFragment();
    					frag.setExercise(dataLog.exercise);
    					getParent().Push(frag, true);
    				}
    			});
	    
			// Called only for its side effect of setting the grabber's visibility.
			getGrabber();
			
			CheckBox checkBox = getCheckbox();
			checkBox.setChecked(r.exercise.selected);

		}
		
	
		
		TextView getTitle(){
			if(params==null) {
				params = (TextView)row.findViewById(R.id.cell_gradient_exercise_title); // get a pointer to the child
				params.setTypeface(Globals.getInstance().getFont(params.getContext())); 
			
			}
			return params;
		}
		
		TextView getDescription(){
			if(notes==null) {
				notes = (TextView)row.findViewById(R.id.cell_gradient_exercise_description); // get a pointer to the child
				notes.setTypeface(Globals.getInstance().getFont(notes.getContext())); 

			}
			return notes;
		}
		
		ImageView getIcon(){
			if(icon==null) {
				icon = (ImageView)row.findViewById(R.id.cell_gradient_exercise_icon_image); // get a pointer to the child
			}
			return icon;
		}
		

		
		CheckBox getCheckbox(){
			if(checkBox==null) {
				checkBox = (CheckBox)row.findViewById(R.id.cell_gradient_exercise_checkbox); // get a pointer to the child
				// Attached once per wrapper; it writes through the dataLog field, so it follows
				// whichever row populateFrom bound last.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				    {
				    	dataLog.exercise.selected = isChecked;
				    }
				});
			}

		    if (isEditing) checkBox.setVisibility(View.VISIBLE);
		    else checkBox.setVisibility(View.GONE);
			
			return checkBox;
		}
		
		Button getArrow(){
			if(arrow==null) {
				arrow = (Button)row.findViewById(R.id.cell_gradient_exercise_arrow); // get a pointer to the child
			}
			
			if (!isEditing) arrow.setVisibility(View.VISIBLE);
			else arrow.setVisibility(View.GONE);
			
			return arrow;
		}


		
		ImageView getGrabber(){
			if(grabber==null) {
				grabber = (ImageView)row.findViewById(R.id.cell_gradient_exercise_grabber); // get a pointer to the child
			}
			
			if (isEditing) grabber.setVisibility(View.VISIBLE);
			else grabber.setVisibility(View.GONE);
			
			return grabber;
		}

		
		
	}
	
	
	/**
	 * Loads every row for the favorite's uuid, builds a new adapter with the given edit mode, and
	 * rebinds the drop, remove and click listeners to the list.
	 */
	void refreshData(final boolean isEditing) {

 	  
 	  Database DB = new Database(getParent());
	    
		
 		DataFitnessFavoriteExercise fav = new DataFitnessFavoriteExercise();
		final ArrayList<DataFitnessFavoriteExercise> favList = fav.getAllFavoriteExercises(getFavorite().uuid, DB);
		DB.dispose();
		
		
		adapter = new FitnessExerciseAdapter(favList, getParent());
		
		mainMenu.setAdapter(adapter);
		adapter.setEditing(isEditing);
		mainMenu.setDropListener(onDrop);
		mainMenu.setRemoveListener(onRemove);
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				
				// Rows are looked up by position in favList from this load; in edit mode only
				// headers react, by opening the dialog in update mode, and outside it exercise
				// rows open FitnessExerciseViewFragment while headers do nothing.
				DataFitnessFavoriteExercise log = favList.get(arg2);
		
				if (adapter.isEditing()) {
					
					if (log.type.equalsIgnoreCase("header")) {
				

	    				WorkoutHeaderAddFragment newFrag = new WorkoutHeaderAddFragment();
	    				newFrag.setDataFitnessFavoriteExercise(log);
	    				newFrag.setFavorite(getFavorite());
	    				newFrag.setWorkoutHeaderLister(new IWorkoutHeader() {
	    					public void Header_onUpdate(
	    							DataFitnessFavoriteExercise log) {
	    						// The dialog has already changed h_name on this same object, so
	    						// setting the adapter again redraws the new name.
	    						FitnessExerciseAdapter adapter = (FitnessExerciseAdapter)mainMenu.getAdapter();
	    						mainMenu.setAdapter(adapter);
	    					}
	    					
	    					public void Header_onSave(
	    							DataFitnessFavoriteExercise log) {
	    						
	    					}
	    					
	    					public void Header_onCancel() {
	    			
	    					}
	    				});	
	    				
	    				getParent().showDialog(newFrag);
	    				
					}
					
				} else {
					if (log.type.equalsIgnoreCase("header")) {
						
					} else {
						FitnessExerciseViewFragment frag = new FitnessExerciseViewFragment();
						frag.setExercise(log.exercise);
		    			getParent().Push(frag, true);
					}
				}
				
			}

			
		});
		
		
		

	}
	
	/**
	 * Writes each row's list index as sort_order, so three rows get 0, 1 and 2, each stamped with
	 * the current UTC updated_on and marked dirty, in one submitChanges.
	 */
	void saveOrder() {
		
		ArrayList<DataFitnessFavoriteExercise> favList = adapter.getData();

 	  Database DB = new Database(getParent(), true);
		    
	  for (int i = 0; i < favList.size(); i++ ) {
		  DataFitnessFavoriteExercise log = favList.get(i);
			log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			log.sort_order = i;
			log.dirty = true;
			DB.dataFitnessFavoriteExercises.add(log);
	  }
	  DB.submitChanges();
		DB.dispose();
		
	}


	@Override
	public void onResume() {
		super.onResume();
		
		// The tab bar is shown again on resume, and the list is reloaded with editing off.
		getParent().getTabHost().getTabWidget().setVisibility(View.VISIBLE);
		
		refreshData(false);
		

	}
	
	


}
