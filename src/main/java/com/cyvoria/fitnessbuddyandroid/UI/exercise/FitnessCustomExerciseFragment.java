/*
 * A form for creating or editing a user-defined exercise, and for deleting it. The caller sets the
 * editing flag, and the record through setDataLog for edits or deletes, before the view and menu
 * are built, since both read the flag. In create mode the form loads all parameters into a
 * one-group checklist, and each row's checkbox writes straight into that parameter's selected
 * flag. savePressed then joins the selected ids into a new record. In edit mode only the name and
 * description change. Every save or delete is queued on a Database, stamped with UTC times and
 * submitted, and then the fragment pops itself.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataObjectLabel;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Date;

public class FitnessCustomExerciseFragment extends BaseFragment {
	
    /**
     * Every parameter from getAllParams, used both as the adapter's rows and as the selection
     * state; stays null in edit mode, where no list is built.
     */
    private ArrayList<DataParamDetail> children;
	/**
	 * Chooses edit or create behaviour for the view, the menu and savePressed; read when those
	 * run, so it must be set first.
	 */
	boolean editing;
    
	public FitnessCustomExerciseFragment() {
		super();
        this.setHasOptionsMenu(true);
	}
	
	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}
	
	EditText txt_exercise_name=null;	
	EditText txt_notes=null;
	ExpandableListView mainMenu=null;

	/**
	 * The record being edited or deleted; in create mode it may start null, and savePressed then
	 * creates it.
	 */
	DataFitnessCustomExercises dataLog=null;
	
	public DataFitnessCustomExercises getDataLog() {
		return dataLog;
	}
	public void setDataLog(DataFitnessCustomExercises dataLog) {
		this.dataLog = dataLog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_fitness_custom_exercise, null);
		this.setTitle("Custom Exercise");
		this.showBack();
		TextView lbl_exercise_name=(TextView)view.findViewById(R.id.lbl_exercise_name);
		lbl_exercise_name.setTypeface(Globals.getInstance().getFontBold(lbl_exercise_name.getContext()));

		TextView lbl_notes=(TextView)view.findViewById(R.id.lbl_notes);
		lbl_notes.setTypeface(Globals.getInstance().getFontBold(lbl_notes.getContext()));
		

		TextView lbl_params=(TextView)view.findViewById(R.id.lbl_params);
		lbl_params.setTypeface(Globals.getInstance().getFontBold(lbl_params.getContext()));
		
		txt_exercise_name=(EditText)view.findViewById(R.id.txt_exercise_name);
		txt_notes=(EditText)view.findViewById(R.id.txt_notes);
		
		// Edit mode hides the parameters label and builds no list, so an existing exercise's
		// parameters cannot be changed here.
		if(editing){
			if(dataLog!=null){
				txt_exercise_name.setText(dataLog.exercise_name);
				txt_notes.setText(dataLog.exercise_desc);
			}
			lbl_params.setVisibility(View.GONE);
		}else{
			mainMenu = (ExpandableListView)view.findViewById(R.id.listview_params);
	    	
	    	Database DB = new Database(getParent());
	    	DataParamDetail pd = new DataParamDetail();
	    	// The database is disposed right after loading; the list then works only on the
	    	// returned objects.
	    	children = pd.getAllParams(DB);
	    	DB.dispose();

	        ParamsAdapter adapter = new ParamsAdapter();
	        mainMenu.setAdapter(adapter);
			
	        // The adapter has a single group, so expanding group 0 shows every parameter at once.
	        mainMenu.expandGroup(0);
		}
       	
		return view;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
		// Save (id 2) or Update (id 3) is added before the base class items and the trash item (id
		// 1) after them; onOptionsItemSelected sends both 2 and 3 to savePressed.
		if(!editing){
        menu.add(Menu.NONE,2,Menu.NONE,"Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }else{
        	menu.add(Menu.NONE,3,Menu.NONE,"Update").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        	
        }
        super.onCreateOptionsMenu(menu, inflater);

        menu.add(Menu.NONE,1,Menu.NONE,"").setIcon(R.drawable.trashcan).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) 
        {
            case android.R.id.home:
            {
            	return false;
            }
            case 1:
      
            {
            	// Deletion is confirmed first; NO only closes the dialog.
            	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                
                builder.setTitle("Fitness Buddy");
                builder.setMessage("Are you sure you want to delete this exercise ?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Database DB = new Database(getParent(), true);
						
						// Deletion is soft: the record keeps its data, gets deleted_on, updated_on
						// and dirty set, and is queued through the same add call used for saving.
						// With no record loaded nothing is written, but the fragment still pops.
						if(dataLog != null){
			            	
							dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			            	dataLog.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
							dataLog.dirty = true;
							DB.dataFitnessCustomExercises.add(dataLog);
									
									// also mark every label attached to this exercise as deleted
									DataObjectLabel log = new DataObjectLabel();
									// Labels are found by the exercise uuid and each gets the same
									// soft-delete stamps, so the single submitChanges below writes
									// the exercise and its labels together.
									ArrayList<DataObjectLabel> allLabels = log.getAllDataForObjectUUID(dataLog.uuid, DB);
									for (int i = 0; i < allLabels.size(); i++) {
					    				DataObjectLabel fav = allLabels.get(i);
					    				fav.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
					    				fav.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
					    				fav.dirty = true;
					    				DB.dataObjectLabels.add(fav);
					    			}
									DB.submitChanges();
							
			            	
			            }
						DB.dispose();
						getParent().Pop();
					}
				});
                builder.setNegativeButton("NO", null);
                builder.show();
                
            	break;
            }
            case 2:
            {
            	savePressed();
            	break;
            }
            case 3:
            {
            	savePressed();
            	break;
            }
           
            default:
            {
            	break;
            }
        }
        
        // Every case except home returns the base class result, including the save and delete
        // items.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Checks run in order: name, then description, then in create mode at least one parameter. The
     * first failure shows an error dialog and nothing is written.
     */
    void savePressed(){
    	Database DB = new Database(this.getParent(), true);
    	if(txt_exercise_name.getText().toString().length() < 1){
    		DB.dispose();
    		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
            builder.setTitle("Error");
            builder.setMessage("Please enter an exercise name.");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("OK", null);
            builder.show();		
    	}else if(txt_notes.getText().toString().length() < 1){
    		DB.dispose();
    		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
            builder.setTitle("Error");
            builder.setMessage("Please enter an exercise description.");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("OK", null);
            builder.show();    		
    	}else{
    		if(!editing){
	    		// Selected parameter ids are joined with a pipe in list order; e.g. selected ids 4
	    		// and 9 give "4|9", and a single id gives just that id.
	    		String selParams="";
	    		boolean param_selected=false;
	    		for(DataParamDetail pd : children){
	    			if(pd.selected){
	    				if(selParams.length() >0 ){
	    					selParams += "|" +pd.param_id.toString();
	    				}else{
	    					selParams = pd.param_id.toString();
	    				}
	    				param_selected=true;
	    			}
	    		}
	    		
	    		if(!param_selected){
	    			DB.dispose();
		    		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		            builder.setTitle("Error");
		            builder.setMessage("Please select an exercise parameter.");
		            builder.setIcon(android.R.drawable.ic_dialog_alert);
		            builder.setPositiveButton("OK", null);
		            builder.show();		
	    		}else{
			    	// A new record gets its owner from the account id parsed as a long, a fresh
			    	// uuid and a creation time; a record passed in through setDataLog keeps its
			    	// own.
			    	if(dataLog==null){
			    		dataLog = new DataFitnessCustomExercises();
			    		dataLog.user_id = Long.parseLong(Globals.getInstance().getAccountId());
		            	dataLog.uuid = Globals.getInstance().getUUID();
		            	dataLog.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			    	}
			    	dataLog.img="";
	            	dataLog.exercise_name = txt_exercise_name.getText().toString();
	            	dataLog.exercise_desc = txt_notes.getText().toString();
	            	// params is written only in create mode; the edit branch leaves it as loaded.
	            	dataLog.params = selParams;
	            	dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
	            	// Clearing deleted_on means saving a record that had been soft-deleted also
	            	// restores it.
	            	dataLog.deleted_on=null;
	            	DB.dataFitnessCustomExercises.add(dataLog);
	            	DB.submitChanges();
	            	DB.dispose();
	            	Toast.makeText(getParent(), "Exercise added successfully.", Toast.LENGTH_SHORT).show();
	            	getParent().Pop();
	    		}
    		}else{
	            	// Edit mode relies on dataLog having been set; it changes only name,
	            	// description and times and marks the record dirty.
	            	dataLog.exercise_name = txt_exercise_name.getText().toString();
	            	dataLog.exercise_desc = txt_notes.getText().toString();
	            	dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
	            	dataLog.deleted_on=null;
	            	dataLog.dirty=true;
	            	DB.dataFitnessCustomExercises.add(dataLog);
	            	DB.submitChanges();
	            	DB.dispose();
	            	Toast.makeText(getParent(), "Exercise updated successfully.", Toast.LENGTH_SHORT).show();
	            	getParent().Pop();
    		}
    	}
    
    }
    
		/**
		 * View holder kept in each row's tag so recycled rows reuse their looked-up views; dataLog
		 * is the parameter the row currently shows.
		 */
		class MoreItemWrapper {

			private TextView title = null;
			private CheckBox checkBox = null;
			private View row = null;
			DataParamDetail dataLog=null;
			
			public MoreItemWrapper(View itemRow) {
				
				row = itemRow;
			}

			public void populateFrom(DataParamDetail r) {
				// dataLog is set before setChecked, so a change event fired by setChecked writes
				// the parameter's own value back to it, not to the row's previous parameter.
				dataLog=r;
				getTitle().setText(r.param_name);
				getCheckbox().setChecked(r.selected);
			}
			

			/**
			 * Looked up and given the bold font once per row view, then cached.
			 */
			TextView getTitle() {
				if (title == null) {
					title = (TextView) row.findViewById(R.id.cell_gradient_simple_title);
		
					title.setTypeface(Globals.getInstance().getFontBold(title.getContext()));
				}
		
				return title;
			}	
						
			CheckBox getCheckbox() {
				if (checkBox == null) {
					checkBox = (CheckBox) row.findViewById(R.id.cell_gradient_exercise_checkbox);
					// One listener per row view that always writes to the wrapper's current
					// dataLog, so when the row is recycled it updates the new parameter.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							dataLog.selected=isChecked;
							
						}
					});
				}
				checkBox.setVisibility(View.VISIBLE);
		
				return checkBox;
			}
			
		}   // End of embedded class
    
