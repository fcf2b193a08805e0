/*
 * Shows one stored weight-tracker log so the user can view, edit or delete it. onCreateView places
 * a four-row table inside the base layout from BaseFragment and fills it from dataLog, so
 * setDataLog must be called before the view is created. Row taps go through onRowClick by row tag:
 * the date row opens a picker and the weight row focuses the edit field. Both the Delete button
 * and the Done button write the same dataLog object back through Database, and each then pops the
 * screen. onResume then refreshes the notes text, the tag count and the unit label.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTag;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.common.DateTimePickerDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.common.IDatePicker;

import java.util.Date;

public class WTViewLogFragment extends BaseFragment
{
	/**
	 * View references kept as fields so that onRowClick, clearFields and refreshData can update
	 * them after onCreateView has built them.
	 */
	TextView			lblNotes 			= null;
	TextView			lblNotesText 		= null;
	TextView			lblDate				= null;
	TextView			lblBodyMetrics 		= null;
	TextView			lblUnit				= null;
	EditText			txtWeight			= null;
    /**
     * The entry being shown; the picker and the weight watcher write into it directly.
     * onCreateView reads reading_on, notes and weight from it without null checks.
     */
    DataLogWTTracker		dataLog;
	Button		 		btn_save 			= null;
	
    public DataLogWTTracker getDataLog() {
		return dataLog;
	}
	/**
	 * Must be called before the view is created, because onCreateView reads this object at once.
	 */
	public void setDataLog(DataLogWTTracker dataLog) {
		this.dataLog = dataLog;
	}
	
	//Overrides
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The base view is cast to LinearLayout and must contain R.id.content, which receives the
		// inflated log layout.
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		
		// Reuses the add-weight layout; its add button is relabelled "Delete" below and wired to
		// deletePressed.
		View logView = inflater.inflate(R.layout.fragment_add_weight_tracker, null);
		
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(logView);
        setTitle("View Log");
        
        TextView lbl = (TextView)logView.findViewById(R.id.label_message);
        lbl.setTypeface(Globals.getInstance().getFont(getParent()));
        
        btn_save = (Button)logView.findViewById(R.id.btn_addlog);
        btn_save.setText("Delete");
        btn_save.requestFocus();
        btn_save.setTypeface(Globals.getInstance().getFont(getParent()), Typeface.BOLD);
        btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deletePressed();
			}});
        
        
		TableLayout tbl_main = (TableLayout)logView.findViewById(R.id.table_params);
		
		//row 1: date
		TableRow row1 = new TableRow(getParent());
		// Tags 0 to 3 identify the date, notes, weight and body-metrics rows for onRowClick; only
		// tags 0 and 2 have a case there.
		row1.setTag(0);
		row1.setOnClickListener(onRowClick);
		
		View row = inflater.inflate(R.layout.cell_gradient_simple_1, null);
    	
		TextView txt = (TextView)row.findViewById(R.id.cell_gradient_simple_title);
		txt.setTypeface(Globals.getInstance().getFont(getParent()));
		txt.setText("Date & Time");
		
    	lblDate = (TextView)row.findViewById(R.id.cell_gradient_simple_checkbox);
    	lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
    	lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, getResources().getString(R.string.date_format_log)));
    	
    	row.setBackgroundResource(R.drawable.ic_cell_gradient_top);
    	row1.addView(row);
    	
    	//row 2: notes
    	TableRow row2 = new TableRow(getParent());
		row2.setTag(1);
		row2.setOnClickListener(onRowClick);
		
		row = inflater.inflate(R.layout.cell_gradient_simple_1, null);
    	lblNotes = (TextView)row.findViewById(R.id.cell_gradient_simple_title);
    	lblNotes.setTypeface(Globals.getInstance().getFont(getParent()));
    	lblNotes.setText("Notes & Tags");
    	
    	// The cast requires the title's parent in this cell layout to be a RelativeLayout; the 5
    	// passed to convertToPixels becomes the left margin.
    	RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams) lblNotes.getLayoutParams();
    	lpt.setMargins(Globals.getInstance().convertToPixels(5, getParent()), 0, 0, 0);
    	lblNotes.setLayoutParams(lpt);
    	
    	lblNotesText = (TextView)row.findViewById(R.id.cell_gradient_simple_checkbox);
    	lblNotesText.setTypeface(Globals.getInstance().getFont(getParent()));
    	
		// notes must not be null here; if it is empty, the label keeps whatever text the layout
		// gives it.
		if(dataLog.notes.length() > 0)
			lblNotesText.setText(dataLog.notes);
    	
    	RelativeLayout.LayoutParams lptxt = (RelativeLayout.LayoutParams) lblNotesText.getLayoutParams();
    	
    	row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
    	row2.addView(row);
    	
    	//row 3: weight
    	TableRow row3 = new TableRow(getParent());
		row3.setTag(2);
		row3.setOnClickListener(onRowClick);
		
		row = inflater.inflate(R.layout.cell_gradient_simple_3, null);
    	TextView lblWeight = (TextView)row.findViewById(R.id.cell_gradient_simple_title);
    	lblWeight.setTypeface(Globals.getInstance().getFont(getParent()));
    	lblWeight.setText("Weight:");
    	
    	lblUnit = (TextView)row.findViewById(R.id.cell_gradient_simple_detail);
    	lblUnit.setTypeface(Globals.getInstance().getFont(getParent()));
    	lblUnit.setText("(lbs)");
    	
    	txtWeight = (EditText)row.findViewById(R.id.cell_gradient_simple_text);
		
		// Weight is saved in kilograms (savePressed converts lbs to kg), so it is converted back
		// for display when the unit setting is lbs. "%.1f" keeps one decimal, e.g. 72.25 shows as
		// "72.3". A weight of zero or less leaves the field empty.
		if(dataLog.weight > 0)
		{
			if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
				txtWeight.setText(String.format("%.1f", Globals.getInstance().kgs_lbs(dataLog.weight)));
			else
				txtWeight.setText(String.format("%.1f", dataLog.weight));
		}
		
		// Copies typed text into dataLog.weight in display units; emptying the field leaves the
		// previous value in place. savePressed parses the field again, so the value it saves does
		// not depend on this watcher.
		txtWeight.addTextChangedListener( new TextWatcher(){
			public void afterTextChanged(Editable s) {
				if(s.length() > 0)
					dataLog.weight = Globals.getInstance().tryParseFloat(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}});
    	
    	row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
    	row3.addView(row);
    	
    	//row 4: body metrics
    	TableRow row4 = new TableRow(getParent());
		row4.setTag(3);
		row4.setOnClickListener(onRowClick);
		
		row = inflater.inflate(R.layout.cell_gradient_category, null);
    	
    	TextView lblbm = (TextView)row.findViewById(R.id.cell_gradient_simple_checkbox);
    	lblbm.setTypeface(Globals.getInstance().getFont(getParent()));
    	lblbm.setText("Add body metrics:");
    	
    	// Uses the same view id as lblbm, so both variables refer to one TextView.
    	lblBodyMetrics = (TextView)row.findViewById(R.id.cell_gradient_simple_checkbox);
    	lblBodyMetrics.setTypeface(Globals.getInstance().getFont(getParent()));
    	
    	row.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
    	row4.addView(row);
        
    	tbl_main.addView(row1);
    	tbl_main.addView(row2);
    	tbl_main.addView(row3);
    	tbl_main.addView(row4);
    	
    	// The Done button goes into the navigation bar's right item, 32 units high with a right
    	// margin of 5, both passed through convertToPixels.
    	final Button done = (Button)inflater.inflate(R.layout.bar_button, null);
    	
    	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
		
		lp1.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		
		done.setLayoutParams(lp1);
    	done.setText("Done");
    	navigationBar.getRightItem().addView(done);
    	done.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				savePressed();					
			}});
		return base;
	}
	
	final int DATE_SELECT 		= 101;
	final int BODY_METRICS 		= 102;
	
	final View.OnClickListener onRowClick = new View.OnClickListener(){
		public void onClick(View v) {
			
			// Clears focus from the weight field before handling a row tap.
			txtWeight.clearFocus();
			
			// The tags were set as ints and autoboxed to Integer; unboxing here would fail for a
			// row with no tag.
			int i = (Integer)v.getTag();
			
			switch(i)
			{
			case 0:
				
				// The picker opens at the current reading time. On set, it stores the new date and
				// reformats the label with date_format_log; cancel leaves both unchanged.
				DateTimePickerDialogue newFragment = new DateTimePickerDialogue();
				newFragment.setDatePickerListner(new IDatePicker(){
					public void DatePicker_onSet(Date date) {						
						dataLog.reading_on = date;						
						lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, getResources().getString(R.string.date_format_log)));
					}
					public void DatePicker_onCancel() {}});
				
				newFragment.setCurrentDate(dataLog.reading_on);
				getParent().showDialog(newFragment);
				
				break;
				
			case 2:
				//focus on weight
				
				txtWeight.requestFocus();
				
				// The keyboard is requested after requestFocus so that it opens for the weight
				// field.
				InputMethodManager imm = (InputMethodManager)  getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(txtWeight, 0);
				
				break;
			}
		}
	};
	
	/**
	 * Asks for confirmation first; "NO" has a null listener and only closes the dialog. "YES"
	 * marks the log dirty, stamps deleted_on and updated_on with the current time converted to
	 * UTC, then saves it through the same add, submit and dispose sequence as savePressed.
	 */
	void deletePressed()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		
		builder.setTitle("Confirm Delete");
		builder.setMessage("Are you sure you  want to delete this log?");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				Database DB = new Database(getParent(), true);
				
    			dataLog.dirty = true;
    			dataLog.deleted_on 	= Globals.getInstance().convertToUTC(new Date(), getParent());
    			dataLog.updated_on 	= Globals.getInstance().convertToUTC(new Date(), getParent());
    			DB.dataLogWTTrackers.add(dataLog);
    			DB.submitChanges();
    			DB.dispose();
				
				// Leaves the screen only after the database has been disposed.
				getParent().Pop();
			}
		});
		
		builder.setNegativeButton("NO", null);
		builder.show();
	}
	
	void savePressed()
	{
		// Parses the field text itself instead of relying on dataLog.weight. Any result of zero or
		// less shows an error, and nothing is saved.
		float t = Globals.getInstance().tryParseFloat(txtWeight.getText().toString());
		
		if(t <= 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			
			builder.setTitle("Error");
			builder.setMessage("Please enter value of weight.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}});
			
			builder.show();
		}
		else
		{
			dataLog.weight = t;
			
			Database db = new Database(getParent(), true);
			
			dataLog.dirty = true;
			// Long.parseLong throws NumberFormatException if the account id is not numeric.
			dataLog.user_id = Long.parseLong(Globals.getInstance().getAccountId());
			// reading_on_utc is made by formatting reading_on as a UTC string and parsing it back
			// with date_format.
			dataLog.reading_on_utc = Globals.getInstance().getDateFromString
					(Globals.getInstance().getUTCFormateDate(dataLog.reading_on, getParent()), 
					getString(R.string.date_format));
			dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			
			//convert to kgs before saving
			if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
	    		dataLog.weight  = Globals.getInstance().lbs_kgs(dataLog.weight);
	    	
	    	//convert from inches to cms if units is set to inches
	    	if(!Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm"))
	    	{
		    	// Runs only when BMupdated is set and the length unit is not "cm". Each
		    	// measurement above zero is converted, e.g. waist 30 becomes inch_cms(30); zeros
		    	// stay zero.
		    	if(dataLog.BMupdated)
		    	{
		    		if(dataLog.abdomen > 0) dataLog.abdomen = Globals.getInstance().inch_cms(dataLog.abdomen);
		    		if(dataLog.arms > 0) dataLog.arms = Globals.getInstance().inch_cms(dataLog.arms);
		    		if(dataLog.calf > 0) dataLog.calf = Globals.getInstance().inch_cms(dataLog.calf);
		    		if(dataLog.chest > 0) dataLog.chest = Globals.getInstance().inch_cms(dataLog.chest);
		    		if(dataLog.hip > 0) dataLog.hip = Globals.getInstance().inch_cms(dataLog.hip);
		    		if(dataLog.neck > 0) dataLog.neck = Globals.getInstance().inch_cms(dataLog.neck);
		    		if(dataLog.thigh > 0) dataLog.thigh = Globals.getInstance().inch_cms(dataLog.thigh);
		    		if(dataLog.waist > 0) dataLog.waist = Globals.getInstance().inch_cms(dataLog.waist);
		    	}
	    	}
			
			// Add, submit, then dispose, the same order deletePressed uses.
			db.dataLogWTTrackers.add(dataLog);
			db.submitChanges();
			db.dispose();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			
			builder.setTitle("Success");
			builder.setMessage("Log successfully updated.");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			// The screen pops only when the user taps OK on the success dialog.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getParent().Pop();
				}});
			
			builder.show();
		}
	}
	
	/**
	 * Replaces dataLog with a new entry that has the current date and a fresh uuid, then resets
	 * the weight, date and notes labels to match.
	 */
	void clearFields()
	{
		dataLog = new DataLogWTTracker();
		dataLog.reading_on = new Date();
		dataLog.uuid = Globals.getInstance().getUUID();
		
		txtWeight.setText("");
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, getResources().getString(R.string.date_format_log)));
		lblNotes.setText("");
	}
	
	/**
	 * Called from onResume, so the notes and tag count are reloaded each time the fragment
	 * resumes. The count adds default and local tags, e.g. 2 default and 1 local gives "Notes &
	 * Tags (3)".
	 */
	void refreshData()
	{
		lblNotesText.setText(dataLog.notes);
		
		Integer tags = 0;
		tags += DataTag.getTagsCount(dataLog.defaultTags);
		tags += DataTag.getTagsCount(dataLog.localTags);
		
		lblNotes.setText(String.format("Notes & Tags (%d)", tags));
		
		//units
		lblUnit.setText("(" + Globals.getInstance().getWeightUnits(getParent()) + ")");
	}

	//LIFECYCLE
	
	@Override
	public void onResume() {
		super.onResume();
		
		refreshData();
	}
	
}
