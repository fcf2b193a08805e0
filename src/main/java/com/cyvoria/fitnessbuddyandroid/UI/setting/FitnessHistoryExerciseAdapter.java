/*
 * Feeds an expandable list of logged exercise sets. Each group is a map whose "key" is the header
 * title, "category" the optional subtitle and "value" the list of DataLogFitnessTracker rows shown
 * as children. Group headers appear only when showGroup is on; otherwise each group gets an empty
 * view. Each child row is filled by an ExerciseItemWrapper kept in the row's tag, which writes a
 * "Set N:" title from the exercise's parameters in the user's chosen units, the log notes, a
 * checkbox bound to the log's selected flag and, while editing, a delete button. Pressing delete
 * passes the child and group positions to the ILogDelete listener, which must be set before then.
 */
package com.cyvoria.fitnessbuddyandroid.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Map;

public class FitnessHistoryExerciseAdapter extends BaseExpandableListAdapter
{
	
	
	
	
	/**
	 * Each map needs "key" and "value" entries, and also "category" when showCategory is set.
	 */
	ArrayList<Map<String,Object>> dataExercises = null;
	Activity context = null;
	boolean showCategory     = false;
	boolean showGroup        = false;
	/**
	 * Read by getChildView on every bind, so a change affects rows as they are next drawn.
	 */
	boolean editing          = false;	
	ILogDelete deleteListener;
	
	public ILogDelete getDeleteListener() {
		return deleteListener;
	}
	
	public void setDeleteListener(ILogDelete deleteListener) {
		this.deleteListener = deleteListener;
	}

	public boolean isShowCategory() {
		return showCategory;
	}
	public void setShowCategory(boolean showCategory) {
		this.showCategory = showCategory;
	}
	
	public boolean isShowGroup() {
		return showGroup;
	}
	public void setShowGroup(boolean showGroup) {
		this.showGroup = showGroup;
	}
	
	public boolean isEditing() {
		return editing;
	}
	public void setEditing(boolean editing) {
		this.editing = editing;
	}
	 
	
	public FitnessHistoryExerciseAdapter(ArrayList<Map<String, Object>> data, Activity c) {
		
		dataExercises=data;
		context=c;
		
	}
	
	public void setData(ArrayList<Map<String, Object>> data)
	{
		 this.dataExercises = data;
	}
	
	public ArrayList<Map<String, Object>> getData()
	{
		return this.dataExercises;
	}
	

	/**
	 * Receives the child position first and the group position second, as parsed from the delete
	 * button's tag.
	 */
	public interface ILogDelete
	{
		public void onDelete(int childPosition,int groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		// The "value" entry must be an ArrayList, or this cast fails.
		ArrayList<DataLogFitnessTracker>rows=(ArrayList<DataLogFitnessTracker>)dataExercises.get(groupPosition).get("value");
		return rows.get(childPosition);
	}

	/**
	 * Ids are plain positions, which matches hasStableIds reporting false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<DataLogFitnessTracker>rows=(ArrayList<DataLogFitnessTracker>)dataExercises.get(groupPosition).get("value");
		return rows.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataExercises.get(groupPosition);
	}
	

	@Override
	public int getGroupCount() {
		return dataExercises.size();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	
	
	
	
	  @Override
	  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	  {

		  View row=convertView;

		  // hidden groups get an empty placeholder view
		  if(!showGroup)
		  {
			  row = new View(context);
		  }
	      else
	      {
			  // A recycled view that lacks the title, such as an empty placeholder from hidden
			  // mode, is replaced by a freshly inflated header.
			  if(row==null || row.findViewById(R.id.group_header_simple_title)==null)
			  {
			      LayoutInflater inflater=context.getLayoutInflater();
			      row = inflater.inflate(R.layout.group_header_history, null);
			  }
			  
			  Map<String,Object>  data  = dataExercises.get(groupPosition);
			  String key = (String)data.get("key");
			  TextView groupTitle = (TextView)row.findViewById(R.id.group_header_simple_title);
			  groupTitle.setTypeface(Globals.getInstance().getFont(groupTitle.getContext()));
			  groupTitle.setText(key);
			  
			  // With showCategory off, the description view is not touched.
			  if(this.showCategory)
			  {
				  String cat = (String)data.get("category");
				  TextView groupDescription = (TextView)row.findViewById(R.id.group_header_simple_description);
				  groupDescription.setTypeface(Globals.getInstance().getFont(groupDescription.getContext()));
				  groupDescription.setText(cat);
			  }
	      }
		  return (row);
	  }
	  
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
    	return true;
    }
    @Override
    public boolean hasStableIds() {
    	return false;
    }
	
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
    		View convertView, ViewGroup parent) {
       
    	View                 row     = convertView;        
    	ExerciseItemWrapper  wrapper = null;
      
		// Rows are inflated once and then reused; the wrapper stored in the tag caches the child
		// views and their listeners.
		if(row==null){
			LayoutInflater inflater=context.getLayoutInflater();
			row=inflater.inflate(R.layout.cell_gradient_log_exercise, null);
		     wrapper = new ExerciseItemWrapper(row);
			row.setTag(wrapper);
		}
		else
		{
			 wrapper = (ExerciseItemWrapper)row.getTag();
		}
		
		ArrayList<DataLogFitnessTracker>rows=(ArrayList<DataLogFitnessTracker>)dataExercises.get(groupPosition).get("value");
		
		// Editing is copied before populateFrom because getDelete, called there, reads it to show
		// or hide the delete button.
		wrapper.setEditing(this.isEditing());
		wrapper.populateFrom(rows.get(childPosition),context,rows,childPosition,groupPosition);
		  
      return(row);
    }

    /**
     * Holds one row's views, found lazily, and the log currently shown, so listeners attached once
     * act on whichever log the row displays now.
     */
    class ExerciseItemWrapper
    {
        private TextView         params          = null;
        private TextView         notes           = null;
        private ImageView        icon            = null;
        private CheckBox         checkBox        = null;
        private Button           btnDelete       = null;
        private View             row             = null;
        private DataLogFitnessTracker  dataLog        = null;
        private boolean          isEditing       = false;

