/*
 * Shows one blood-pressure log entry for editing. It builds a three-row table inside the base
 * fragment's content area: date and time, notes and tags, and systolic, diastolic and heart-rate
 * inputs. Edits are written straight into the shared dataLog object, so setDataLog must be called
 * before the view is created. Tapping the date row opens a date-time picker, and tapping the notes
 * row pushes a notes-and-tags screen that gets the same dataLog. onResume then refreshes the notes
 * label and tag count. Done checks the inputs and saves the record, delete asks for confirmation
 * and stamps it deleted, and both then pop this fragment.
 */
package com.cyvoria.fitnessbuddyandroid.UI.bp.log;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.bp.BPFragmentActivityHistory;
import com.cyvoria.fitnessbuddyandroid.ui.common.DateTimePickerDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.common.IDatePicker;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTag;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.Date;

public class BPViewLogFragment extends BaseFragment {

	/**
	 * The record being viewed and edited. It must be set before onCreateView, which reads its
	 * fields directly. The same reference is handed to BPNotesAndTagsFragment, so edits made there
	 * show up here in refreshData.
	 */
	DataLogBPTracker dataLog = null;
	TextView lblminsys = null;
	TextView lblmindia = null;
	TextView lblminHR = null;
	TextView lblmaxsys = null;
	TextView lblmaxdia = null;
	TextView lblmaxHR = null;
	
	Button btn_save = null;
	
	TextView lblDate = null;
	TextView lblNotes = null;
	TextView lblNotesText = null;
	
	EditText txtSys = null;
	EditText txtDia = null;
	EditText txtHR = null;
	
	final int DATE_SELECT = 101;
	
	public DataLogBPTracker getDataLog() {
		return dataLog;
	}

	public void setDataLog(DataLogBPTracker dataLog) {
		this.dataLog = dataLog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		LinearLayout baseView = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_bp_view_log, null);
		LinearLayout content = (LinearLayout) baseView.findViewById(R.id.content);
		content.addView(view);		
		setTitle("View Log");
		