/**
 * Presents children as the only children of one fixed group; the child methods ignore
 * groupPosition.
 */
class ParamsAdapter extends BaseExpandableListAdapter {
		
		private String[] groups = { "Exercise Parameters" };

		public Object getChild(int groupPosition, int childPosition) {
			return children.get(childPosition);
		}
		
		public long getChildId(int groupPosition, int childPosition) {
			// The child's position doubles as its id.
			return childPosition;
		}
		
		public int getChildrenCount(int groupPosition) {
			return children.size();
		}
		
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}
		
		public int getGroupCount() {
			return groups.length;
		}
		
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		/**
		 * Builds a new header view on every call, never reusing convertView; its height comes from
		 * convertToPixels(1, ...).
		 */
		public TextView getGenericView() {

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					Globals.getInstance().convertToPixels(1, FitnessCustomExerciseFragment.this.getParent()));

			TextView textView = new TextView(FitnessCustomExerciseFragment.this.getParent());
			textView.setLayoutParams(lp);
			textView.setTypeface(Globals.getInstance().getFont(textView.getContext()));
			textView.setTextSize(17);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(0, 0, 0, 0);
			
			return textView;
		}
		
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			TextView textView = getGenericView();
			
			textView.setText(getGroup(groupPosition).toString());
			
			return textView;

		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
		
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View row = convertView;
			MoreItemWrapper wrapper = null;
			
			// A row is inflated only when there is none to recycle; a recycled row already carries
			// its wrapper in its tag.
			if (row == null) {
				LayoutInflater inflater = FitnessCustomExerciseFragment.this.getParent().getLayoutInflater();
				
				row = inflater.inflate(R.layout.cell_gradient_simple_2, null);
				wrapper = new MoreItemWrapper(row);
				row.setTag(wrapper);
			}
			else {
				wrapper = (MoreItemWrapper) row.getTag();
			}
	        
			wrapper.populateFrom(children.get(childPosition));
			
            // The background is chosen by position: a lone row gets the single background, and
            // with three rows row 0 gets top, row 1 middle and row 2 bottom.
            if (childPosition == 0 && isLastChild)
            	row.setBackgroundResource(R.drawable.category_cell_bg_single);
            else if (childPosition == 0)
            	row.setBackgroundResource(R.drawable.category_cell_bg_top);
            else if (isLastChild)
            	row.setBackgroundResource(R.drawable.category_cell_bg_bottom);
            else
            	row.setBackgroundResource(R.drawable.category_cell_bg_middle);

			return row;
		}
	}

}