        public ExerciseItemWrapper(View view)
        {
            row = view;
        }
        
        public boolean isEditing() {
			return isEditing;
		}
		public void setEditing(boolean isEditing) {
			this.isEditing = isEditing;
		}

		/**
		 * Builds the title by appending each parameter's text followed by " X ", then trims the
		 * tail; i is the child index, used both for the set number and for the delete tag.
		 */
		public void populateFrom(DataLogFitnessTracker log, 
        		Context c,ArrayList<DataLogFitnessTracker> rows,
        		Integer i,
        		int groupPos
        		) 
        {
            // Assigned before setChecked below, so the checked-change listener fired by setChecked
            // writes into this log, not the row's previous one.
            dataLog                  = log;
            String                    value  = "";
            ArrayList<DataParamDetail> paramDetail = log.exercise.param_Details;
            getCheckbox().setChecked(log.selected==true?   true:false );
            // tag carries "child-group" so the delete handler knows which row to remove
            getDelete().setTag(i+"-"+groupPos);
            
            for(int j=0;j< paramDetail.size();j++)
            {
            	DataParamDetail  pDetail =  paramDetail.get(j);
            	
            	
            	// Weight is shown in lbs via kgs_lbs when that unit is chosen, otherwise as stored
            	// with kgs; a negative value shows "- unit" and others one decimal, e.g. 72
            	// becomes "72.0 kgs".
            	if(pDetail.param_name.equalsIgnoreCase("weight"))
            	{
            		float pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
            		 
        		    String unit =  "";
            		if(Globals.getInstance().getWeightUnits(c).equalsIgnoreCase("lbs"))
            		{
            			unit  = "lbs";
            			pvalue= Globals.getInstance().kgs_lbs(Globals.getInstance().tryParseFloat(pDetail.param_value));
            		}
            		else
            		{
            			unit  = "kgs";
            			pvalue= Globals.getInstance().tryParseFloat(pDetail.param_value);
            		}
            		
            		if(pvalue< 0 )
            		{
            			value +=  "- "+unit;
            		}
            		else
            		{
            			value +=   String.format("%.1f",pvalue) +" "+unit;
            		}
             	}
            	else if(pDetail.param_name.equalsIgnoreCase("duration"))
            	{
            		
            		// The stored value is multiplied by 60 into seconds: 90.5 gives 5430 seconds,
            		// shown as 01:30:30; zero or less leaves the text empty.
            		int secs =  Math.round(Globals.getInstance().tryParseFloat(pDetail.param_value) * 60);
            		String dur = "";
            		if(secs <= 0 )
            		{
            		
            		}
            		else
            		{
            			int hour = (int)Math.floor((secs/3600)); 
      				    int min  = (secs/60) %60;
      				    int s    = secs %60;
      				    dur  = String.format("%02d:%02d:%02d",hour,min ,s );
      				  
            		}
            		
            		// Only a negative duration shows "- "; zero adds nothing before the separator.
            		if( secs < 0)
            		{
            			value += "- ";
            		}
            		else
            		{
            			value +=  dur ;
            		}

	            }
            	else if(pDetail.param_name.equalsIgnoreCase("distance"))
            	{
            		// Distance follows the weight pattern, using miles via kms_miles or kms.
            		float pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
            		 
        		    String unit =  "";
            		if(Globals.getInstance().getDistanceUnits(c).equalsIgnoreCase("miles"))
            		{
            			unit  = "miles";
            			pvalue= Globals.getInstance().kms_miles(Globals.getInstance().tryParseFloat(pDetail.param_value));
            		}
            		else
            		{
            			unit  = "kms";
            			pvalue= Globals.getInstance().tryParseFloat(pDetail.param_value);
            		}
            		
            		if(pvalue < 0)
            		{
            			value +=  "- "+unit;
            		}
            		else
            		{
            			value +=    String.format("%.1f",pvalue)+" "+unit;
            		}
            	}
            	else if(pDetail.param_name.equalsIgnoreCase("elevation"))
            	{
            		// Elevation follows the same pattern, using yards via meter_yards or meter.
            		float pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
            		 
        		    String unit =  "";
            		if(Globals.getInstance().getElevationUnits(c).equalsIgnoreCase("yards"))
            		{
            			unit  = "yards";
            			pvalue= Globals.getInstance().meter_yards(Globals.getInstance().tryParseFloat(pDetail.param_value));
            		}
            		else
            		{
            			unit  = "meter";
            			pvalue= Globals.getInstance().tryParseFloat(pDetail.param_value);
            		}
            		if(pvalue< 0 )
            		{
            			value +=  "- "+unit;
            		}
            		else
            		{
            			value +=    String.format("%.1f",pvalue)+" "+unit;
            		}
            	}
            	else if(pDetail.param_name.equalsIgnoreCase("speed"))
            	{
            		// Speed follows the same pattern, using mi/hr via kmhr_mihr or km/hr.
            		float pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
            		 
        		    String unit =  "";
            		if(Globals.getInstance().getSpeedUnits(c).equalsIgnoreCase("mi/hr"))
            		{
            			unit  = "mi/hr";
            			pvalue= Globals.getInstance().kmhr_mihr(Globals.getInstance().tryParseFloat(pDetail.param_value));
            		}
            		else
            		{
            			unit  = "km/hr";
            			pvalue= Globals.getInstance().tryParseFloat(pDetail.param_value);
            		}
            		 if(pvalue< 0 )
            		 {
            			 value +=  "- "+unit;
            		 }
            		 else
            		 {
            			 value +=  String.format("%.1f",pvalue)+" "+unit;
            		 }
            		
            	}
            	else
            	{
            		// Any other parameter is parsed only to test its sign; a non-negative one
            		// shows its original text and name, e.g. "12 reps".
            		float pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
            		if(pvalue< 0 )
            		{
            			value +=  "- "+pDetail.param_name;
        		    }
            		else
            		{
            			value +=   pDetail.param_value+" "+ pDetail.param_name;
            		}
            		 	
            	}
            	
            	value += " X ";
            }
            
            // Removes the last two characters of the final separator, e.g. "72.0 kgs X 12 reps X "
            // ends as "72.0 kgs X 12 reps "; an empty value is left alone.
            if(value.length()>=2)
            {
            	value = value.substring(0,value.length()-2);
            }
            // Sets count down from the top: with 3 rows, child 0 is "Set 3" and child 2 is "Set
            // 1".
            getTitle().setText(String.format("Set %d: ",   rows.size() -i)  +value);
            getDescription().setText(log.notes);

        }