		TextView lbl = (TextView) view.findViewById(R.id.lbl_save_msg);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		
		// This field holds the layout's delete button, and its click runs deletePressed.
		btn_save = (Button)view.findViewById(R.id.btn_delete);
		btn_save.requestFocus();
		btn_save.setTypeface(Globals.getInstance().getFont(getParent()),Typeface.BOLD);
		btn_save.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				deletePressed();
			}
		});
		
		TableLayout tbl_main = (TableLayout)view.findViewById(R.id.tbl_main);
		TableRow row1 = new TableRow(getParent());	
		// onRowClick reads these tags to choose an action. Tag 0 opens the date picker and tag 1
		// opens notes. Tag 2 has no branch, so tapping that row only clears focus from the
		// systolic field.
		row1.setTag(Integer.valueOf(0));
		row1.setOnClickListener(onRowClick);
		View row = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		TextView txt = (TextView)row.findViewById(R.id.cell_gradient_simple_title);
		txt.setTypeface(Globals.getInstance().getFont(getParent()));
		txt.setText("Date & Time");
		lblDate = (TextView)row.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		// Every place that shows reading_on uses the same R.string.date_format_log pattern, so the
		// label looks the same after the picker or clearFields changes it.
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on,getResources().getString(R.string.date_format_log)));
		row.setBackgroundResource(R.drawable.ic_cell_gradient_top);
		row1.addView(row);
		
		TableRow row2 = new TableRow(getParent());	
		row2.setTag(Integer.valueOf(1));
		row2.setOnClickListener(onRowClick);
		row = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		
		lblNotes = (TextView)row.findViewById(R.id.cell_gradient_simple_title);
		lblNotes.setTypeface(Globals.getInstance().getFont(getParent()));
		lblNotes.setText("Notes & Tags");		
		LayoutParams lp = (LayoutParams) lblNotes.getLayoutParams();
		lp.setMargins(Globals.getInstance().convertToPixels(5,getParent()), 0, 0, 0);
		lblNotes.setLayoutParams(lp);
		
		lblNotesText = (TextView)row.findViewById(R.id.cell_gradient_simple_detail);
		lblNotesText.setTypeface(Globals.getInstance().getFont(getParent()));
		
		// dataLog.notes must not be null at this point. Empty notes leave the detail label as
		// inflated, and refreshData sets it again in onResume in either case.
		if(dataLog.notes.length()>0){
			lblNotesText.setText(dataLog.notes);
		}
		LayoutParams layoutParams = (LayoutParams) lblNotesText.getLayoutParams();		
		
		row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
		row2.addView(row);
		
		TableRow row3 = new TableRow(getParent());	
		row3.setTag(Integer.valueOf(2));
		row3.setOnClickListener(onRowClick);
		row = inflater.inflate(R.layout.cell_gradient_simple_bp, null);
		TextView lblWeight = (TextView)row.findViewById(R.id.cell_gradient_simple_title);
		lblWeight.setTypeface(Globals.getInstance().getFont(getParent()));
		lblWeight.setText("Sys/Dia/HR:");
		
		txtSys =(EditText)row.findViewById(R.id.cell_gradient_simple_Sys);
		// A value of zero or less counts as unset and leaves the field blank. For example, a log
		// with systole 0 shows an empty box instead of "0".
		if(dataLog.systole>0){
			txtSys.setText(String.format("%d",dataLog.systole));
		}
		txtSys.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is skipped, so clearing the field keeps the last number in dataLog
				// until Done checks it. Integer.parseInt throws NumberFormatException on text that
				// is not a decimal integer.
				if(s.length()>0){
					dataLog.systole = Integer.parseInt(txtSys.getText().toString());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {					
			}
		}
		);	
		
		txtDia =(EditText)row.findViewById(R.id.cell_gradient_simple_Dia);
		if(dataLog.diastole>0){
			txtDia.setText(String.format("%d",dataLog.diastole));
		}
		txtDia.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					dataLog.diastole = Integer.parseInt(txtDia.getText().toString());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {					
			}
		}
		);	
		
		txtHR =(EditText)row.findViewById(R.id.cell_gradient_simple_HR);
		if(dataLog.hr>0){
			txtHR.setText(String.format("%d",dataLog.hr));
		}
		txtHR.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					dataLog.hr = Integer.parseInt(txtHR.getText().toString());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {					
			}
		}
		);	
		
		row.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
		row3.addView(row);				
		
		tbl_main.addView(row1);
		tbl_main.addView(row2);
		tbl_main.addView(row3);				
				
		// The Done button goes into the navigation bar's right item, not into the table, and it
		// runs savePressed.
		Button done = new Button(getParent());
		LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lpl.setMargins(5, 5,5 , 5);		
		
		done.setLayoutParams(lpl);
		done.setTypeface(Globals.getInstance().getFont(getParent()));
		done.setText("Done");
		done.setBackgroundResource(R.drawable.ic_button_gradient_blue);			
		navigationBar.getRightItem().addView(done);
		done.setOnClickListener( new OnClickListener() {		
			@Override
			public void onClick(View v) {
				savePressed();				
			}
		});	
		
		
		return baseView;
	}
	
	void deletePressed(){
		BPFragmentActivityHistory parentActivity = (BPFragmentActivityHistory) getParent();
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle("Confirm Delete");
		builder.setMessage("Are you sure you  want to delete this log?");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The deletion is stored as a timestamp on the record, which is flagged dirty and
				// added back through the database, not removed here. submitChanges writes it, and
				// dispose releases the Database instance before the screen is popped.
				Database DB = new Database(getParent(),true);	
				dataLog.dirty = true;
				dataLog.deleted_on = Globals.getInstance().convertToUTC(new Date(),getParent());
				dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),getParent());
				DB.dataLogBPTrackers.add(dataLog);
				DB.submitChanges();
				DB.dispose();
				getParent().Pop();
			}
		});
		// A null listener means NO only closes the dialog and leaves the record untouched.
		builder.setNegativeButton("NO", null);
		builder.show();
	}
	
	void savePressed(){
		// The fields are checked in the order systolic, diastolic, heart rate, and only the first
		// empty one is reported. For example, if systolic and HR are both empty, only "Please
		// enter systole." appears.
		if(txtSys.getText().length()<1){
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter systole.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();			
		}
		else if(txtDia.getText().length()<1){
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter diastole.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();			
		}
		else if(txtHR.getText().length()<1){
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter hr.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();	
		}
		
		else{
			// The values are parsed again even though the watchers already copied them. This makes
			// dataLog match the visible fields exactly at save time, including when a field was
			// never edited.
			dataLog.systole = Integer.parseInt(txtSys.getText().toString());
			dataLog.diastole = Integer.parseInt(txtDia.getText().toString());
			dataLog.hr = Integer.parseInt(txtHR.getText().toString());
			
			Database db = new Database(getParent(),true);
			dataLog.dirty = true;
			// The account id comes back as a string and is parsed to the integer user_id that is
			// stored with the record.
			dataLog.user_id = Integer.parseInt(Globals.getInstance().getAccountId());			
			// reading_on_utc is made by formatting reading_on as a UTC string and parsing it back
			// with R.string.date_format. Both steps must agree on that pattern, or the parse will
			// not round-trip.
			dataLog.reading_on_utc = Globals.getInstance().getDateFromString(Globals.getInstance().getUTCFormateDate(dataLog.reading_on, getParent()),getString(R.string.date_format));
			dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),getParent());
			db.dataLogBPTrackers.add(dataLog);
			db.submitChanges();
			db.dispose();
			
			BPFragmentActivityHistory parentActivity = (BPFragmentActivityHistory) getParent();
			AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
			builder.setTitle("Success");
			builder.setMessage("Log successfully updated.");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The screen is popped only after the user confirms the success message. The
					// save itself has already finished.
					getParent().Pop();
				}
			});
			builder.show();
		}
	}
	
	/**
	 * Replaces dataLog with a new record that has the current time and a fresh UUID, then blanks
	 * the inputs. lblNotes, the row's title label, is set to empty here, while its detail label
	 * keeps its text.
	 */
	void clearFields(){
		dataLog = new DataLogBPTracker();
		dataLog.reading_on = new Date();
		dataLog.uuid = Globals.getInstance().getUUID();		
		txtSys.setText("");
		txtDia.setText("");
		txtHR.setText("");
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on,getResources().getString(R.string.date_format_log)));
		lblNotes.setText("");
	}
	
	final OnClickListener onRowClick = new OnClickListener() {  
		@Override
        public void onClick(View view) {
        	txtSys.clearFocus();
            // The tag was stored as an Integer and is unboxed here. A row without a tag would fail
            // at this point.
            int position = (Integer)view.getTag();
            if (position == 0){
            	// The picker starts at the record's current reading_on. Choosing a date updates
            	// both dataLog and the label, and cancelling changes nothing.
            	DateTimePickerDialogue newFragment = new DateTimePickerDialogue();
    			newFragment.setDatePickerListner(new IDatePicker() {							
    				@Override
    				public void DatePicker_onSet(Date date) {
    					dataLog.reading_on = date;										
    					lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on,getResources().getString(R.string.date_format_log)));
    				}					
    				@Override
    				public void DatePicker_onCancel() {
    				}
    			});
    			newFragment.setCurrentDate(dataLog.reading_on);
    			getParent().showDialog(newFragment);
            }         
            else if (position == 1){
            	BPNotesAndTagsFragment notes = new BPNotesAndTagsFragment();
            	notes.setDataLog(dataLog);
            	// The notes screen gets the same dataLog object, so anything it changes is visible
            	// when this fragment resumes.
            	getParent().Push(notes, true);
            }
           }	
    };  
    
    @Override
	public void onResume(){	
		super.onResume();		
		refreshData();
	}
    
    void refreshData(){
    	lblNotesText.setText(dataLog.notes);
    	// The count is the sum of default and local tags. For example, 2 default tags and 1 local
    	// tag gives "Notes & Tags (3)".
    	Integer tags=0;
    	tags+= DataTag.getTagsCount(dataLog.defaultTags);
    	tags+= DataTag.getTagsCount(dataLog.localTags);    	
    	lblNotes.setText(String.format("Notes & Tags (%d)",tags));    	
    }

}
