/*
 * Shows one weight-tracker log in a four-row table (date, notes and tags, weight, body metrics),
 * lets the user edit it, and either saves it or marks it deleted through Database. setDataLog must
 * be called before the view is built, because onCreateView reads dataLog's fields directly.
 * Tapping a row runs onRowClick, which picks its action from the row's integer tag. The notes and
 * body-metric rows push fragments that get the same dataLog object, and onResume calls refreshData
 * so their edits show on return. Weight is displayed in the user's unit and converted back with
 * lbs_kgs before saving when that unit is Lbs.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.common.DateTimePickerDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.common.IDatePicker;
import com.cyvoria.fitnessbuddyandroid.UI.weight.WeightFragmentActivityHistory;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTag;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.Date;

public class WTViewLogFragment extends BaseFragment {

	/**
	 * Shared, mutable record: this fragment, the date picker callback and the pushed child
	 * fragments all write into the same instance.
	 */
	DataLogWTTracker dataLog;
	
	TextView lblNotes = null, lblNotesText = null;
	TextView lblDate = null;
	TextView lblBodyMetrics = null;
	TextView lblUnit = null;
	EditText txtWeight = null;
	Button btn_save = null;
	
	final int DATE_SELECT = 101;
	final int BODY_METRICS = 102;
    
	public DataLogWTTracker getDataLog() {
		return dataLog;
	}
	public void setDataLog(DataLogWTTracker value) {
		dataLog = value;
	}
       
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The base layout from BaseFragment is cast to LinearLayout; the log's own layout is
		// inflated without a parent and then added to the base's content container.
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.activity_wt_viewlog, null);
		
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		
		setTitle("View Log");

		TextView lbl = (TextView)view.findViewById(R.id.lbl_save_msg);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		
		// The button found by btn_delete is kept in btn_save and labelled Delete, so its click
		// runs deletePressed, not a save.
		btn_save = (Button)view.findViewById(R.id.btn_delete);
	    btn_save.setText("Delete");
	    // Initial focus goes to this button rather than to the weight field.
	    btn_save.requestFocus();
		btn_save.setTypeface(Globals.getInstance().getFont(getParent()),Typeface.BOLD);
		btn_save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				deletePressed();
			}
		});
		
        TableLayout tbl_main = (TableLayout)view.findViewById(R.id.tbl_main);
        
      //DATE    
        
        TableRow row1 = new TableRow(getParent());
        // Tags 0–3 are the indexes onRowClick switches on; changing a tag here without changing
        // the branch there sends taps to the wrong action.
        row1.setTag(0);
    	row1.setOnClickListener(onRowClick);
    	
    	view = inflater.inflate(R.layout.cell_gradient_simple_2,null);
        
        TextView txt = (TextView)view.findViewById(R.id.cell_gradient_simple_title);
        txt.setTypeface(Globals.getInstance().getFont(getParent()));
		txt.setText("Date & Time");
		
		lblDate = (TextView)view.findViewById(R.id.cell_gradient_simple_detail);
        lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		// Shows reading_on using the date_format_log pattern; the date picker callback and
		// clearFields format it the same way.
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on,getResources().getString(R.string.date_format_log)));
        
        view.setBackgroundResource(R.drawable.ic_cell_gradient_top);
        
        row1.addView(view);
        
      //NOTES
        TableRow row2 = new TableRow(getParent());
        row2.setTag(1);
    	row2.setOnClickListener(onRowClick);
    	
    	view = inflater.inflate(R.layout.cell_gradient_simple_2,null);
        
        lblNotes = (TextView)view.findViewById(R.id.cell_gradient_simple_title);
        lblNotes.setTypeface(Globals.getInstance().getFont(getParent()));        
        lblNotes.setText("Notes & Tags");  
        
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lblNotes.getLayoutParams();
    	lp.setMargins(Globals.getInstance().convertToPixels(5, getParent()), 0, 0, 0);
    	lblNotes.setLayoutParams(lp);
    	
		lblNotesText = (TextView)view.findViewById(R.id.cell_gradient_simple_detail);
        lblNotesText.setTypeface(Globals.getInstance().getFont(getParent()));		
        
        // Only non-empty notes replace the layout's default detail text; refreshData later sets
        // the text unconditionally.
        if(dataLog.notes.length() > 0){
        	lblNotesText.setText(dataLog.notes);
        }
        
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lblNotesText.getLayoutParams();
		
        view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
        
        row2.addView(view);
      
    //WEIGHT
        TableRow row3 = new TableRow(getParent());
        row3.setTag(2);
    	row3.setOnClickListener(onRowClick);
    	
    	view = inflater.inflate(R.layout.cell_gradient_simple_3,null);
		
        TextView lblWeight = (TextView)view.findViewById(R.id.cell_gradient_simple_title);
        lblWeight.setTypeface(Globals.getInstance().getFont(getParent()));
		lblWeight.setText("Weight:");	
        
		lblUnit = (TextView)view.findViewById(R.id.cell_gradient_simple_detail);
        lblUnit.setTypeface(Globals.getInstance().getFont(getParent()));
		// Placeholder only: refreshData, run from onResume, replaces it with the current
		// weight-unit setting.
		lblUnit.setText("(lbs)");
		
		txtWeight = (EditText)view.findViewById(R.id.cell_gradient_simple_text);
        // A weight of zero or less leaves the field empty. When the unit is Lbs the stored value
        // goes through kgs_lbs for display, e.g. whatever kgs_lbs returns for the stored value,
        // printed with one decimal.
        if(dataLog.weight > 0.0f) {
        	if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("Lbs")) {
        		txtWeight.setText(String.format("%.1f", Globals.getInstance().kgs_lbs(dataLog.weight)));
        	}
        	else {
        		txtWeight.setText(String.format("%.1f", dataLog.weight));
            }
        }
		
        txtWeight.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field does not reset dataLog.weight; it keeps the last parsed
				// value, and savePressed reparses the text anyway.
				if(s.length() > 0){
					// The value written here is in the displayed unit; conversion happens only in
					// savePressed.
					dataLog.weight = Globals.getInstance().tryParseFloat(s.toString());
				}
			}
		});
		
        view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
        
        row3.addView(view);

      
    //BODYMETRICS
        TableRow row4 = new TableRow(getParent());
        row4.setTag(3);
    	row4.setOnClickListener(onRowClick);
    	
    	view = inflater.inflate(R.layout.cell_gradient_small_2,null);
        
        TextView lblbm = (TextView)view.findViewById(R.id.cell_gradient_small_title);
        lblbm.setTypeface(Globals.getInstance().getFont(getParent()));
		lblbm.setText("Add body metrics:");	
        
		lblBodyMetrics = (TextView)view.findViewById(R.id.cell_gradient_small_detail);
        lblBodyMetrics.setTypeface(Globals.getInstance().getFont(getParent()));
		// Count comes from getBodyMetricCount on the current log, recomputed in refreshData after
		// the body-metrics screen returns.
		lblBodyMetrics.setText(String.format("%d body metric", Globals.getInstance().getBodyMetricCount(dataLog)));
		
        view.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
        
        row4.addView(view);
         
        // Rows are added in this order so the top, middle, middle and bottom backgrounds line up
        // into one rounded group.
        tbl_main.addView(row1);
        tbl_main.addView(row2);
        tbl_main.addView(row3);
        tbl_main.addView(row4);
        
        Button done = (Button)inflater.inflate(R.layout.bar_button, null);
		// Height is 32 and right margin 5, both passed through convertToPixels before use.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
		lp1.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		done.setLayoutParams(lp1);
		done.setText("Done");
		// The Done button sits in the navigation bar's right item and is the only path to
		// savePressed.
		navigationBar.getRightItem().addView(done);
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				savePressed();
			}
		});  
		
        return base;
	}
  
	void deletePressed() {
	
		// Casting requires the hosting activity to be WeightFragmentActivityHistory; any other
		// host throws ClassCastException here.
		WeightFragmentActivityHistory parentActivity = (WeightFragmentActivityHistory) getParent();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle("Confirm Delete");
		builder.setMessage("Are you sure you  want to delete this log?");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Database DB = new Database(getParent(), true);
				// Soft delete: mark the log as deleted and save it
				dataLog.dirty = true;
				// deleted_on and updated_on each take their own convertToUTC of a fresh Date, and
				// dirty is set, before the record is handed to the database.
				dataLog.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				DB.dataLogWTTrackers.add(dataLog);
				DB.submitChanges();
				DB.dispose();
				// Pops only after submitChanges and dispose, so the previous screen is shown after
				// the write.
				getParent().Pop();
			}
		});

		builder.setNegativeButton("NO", null);
		builder.show();
	}
	
	void savePressed() {
		
		// The parsed text must be above zero; otherwise only an error dialog appears and nothing
		// is written.
		if(Globals.getInstance().tryParseFloat(txtWeight.getText().toString())<= 0.0f) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter value of weight.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}
		else {

			// Weight is re-read from the text so the saved value matches what is on screen, in the
			// displayed unit until the Lbs conversion below.
			dataLog.weight = Globals.getInstance().tryParseFloat(txtWeight.getText().toString());
				Database db = new Database(getParent(), true);
				
				dataLog.dirty = true;
				// parseInt throws NumberFormatException if the account id is not a plain integer,
				// aborting the save before the database is opened for writing.
				dataLog.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
				// reading_on is formatted as a UTC string and parsed back with the date_format
				// pattern to produce reading_on_utc.
				dataLog.reading_on_utc = Globals.getInstance().getDateFromString (Globals.getInstance().getUTCFormateDate(dataLog.reading_on, getParent()), getString(R.string.date_format));
				dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());

				// Conversion comes after the parse above: typing 150.0 with Lbs selected stores
				// lbs_kgs(150.0).
				if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("Lbs")) {
					dataLog.weight = Globals.getInstance().lbs_kgs(dataLog.weight);
				}
				
				// Measurements are converted only when the unit is not cm and the body-metrics
				// screen flagged a change; zero values stay zero.
				if(!Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm") && dataLog.BMupdated) {
					if(dataLog.abdomen > 0)
						dataLog.abdomen = Globals.getInstance().inch_cms(dataLog.abdomen);
					if(dataLog.arms > 0)
						dataLog.arms = Globals.getInstance().inch_cms(dataLog.arms);
					if(dataLog.calf > 0)
						dataLog.calf = Globals.getInstance().inch_cms(dataLog.calf);
					if(dataLog.chest > 0)
						dataLog.chest = Globals.getInstance().inch_cms(dataLog.chest);
					if(dataLog.hip > 0)
						dataLog.hip = Globals.getInstance().inch_cms(dataLog.hip);
					if(dataLog.neck > 0)
						dataLog.neck = Globals.getInstance().inch_cms(dataLog.neck);
					if(dataLog.thigh > 0)
						dataLog.thigh = Globals.getInstance().inch_cms(dataLog.thigh);
					if(dataLog.waist > 0)
						dataLog.waist = Globals.getInstance().inch_cms(dataLog.waist);
					// Clearing the flag keeps a later save of the same object from converting
					// values that are already in centimetres.
					dataLog.BMupdated = false;
				}
				
				db.dataLogWTTrackers.add(dataLog);
				db.submitChanges();
				db.dispose();
						
				WeightFragmentActivityHistory parentActivity = (WeightFragmentActivityHistory) getParent();
				AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
				builder.setTitle("Success");
				builder.setMessage("Log successfully updated.");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The screen is popped only when the user dismisses the success dialog,
						// not right after the write.
						getParent().Pop();
					}
				});
				
				builder.show();
		}
	}
    
	/**
	 * Replaces dataLog with a new record dated now with a fresh uuid, then resets the weight,
	 * date, notes-title and body-metric labels to match it.
	 */
	void clearFields() {
		dataLog = new DataLogWTTracker();
		dataLog.reading_on = new Date();
		dataLog.uuid = Globals.getInstance().getUUID();
		
		txtWeight.setText("");
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, getResources().getString(R.string.date_format_log)));
		lblNotes.setText("");
		lblBodyMetrics.setText(String.format("%d body metric", Globals.getInstance().getBodyMetricCount(dataLog)));
	}
	
	void refreshData() {
				
		// Notes text is set unconditionally here, so an empty string clears the detail label.
		lblNotesText.setText(dataLog.notes);
		// The title's count is the sum of getTagsCount over default and local tags, e.g. 2 default
		// plus 1 local shows "Notes & Tags (3)".
		Integer tags = 0;
		tags += DataTag.getTagsCount(dataLog.defaultTags);
		tags += DataTag.getTagsCount(dataLog.localTags);
		lblNotes.setText(String.format("Notes & Tags (%d)", tags));
		
		lblBodyMetrics.setText(String.format("%d body metric", Globals.getInstance().getBodyMetricCount(dataLog)));
		lblUnit.setText("(" + Globals.getInstance().getWeightUnits(getParent()) + ")");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after each return from the pushed notes or body-metrics fragments, picking up
		// changes they made to the shared dataLog.
		refreshData();
	}
	
	final View.OnClickListener onRowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	// Dropping focus first keeps the weight field from holding focus while a dialog or
        	// another fragment opens.
        	txtWeight.clearFocus();
        	
            int position = 0;
            // Relies on every clickable row having an Integer tag; an untagged view would throw on
            // this unboxing.
            position = (Integer)v.getTag();
            
            if(position == 0) {
            	DateTimePickerDialogue newFragment = new DateTimePickerDialogue();
				newFragment.setDatePickerListner(new IDatePicker() {
					
					@Override
					public void DatePicker_onSet(Date date) {
						// Only the chosen date is stored; cancelling leaves reading_on and the
						// label unchanged.
						dataLog.reading_on = date;
						lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, getResources().getString(R.string.date_format_log)));
					}
					
					@Override
					public void DatePicker_onCancel() {
					}
				});
				// Seeds the picker with the log's current reading time.
				newFragment.setCurrentDate(dataLog.reading_on );
				getParent().showDialog(newFragment);
            }
            
            else if(position == 1) {
            	WTNotesAndTagsFragment notes = new WTNotesAndTagsFragment();
            	notes.setDataLog(dataLog);
            	getParent().Push(notes, true);
            }
            	
            else if(position == 2) {
            	// Weight row tap moves focus into the field and asks the input method manager to
            	// show the soft keyboard for it.
            	txtWeight.requestFocus();
            	InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.showSoftInput(txtWeight, 0);
            }
			
            else if(position == 3) {
            	WTAddBodyMetricsFragment frag = new WTAddBodyMetricsFragment();
            	// The child fragment receives the same dataLog, so metrics it sets, and its
            	// BMupdated flag, are seen here by refreshData and savePressed.
            	frag.setDataLog(dataLog);
            	getParent().Push(frag, true);
            }
        }
	};
	  
}
