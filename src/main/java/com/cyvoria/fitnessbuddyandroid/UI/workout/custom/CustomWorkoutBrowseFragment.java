/*
 * Shows the user's custom workouts in a drag-sortable list and lets them open, reorder, favorite,
 * archive, delete or create one, saving each change through a short-lived Database session.
 * onResume calls refreshData, which reloads the "Custom" workouts, builds a new WorkoutAdapter and
 * wires each row's "more" button to an option dialog. The fields workouts and adapter are replaced
 * on every refresh and are shared by all handlers, which index into workouts by list position. The
 * editing flag, toggled from the options menu, picks the Edit or Done button and decides whether
 * rows show a drag grabber. Leaving edit mode writes the dragged order back as sort_order, and
 * non-pro users are limited to two visible and creatable workouts.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mobeta.android.dslv.DragSortListView;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataObjectLabel;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomWorkoutBrowseFragment extends BaseFragment {

	public CustomWorkoutBrowseFragment(){
		super();
		// Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// called, so the add, Edit/Done and overflow buttons would not appear.
		this.setHasOptionsMenu(true);
	}
	
	/**
	 * Same list object that refreshData hands to WorkoutAdapter, so drags made through the adapter
	 * reorder it and row positions from callbacks index straight into it.
	 */
	ArrayList<DataFitnessWorkout>workouts;
	WorkoutAdapter adapter;
	DragSortListView editListView;
	TextView bottomtxt;
	View mainView;
	
	/**
	 * True while the list is being reordered; refreshData copies it into each new adapter and
	 * onCreateOptionsMenu reads it to choose Edit or Done.
	 */
	boolean editing;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		setTitle("Custom Workouts");
		mainView = inflater.inflate(R.layout.fragment_workout_custom_browse, null);
		editListView = (DragSortListView)mainView.findViewById(R.id.sortlist_workouts);
		// Drops only move items in memory; the new order reaches the database only when Done calls
		// saveOrder.
		editListView.setDropListener(onDrop);
		editListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// arg2 is the row position, which matches the index in workouts because the
				// adapter was built from that same list.
				DataFitnessWorkout wrk = workouts.get(arg2);
				// The workout's uuid is the only key passed, so the exercise screen loads that
				// workout by uuid.
				Intent i = new Intent(getParent(), CustomWorkoutExercisesActivity.class);
				i.putExtra("uuid", wrk.uuid);
				TP_Global.getInstance().LogEvent(wrk.workout_name);
				startActivity(i);

				
			}});
		
		bottomtxt = (TextView)mainView.findViewById(R.id.bottomtxt);
		// A freshly created view always starts in browse mode, with no grabbers and the Edit
		// button.
		editing = false;
		
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes workouts created or changed in
		// CustomWorkoutExercisesActivity appear on return; it needs bottomtxt and editListView,
		// which onCreateView has already set.
		refreshData();
		
	}
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            // Remove then insert moves one item; ArrayAdapter edits the list it was given, so
            // workouts changes too. Example: [A,B,C] with from 0 and to 2 becomes [B,C] and then
            // [B,C,A].
            DataFitnessWorkout item = adapter.getItem(from);
            
            adapter.remove(item);
            adapter.insert(item, to);
        }
    };
    
    /**
     * Stores each workout's current list index as its sort_order, so [B,C,A] saves B=0, C=1, A=2,
     * and marks every row dirty with a fresh updated_on; all rows go out in one submitChanges.
     */
    void saveOrder(){
    	
    	Database DB = new Database(getParent(), true);
    	for (int i = 0; i < workouts.size();i++){
    		DataFitnessWorkout log = workouts.get(i);
    		log.updated_on = Globals.getInstance().convertToUTC( new Date(), getParent());
    		log.sort_order = i;
    		log.dirty = true;
    		DB.dataFitnessWorkouts.add(log);
    		
    	}
    	DB.submitChanges();
        DB.dispose();
        
    }
    
    public void on_Shared(int position){
    	
    }
    /**
     * Toggles the favorite label of the workout at position: it loads any existing label for this
     * workout's uuid, fills it in as a new label if none exists, then either soft-deletes or
     * revives it.
     */
    public void on_Favorite(int position){
    	
    	Database DB = new Database(getParent(), true);
    	
    	DataFitnessWorkout wrk = workouts.get(position);
    	DataObjectLabel obj = new DataObjectLabel(wrk.uuid, "workout", "favorite", DB);
    	// An object_label_id below 1 means no stored label was found, so creation time, types and
    	// a fresh uuid are filled in; an existing label keeps its own.
    	if (obj.object_label_id < 1){
    		obj.created_on = Globals.getInstance().convertToUTC( new Date(), getParent());
    		obj.object_type = "workout";
    		obj.label_type = "favorite";
    		obj.uuid = Globals.getInstance().getUUID();
    	}
    	obj.object_uuid = wrk.uuid;
       
        obj.updated_on = Globals.getInstance().convertToUTC( new Date(), getParent());
        // Each toggle places the label after the current highest favorite, so a newly favorited
        // workout sorts last; for example, with a maximum of 4 it gets 5.
        obj.sort_order = obj.getMaxSortOrder("favorite", DB) + 1;
        obj.dirty = true;
        // An already favorited workout is unfavorited by stamping deleted_on; otherwise deleted_on
        // is cleared, which both adds a new label and revives a soft-deleted one.
        if (wrk.favorite == true){
        	//delete
        	obj.deleted_on = Globals.getInstance().convertToUTC( new Date(), getParent());
        }
        else{
        	//add
        	obj.deleted_on = null;
        }
        DB.dataObjectLabels.add(obj);
        DB.submitChanges();
        DB.dispose();
        // Reloading picks up the changed favorite state, which sets the Favorite or UnFavorite
        // wording the next time the option dialog opens.
        refreshData();
    	
    }

    /**
     * Asks for confirmation, then soft-deletes the workout, every exercise on it and every label
     * on its uuid by stamping updated_on and deleted_on and marking them dirty. All changes go out
     * in one submitChanges, and NO leaves everything as it was.
     */
    public void on_Deletek(int position){
    	AlertDialog.Builder builder=new AlertDialog.Builder(getParent());
        builder.setTitle("Delete Workout");
        builder.setMessage("Are you sure you want to delete this workout?");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("YES",new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){


                    Database DB = new Database(getParent(), true);
                    
                    //Delete the Workout
                    DataFitnessWorkout wrk = workouts.get(position);
                    wrk.updated_on = Globals.getInstance().convertToUTC( new Date(), getParent());
                    wrk.deleted_on = Globals.getInstance().convertToUTC( new Date(), getParent());
                    wrk.dirty = true;
                    DB.dataFitnessWorkouts.add(wrk);
                    
                    //Delete all of its exercises
                    DataFitnessWorkoutExercise favx = new DataFitnessWorkoutExercise();
                    // The exercises and labels are read through the same session that holds the
                    // pending workout change, and they are saved together with it.
                    ArrayList<DataFitnessWorkoutExercise> allfavList = favx.getWorkoutExercisesOnWorkout(wrk, DB);
                    for (int i = 0; i < allfavList.size(); i++){
                    	DataFitnessWorkoutExercise fav = allfavList.get(i);
                    	fav.updated_on = Globals.getInstance().convertToUTC( new Date(), getParent());
                    	fav.deleted_on = Globals.getInstance().convertToUTC( new Date(), getParent());
                    	fav.dirty = true;
                    	DB.dataFitnessWorkoutExercises.add(fav);
                    }
                    
                    //Delete all of its labels.
                    DataObjectLabel log = new DataObjectLabel();
                    ArrayList<DataObjectLabel> allLabels = log.getAllDataForObjectUUID(wrk.uuid, DB);
                    for (int i = 0; i < allLabels.size(); i++){
                    	DataObjectLabel lbl = allLabels.get(i);
                    	lbl.updated_on = Globals.getInstance().convertToUTC( new Date(), getParent());
                    	lbl.deleted_on = Globals.getInstance().convertToUTC( new Date(), getParent());
                    	lbl.dirty = true;
                    	DB.dataObjectLabels.add(lbl);
                    }
                    
                    DB.submitChanges();
                    DB.dispose();
                    
                    allLabels.clear();
                    allfavList.clear();
                    // Rebuilds the list from the database, so the soft-deleted workout's row is
                    // shown or hidden according to what getWorkoutByType returns.
                    refreshData();
            }
        });
        builder.setNegativeButton("NO",null);
        builder.show();
    }
    
    
    /**
     * After confirmation, adds or revives an "archive" label for the workout; unlike on_Favorite
     * it always clears deleted_on, so this path never removes the label, and the workout row
     * itself is not edited.
     */
    public void on_Archived(int position){
    	AlertDialog.Builder builder=new AlertDialog.Builder(getParent());
        builder.setTitle("Archive Workout");
        builder.setMessage("Are you sure you want to archive this workout?");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("YES",new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){

                    Database DB = new Database(getParent(), true);
                    DataFitnessWorkout wrk = workouts.get(position);
                    
                    //Put it into the archive
                    DataObjectLabel obj = new DataObjectLabel(wrk.uuid, "workout", "archive", DB);
                	if (obj.object_label_id < 1){
                		obj.created_on = Globals.getInstance().convertToUTC( new Date(), getParent());
                		obj.object_type = "workout";
                		obj.label_type = "archive";
                		obj.uuid = Globals.getInstance().getUUID();
                	}
                	obj.object_uuid = wrk.uuid;
                   
                    obj.updated_on = Globals.getInstance().convertToUTC( new Date(), getParent());
                    // The archive label sorts after the current highest archive label, the same
                    // scheme on_Favorite uses for favorites.
                    obj.sort_order = obj.getMaxSortOrder("archive", DB) + 1;
                    obj.dirty = true;
                    
                    //add
                    obj.deleted_on = null;
                    
                    DB.dataObjectLabels.add(obj);
                    
                    
                    DB.submitChanges();
                    DB.dispose();
                    refreshData();
            }
        });
        builder.setNegativeButton("NO",null);
        builder.show();
    }
	
    /**
     * Reloads the custom workouts into a new list and adapter every time, so any position captured
     * from an earlier adapter is matched against the newly loaded list.
     */
    private void refreshData(){
    	Database DB = new Database(getParent());
        
        workouts = new DataFitnessWorkout().getWorkoutByType("Custom", DB);
        adapter = new WorkoutAdapter(getParent(), workouts);
    	adapter.setEditing(editing);
    	adapter.setListerner(new IClickListener(){

			@Override
			public void on_More(int position) {
				
				// Copied into a final local so the dialog's anonymous listener can use it after
				// on_More returns.
				final int pos = position;
				
				final DataFitnessWorkout wrk = workouts.get(position);
				
				// Dialog item indexes map to actions: 0 favorite toggle, 1 archive, 2 delete, and
				// anything else (3, Cancel) just closes the dialog.
				String[] options = new String[4];
                options[0] = "Favorite Workout";
                options[1] = "Archive Workout";
                options[2] = "Delete Workout";
                options[3] = "Cancel";
                
                if (wrk.favorite){
	            	 options[0] = "UnFavorite Workout";
	            }
	            else{
	            	 options[0] = "Favorite Workout";
	            }
                
                AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                builder.setTitle("Workout Option");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                     
                      if (item == 0 ){
                    	  // Favorite and archive are pro-only features; delete is offered to every
                    	  // user.
                    	  if (Globals.getInstance().isPro(getParent()) == false){
                    		  Globals.getInstance().showProMessage(getParent());
                    	  }
                    	  else{
                    		  on_Favorite(pos);
                    	  }
                        	 
                      }
                      else if (item == 1){
                          	if (Globals.getInstance().isPro(getParent()) == false){
                        		  Globals.getInstance().showProMessage(getParent());
                        	  }
                          	else{
                          		on_Archived(pos);
                          	}
                      }
                      else if (item == 2){
                          on_Deletek(pos);
                      }
                      else{
                      dialog.dismiss();
                      }
                    }
                });
                builder.show();
				
				
			}});
		
        
        if (Globals.getInstance().isPro(getParent()) == false){
        	// Remaining free slots are 2 minus the current count, floored at 0: one workout gives
        	// "1 remaining", three give -1, which is shown as 0.
        	int rem = 2-workouts.size(); 
        	if (rem <=0){
        		rem = 0;
        	}
        	bottomtxt.setVisibility(View.VISIBLE);
        	bottomtxt.setText(String.format("In the free version of Fitness Buddy, you are allowed to create 2 custom workouts, you have %d remaining.", rem));
        }
        else{
        	bottomtxt.setVisibility(View.GONE);
        }
        // The adapter is attached only after its listener and editing flag are set, so the first
        // rows drawn already have both.
        editListView.setAdapter(adapter);
        
        
        // The workouts are already in memory, so the read session can be closed here.
        DB.dispose();
    	
    }
    
	

	/**
	 * Item ids: 0 adds a workout, 1 is Edit, 2 is Done, 3 opens the view menu. Edit and Done share
	 * a slot chosen by editing, and supportInvalidateOptionsMenu after each toggle rebuilds it.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, 0, 0, "").setIcon(R.drawable.icon_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (editing){
			menu.add(0, 2, 0, "Done").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		else{
			menu.add(0, 1, 0, "Edit").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		menu.add(0, 3, 0, "").setIcon(R.drawable.abs__ic_menu_moreoverflow_holo_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case 0:
			{
				
				// A non-pro user who already has two or more workouts gets the pro message instead
				// of the name dialog.
				if (Globals.getInstance().isPro(getParent()) == false && workouts.size() >= 2){
					Globals.getInstance().showProMessage(getParent());
					return true;
				}
				else{
					
					
	        	  AlertDialog.Builder builder=new AlertDialog.Builder(getParent());
	              builder.setTitle("New Custom Workout");
	              builder.setMessage("Enter the title of your custom workout below.");
	              builder.setIcon(android.R.drawable.ic_dialog_info);
	              final EditText input = new EditText(getParent());
	              input.setId(303);
	              builder.setView(input);
	              builder.setPositiveButton("Save",new DialogInterface.OnClickListener(){
	                      public void onClick(DialogInterface dialog, int which){
	                    
	                    	  // An empty name is rejected inside saveWorkout with an error dialog,
	                    	  // while this dialog still closes.
	                    	  saveWorkout(input.getText().toString());
	                    	  dialog.dismiss();
	                    
	                        }
	              });
	              builder.setNegativeButton("Cancel",null);
	              builder.show();
					
					
				}
				
			}
			break;
		case 1:
			//Edit
			editing = !editing ? true : false;
			// Rebuilds the menu so Edit is swapped for Done.
			getParent().supportInvalidateOptionsMenu();
			// A new adapter picks up the editing flag, so rows redraw with drag grabbers and no
			// "more" buttons.
			refreshData();
			break;
		case 2:
			//Done
			editing = !editing ? true : false;
			getParent().supportInvalidateOptionsMenu();
			// Must run before refreshData, which replaces workouts with a freshly loaded list;
			// saving afterwards would store the old order.
			saveOrder();
			refreshData();
			break;
		case 3:
		{
			
             // Opens a WorkoutLabelFragment limited to either archived or favorite workouts, and
             // Cancel closes the dialog.
             String[] options = new String[3];
             options[0] = "Archived Workouts";
             options[1] = "Favorite Workouts";
             options[2] = "Cancel";

             AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
             builder.setTitle("Workout View");
             builder.setItems(options, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int item) {
                 
                   if (item == 0){
                	   WorkoutLabelFragment frag = new WorkoutLabelFragment();
                	   frag.setObjectType("archive");
                	   getParent().Push(frag, true);
                	   
                   }
                   else if (item == 1){
                	   WorkoutLabelFragment frag = new WorkoutLabelFragment();
                	   frag.setObjectType("favorite");
                	   getParent().Push(frag, true);
                   }
                   else if (options[item].equals("Cancel")) {
                      dialog.dismiss();
                   }
                 }
             });
             builder.show();

			
		}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
      
    
    /**
     * Rejects a zero-length name (a name of only spaces still passes), then inserts a "Custom"
     * workout and opens its exercise screen in edit mode.
     */
    void saveWorkout(String workout){
    	if (workout.length() < 1){
    		AlertDialog.Builder builder=new AlertDialog.Builder(getParent());
            builder.setTitle("Error");
            builder.setMessage("Please enter a workout name.");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("OK",null);
            builder.show();
            return;
    	}
    	Database DB = new Database(getParent(),true);
        
        DataFitnessWorkout dataLogWorkout = new DataFitnessWorkout();
        // Long.parseLong throws NumberFormatException if the account id is not a decimal number,
        // and this happens before anything is saved.
        dataLogWorkout.user_id = Long.parseLong(Globals.getInstance().getAccountId());
        dataLogWorkout.created_on = Globals.getInstance().convertToUTC( new Date(), getParent());
        dataLogWorkout.uuid = Globals.getInstance().getUUID();
        dataLogWorkout.workout_name = workout;
        dataLogWorkout.workout_type = "Custom";
        dataLogWorkout.originator_uuid = "";
        // The new workout sorts after every existing one; for example, with a maximum of 3 it gets
        // 4.
        dataLogWorkout.sort_order = dataLogWorkout.getMaxSortOrder(DB)+1;
        dataLogWorkout.isCircuit = false;
        dataLogWorkout.updated_on = Globals.getInstance().convertToUTC( new Date(), getParent());
        dataLogWorkout.deleted_on = null;
        DB.dataFitnessWorkouts.add(dataLogWorkout);
        DB.submitChanges();
        DB.dispose();

        
        // The new workout appears in this list when the user returns, because onResume reloads it.
        Intent i = new Intent(getParent(), CustomWorkoutExercisesActivity.class);
        i.putExtra("uuid", dataLogWorkout.uuid);
        i.putExtra("edit", true);
        startActivity(i);
    	
    }

    /**
     * Adapter over the workouts list that limits non-pro users to two rows and switches each row
     * between a drag grabber (editing) and a "more" button (browsing).
     */
    public class WorkoutAdapter extends ArrayAdapter<DataFitnessWorkout> {
        private final Activity context;
        private final List<DataFitnessWorkout> list;
        boolean editing = false;
        int p = 0;
        IClickListener listerner;
        
        public IClickListener getListerner() {
			return listerner;
		}
		public void setListerner(IClickListener listerner) {
			this.listerner = listerner;
		}

		
        public WorkoutAdapter(Activity ctx, List<DataFitnessWorkout> objects) {
            super(ctx, R.layout.cell_gradient_workout, objects);
            this.context = ctx;
            this.list = objects;
            
        }
        
        public boolean isEditing() {
			return editing;
		}
		public void setEditing(boolean editing) {
			this.editing = editing;
		}
		@Override
        public int getCount(){
            // For non-pro users the count is capped at 2, so with 5 workouts only the first two
            // rows are drawn and can be dragged or opened.
            int result = list.size();
            
            if (Globals.getInstance().isPro(getParent()) == false){
            	  // not pro
               if (list.size() > 2){
                   result  = 2;
               }
           }
            return result;
        }
        
        public List<DataFitnessWorkout> getData(){
        	return list;
        }
        
         @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            WorkoutItemWrapper wrapper = null;
            
      			final int pos = position;
            
            // A new row gets a WorkoutItemWrapper stored as its tag, and recycled rows reuse that
            // wrapper and its cached views.
            if (row == null) {
                LayoutInflater inflater = getParent().getLayoutInflater();
                    row = inflater.inflate(R.layout.cell_gradient_workout, null);
               
                wrapper = new WorkoutItemWrapper(row);
                row.setTag(wrapper);
                
            }
            else{
                wrapper = (WorkoutItemWrapper)row.getTag();
            }
            ImageView grabber = (ImageView)row.findViewById(R.id.cell_gradient_exercise_grabber);
            
            // Edit mode shows the grabber and hides "more" so rows can only be dragged; browse
            // mode does the opposite.
            if (isEditing()){
            	grabber.setVisibility(View.VISIBLE);
            	wrapper.getMore().setVisibility(View.GONE);
                wrapper.populateFrom(list.get(position));
                
            }
            else{
            	grabber.setVisibility(View.GONE);
                wrapper.getMore().setVisibility(View.VISIBLE);
                
                wrapper.populateFrom(list.get(position));
            }
            ((ImageView)row.findViewById(R.id.cell_gradient_workout_more)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Forwards the row position to the listener set by refreshData; clicks only
					// reach the dialog after that listener is set.
					listerner.on_More(pos);
					
				}
			});
           
            return row;
        }
        
        class ViewHolder {
            protected TextView text;
        }
    }
    
    /**
     * Callback from a row's "more" button, given that row's position in the list.
     */
    public interface IClickListener{
		void on_More(int position);
	}
	
    
    /**
     * Holds one row's view and looks up its title, icon and "more" views on first use, caching
     * them for recycled rows.
     */
    class WorkoutItemWrapper {
    	private TextView title = null;
    	private ImageView icon = null;
    	private ImageView more = null;
    	
        private View row=null;

        public WorkoutItemWrapper(View rowView) {
        	
        	row=rowView;
        	
        }

    	public void populateFrom(DataFitnessWorkout workout){

    		// A name holding " (" gets that suffix moved to a second line, e.g. "Legs (Heavy)"
    		// shows as "Legs" over "(Heavy)". Only the displayed text changes; the workout object
    		// keeps its stored name.
    		String displayName = workout.workout_name;
    		if (displayName.contains("(")){
    			displayName = displayName.replace(" (", "\n(");	
    		}
    		
        	getTitle().setText(displayName);
        	
        	// Clears the icon first so a recycled row never keeps the previous workout's image
        	// when no image is found for this one.
        	getIcon().setImageBitmap(null);
        	
        	String imageUUID = workout.workout_image + ".png";
            
            // An empty workout_image turns into ".png", which is reset to an empty name before the
            // user-image lookup.
            if (imageUUID.equalsIgnoreCase(".png")){
            	
            	imageUUID = "";
            }
            
            // The bundled asset icon is tried first, then the user's own image scaled to 100x100;
            // whichever is found is drawn with corners rounded by 10, and if neither is found the
            // icon stays empty.
            Bitmap img = Globals.getInstance().getBitmapFromAsset("images/workout_icons/" + workout.workout_image, getIcon().getContext());
            if (img == null){
	            img = Globals.getInstance().getUserImageBitmapReduced(imageUUID,100,100, getIcon().getContext());
            }
	        
    		if (img != null){
    			getIcon().setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(img, 10));
    		}
        	
        }
        
        TextView getTitle(){
        	if (title == null){
        		title = (TextView)row.findViewById(R.id.cell_gradient_workout_title);
        		// The custom font is applied only once, when the title view is first looked up.
        		title.setTypeface(Globals.getInstance().getFont(title.getContext()), Typeface.NORMAL);
            }
            return(title);
        }
        public ImageView getIcon(){
            if (icon == null) {
                icon = (ImageView)row.findViewById(R.id.cell_gradient_workout_icon_image);
            }
            return icon;
        }
        
        public ImageView getMore(){
            if (more == null) {
                more = (ImageView)row.findViewById(R.id.cell_gradient_workout_more);
            }
            return more;
        }
        
    }
	
}