        /**
         * Looked up and given the app font only on first use; later calls return the cached view.
         */
        TextView getTitle()
        {
            if (params == null)
            {
                params = (TextView) row.findViewById(R.id.cell_gradient_exercise_title);
                params.setTypeface(Globals.getInstance().getFont(params.getContext()));
            }
            return (params);
        }
        
        TextView getDescription()
        {
            if (notes == null)
            {
                notes = (TextView) row.findViewById(R.id.cell_gradient_exercise_description);
                notes.setTypeface(Globals.getInstance().getFont(notes.getContext()));
            }

            return (notes);
        }
        
        /**
         * The click listener is attached once, but visibility is refreshed on every call from the
         * wrapper's editing flag.
         */
        Button getDelete()
        {
            if (btnDelete == null)
            {
            	btnDelete = (Button) row.findViewById(R.id.cell_gradient_exercise_delete);
            	btnDelete.setOnClickListener(new View.OnClickListener() 
            	{
					

					@Override
					public void onClick(View v) 
					{
						// The tag "child-group", e.g. "2-0", splits into child 2 and group 0 for
						// the listener.
						String tag = v.getTag().toString();
						String [] parts = tag.split("-");
						deleteListener.onDelete(Integer.parseInt(parts[0]),Integer.parseInt(parts[1]));
						
					}
				});
            }
            if(isEditing)
            {
            	btnDelete.setVisibility(View.VISIBLE);
            }
            else
            {
            	btnDelete.setVisibility(View.GONE);
            }
            return (btnDelete);
        }
        
        /**
         * The listener updates dataLog, which populateFrom reassigns on each bind.
         */
        CheckBox getCheckbox()
        {
            if (checkBox == null)
            {
            	checkBox = (CheckBox) row.findViewById(R.id.cell_gradient_exercise_checkbox);
            	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						dataLog.selected  = isChecked;
						
						
					}
				});
            }
            return (checkBox);
        }
    }
    
    /**
     * No filtering is provided; callers receive null.
     */
    public Filter getFilter()
    {
 
        return null;
    }

	
}
