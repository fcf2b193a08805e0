/*
 * Screen for entering one blood-pressure reading (systolic, diastolic, heart rate) with a date and
 * notes/tags, saving it through Database and showing the minimum and maximum values of the last
 * seven days. onCreateView builds a three-row table around one DataLogBPTracker held in dataLog:
 * text watchers copy typed numbers into it, the date row opens a picker that writes reading_on,
 * and the notes row pushes BPNotesAndTagsFragment with the same object, so edits made there land
 * in this record. On save the three fields are checked, timestamps are filled in and the record is
 * added and committed; then dataLog is replaced by a fresh record and refreshData recomputes the
 * weekly stats. onResume also calls refreshData, which rewrites the notes text and tag count from
 * dataLog each time this fragment resumes.
 */
package com.cyvoria.fitnessbuddyandroid.UI.bp.log;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTag;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.Date;
import java.util.HashMap;

public class BPAddLogFragment extends BaseFragment {
	/**
	 * The record being edited; it is shared by reference with the notes screen and is only
	 * replaced by clearFields after a successful save.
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
	/**
	 * Request code matched in handleActivityResult for a date returned as an activity result.
	 */
	final int DATE_SELECT = 101;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        // The form is inflated into the "content" container of the layout returned by
        // super.onCreateView.
        View viewMain = inflater.inflate(R.layout.activity_bp_add_log, null);
        LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(viewMain);

		// An existing record is kept when the view is rebuilt, so values already entered survive;
		// a new record gets the current time and a fresh uuid.
		if (dataLog == null) {
			dataLog = new DataLogBPTracker();
			dataLog.reading_on = new Date();
			dataLog.uuid = Globals.getInstance().getUUID();
		}
		
		this.setTitle("Add Log");

		TextView lbl = (TextView) viewMain.findViewById(R.id.lbl_save_msg);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl = (TextView) viewMain.findViewById(R.id.lbl_stats_msg);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl = (TextView) viewMain.findViewById(R.id.lbl_min_title);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl = (TextView) viewMain.findViewById(R.id.lbl_max_title);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl = (TextView) viewMain.findViewById(R.id.lbl_sys_title);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl = (TextView) viewMain.findViewById(R.id.lbl_dia_title);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl = (TextView) viewMain.findViewById(R.id.lbl_HR_title);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		
		lblminsys = (TextView) viewMain.findViewById(R.id.lbl_min_sys);
		lblminsys.setTypeface(Globals.getInstance().getFont(getParent()));
		lblmindia = (TextView) viewMain.findViewById(R.id.lbl_min_dia);
		lblmindia.setTypeface(Globals.getInstance().getFont(getParent()));
		lblminHR = (TextView) viewMain.findViewById(R.id.lbl_min_HR);
		lblminHR.setTypeface(Globals.getInstance().getFont(getParent()));
		lblmaxsys = (TextView) viewMain.findViewById(R.id.lbl_max_sys);
		lblmaxsys.setTypeface(Globals.getInstance().getFont(getParent()));
		lblmaxdia = (TextView) viewMain.findViewById(R.id.lbl_max_dia);
		lblmaxdia.setTypeface(Globals.getInstance().getFont(getParent()));
		lblmaxHR = (TextView) viewMain.findViewById(R.id.lbl_max_HR);
		lblmaxHR.setTypeface(Globals.getInstance().getFont(getParent()));

		btn_save = (Button) viewMain.findViewById(R.id.btn_save);
		// Initial focus goes to the save button rather than one of the number fields.
		btn_save.requestFocus();
		btn_save.setTypeface(Globals.getInstance().getFont(getParent()),Typeface.BOLD);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePressed();
			}
		});

		TableLayout tbl_main = (TableLayout) viewMain.findViewById(R.id.tbl_main);

		// Row tags 0, 1 and 2 are read by onRowClick to choose the action; tag 2 has no branch
		// there, so tapping that row only clears focus.
		TableRow row1 = new TableRow(getParent());
		row1.setTag(0);
		row1.setOnClickListener(onRowClick);	
		View row = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		TextView txt = (TextView) row.findViewById(R.id.cell_gradient_simple_title);
		txt.setTypeface(Globals.getInstance().getFont(getParent()));
		txt.setText("Date & Time");
		lblDate = (TextView) row.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, getResources().getString(R.string.date_format_log)));
		row.setBackgroundResource(R.drawable.ic_cell_gradient_top);
		row1.addView(row);

		TableRow row2 = new TableRow(getParent());
		row2.setTag(1);
		row2.setOnClickListener(onRowClick);	
		row = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		lblNotes = (TextView) row.findViewById(R.id.cell_gradient_simple_title);
		lblNotes.setTypeface(Globals.getInstance().getFont(getParent()));
		lblNotes.setText("Notes & Tags");
		
		// The cast requires the title view's parent in cell_gradient_simple_2 to be a
		// RelativeLayout; 5 is converted to pixels for the left margin.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)lblNotes.getLayoutParams();
		lp.setMargins(Globals.getInstance().convertToPixels(5,getParent()), 0, 0, 0);
		lblNotes.setLayoutParams(lp);

		lblNotesText = (TextView) row.findViewById(R.id.cell_gradient_simple_detail);
		lblNotesText.setTypeface(Globals.getInstance().getFont(getParent()));
		// dataLog.notes must be non-null here; only non-empty notes are written into the detail
		// label.
		if (dataLog.notes.length() > 0) {
			lblNotesText.setText(dataLog.notes);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)lblNotesText.getLayoutParams();
		
		row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
		row2.addView(row);

		TableRow row3 = new TableRow(getParent());
		row3.setTag(2);
		row3.setOnClickListener(onRowClick);	
		row = inflater.inflate(R.layout.cell_gradient_simple_bp, null);
		TextView lblWeight = (TextView) row.findViewById(R.id.cell_gradient_simple_title);
		lblWeight.setTypeface(Globals.getInstance().getFont(getParent()));
		lblWeight.setText("Sys/Dia/HR:");
		txtSys = (EditText) row.findViewById(R.id.cell_gradient_simple_Sys);
		// A value of 0 or less counts as not entered, so the field stays empty instead of showing
		// "0".
		if (dataLog.systole > 0) {
			txtSys.setText(String.format("%d", dataLog.systole));
		}
		txtSys.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				// Empty text is skipped, so clearing the field leaves the last parsed number in
				// dataLog; savePressed checks and re-parses the text itself, so that stale value
				// is not what gets saved.
				if (s.length() > 0) {
					dataLog.systole = Integer.parseInt(txtSys.getText().toString());
				}
			}
		});
		txtDia = (EditText) row.findViewById(R.id.cell_gradient_simple_Dia);
		if (dataLog.diastole > 0) {
			txtDia.setText(String.format("%d", dataLog.diastole));
		}
		txtDia.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					dataLog.diastole = Integer.parseInt(txtDia.getText().toString());
				}
			}
		});
		txtHR = (EditText) row.findViewById(R.id.cell_gradient_simple_HR);
		if (dataLog.hr > 0) {
			txtHR.setText(String.format("%d", dataLog.hr));
		}
		txtHR.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					dataLog.hr = Integer.parseInt(txtHR.getText().toString());
				}
			}
		});
		row.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
		row3.addView(row);
		
		tbl_main.addView(row1);
		tbl_main.addView(row2);
		tbl_main.addView(row3);

		return base;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so stats, notes and tag count are recalculated after returning
		// from a pushed screen.
		refreshData();
	}

	/**
	 * Shared click handler for the table rows; the row tag set in onCreateView selects the action.
	 */
	final View.OnClickListener onRowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Focus is taken off the systolic field before a dialog or another screen opens.
			txtSys.clearFocus();
			// The tag is stored as a boxed Integer: 0 opens the date-time picker, 1 opens the
			// notes screen, and any other value does nothing.
			int pageNo = (Integer) v.getTag();
			if (pageNo == 0) {
				DateTimePickerDialogue newFragment = new DateTimePickerDialogue();			
				newFragment.setDatePickerListner(new IDatePicker() {				
					@Override
					public void DatePicker_onSet(Date date) {
						// The chosen date replaces reading_on and the label is reformatted with
						// date_format_log; cancelling leaves both unchanged.
						dataLog.reading_on = date;
						lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, (getResources().getString(R.string.date_format_log))));
					}
					@Override
					public void DatePicker_onCancel() {
						
					}});
				// The picker opens on the record's current reading time.
				newFragment.setCurrentDate(dataLog.reading_on);
				getParent().showDialog(newFragment);
			}
			else if (pageNo == 1) {
				BPNotesAndTagsFragment notes = new BPNotesAndTagsFragment();
				// The same object is passed, so notes and tags edited there change this record
				// directly.
				notes.setDataLog(dataLog);
				getParent().Push(notes, true);
			}
		}
	};
	
	/**
	 * Only DATE_SELECT is handled; the "result" extra is parsed with date_format (not the display
	 * format), the label is refreshed, and the record is marked dirty. Other request codes are
	 * ignored.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case DATE_SELECT:
			if (resultCode == getParent().RESULT_OK)
	        {
	        	String dt2 = data.getStringExtra("result");
        		dataLog.reading_on = Globals.getInstance().getDateFromString(dt2, getString(R.string.date_format));
        		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, (getResources().getString(R.string.date_format_log))));
        		dataLog.dirty = true;
	        }		
			break;
		}
	}

	/**
	 * Checks systolic, diastolic, then heart rate in that order and shows an error for only the
	 * first empty field; nothing is written unless all three have text.
	 */
	void savePressed() {
		if(txtSys.getText().length() < 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter systole.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		}
		else if(txtDia.getText().length() < 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter diastole.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		}
		else if(txtHR.getText().length() < 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter hr.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		}
		else {
			// Values are re-parsed from the fields here, so the saved numbers match what is on
			// screen regardless of the watchers.
			dataLog.systole = Integer.parseInt(txtSys.getText().toString());
			dataLog.diastole = Integer.parseInt(txtDia.getText().toString());
			dataLog.hr = Integer.parseInt(txtHR.getText().toString());
	
			Database db = new Database(getParent(),true);
			// The account id is held as a string and must parse as an int, or parseInt throws
			// before anything is added.
			dataLog.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
			dataLog.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
			// reading_on is formatted as a UTC date string and parsed back with date_format to get
			// the UTC Date.
			dataLog.reading_on_utc = Globals.getInstance().getDateFromString(Globals.getInstance().getUTCFormateDate(dataLog.reading_on, getParent()), getString(R.string.date_format));
			// created_on and updated_on both take the current time converted to UTC, from two
			// separate new Date() calls.
			dataLog.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			// The record is added, then submitChanges commits it, then the connection is disposed;
			// the success dialog only appears after these calls return.
			db.dataLogBPTrackers.add(dataLog);
			db.submitChanges();
			db.dispose();
	
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent()); 
	        builder.setTitle("Success");
	        builder.setMessage("Log successfully saved.");
	        builder.setIcon(android.R.drawable.ic_dialog_info);
	        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
	        builder.show();
	
			// Resetting before refreshData gives the next entry a new record and uuid, and the new
			// stats include the reading just saved.
			clearFields();
			refreshData();
		}
	}

	/**
	 * Setting empty text fires the watchers, but they skip empty text, so the new record's numbers
	 * keep their defaults.
	 */
	void clearFields() {
		dataLog = new DataLogBPTracker();
		dataLog.reading_on = new Date();
		
		dataLog.uuid = Globals.getInstance().getUUID();
		
		txtSys.setText("");
		txtDia.setText("");
		txtHR.setText("");
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, (getResources().getString(R.string.date_format_log))));
		
		// The title is blanked here, and refreshData, called right after the save, rewrites it as
		// "Notes & Tags (n)".
		lblNotes.setText("");
	}
	
	/**
	 * The stats window is the seven days ending at getToDate(now): with toDate at the end of the
	 * 15th, fromDate is the end of the 8th.
	 */
	void refreshData() {
		Database DB = new Database(getParent());
		Date toDate = Globals.getInstance().getToDate(new Date(),getParent());
		Date fromDate = Globals.getInstance().addDays(toDate, -7);
		HashMap<String, Integer> arrayData = dataLog.getMinMaxData(fromDate, toDate, DB);
		DB.dispose();
		// Each of the six keys must be in the map; a missing one unboxes null and throws.
		int minSys = arrayData.get("minSys");
		int maxSys = arrayData.get("maxSys");
		int minDia = arrayData.get("minDia");
		int maxDia = arrayData.get("maxDia");
		int minHR = arrayData.get("minHr");
		int maxHR = arrayData.get("maxHr");
		
		int sysUpper = Globals.getInstance().getSysUpper(getParent());
		int sysLower = Globals.getInstance().getSysLower(getParent());
		int diaUpper = Globals.getInstance().getDiaUpper(getParent());
		int diaLower = Globals.getInstance().getDiaLower(getParent());
		int hrUpper = Globals.getInstance().getHrUpper(getParent());
		int hrLower = Globals.getInstance().getHrLower(getParent());
		
		// A value inside the inclusive range [lower, upper] gets the normal label color, otherwise
		// compare_red; e.g. with limits 90 and 140, a minSys of 145 shows red and 140 does not.
		if (minSys >= sysLower && minSys <= sysUpper) lblminsys.setTextColor(getResources().getColor(R.color.label));
		else lblminsys.setTextColor(getResources().getColor(R.color.compare_red));
		if (minDia >= diaLower && minDia <= diaUpper) lblmindia.setTextColor(getResources().getColor(R.color.label));
		else lblmindia.setTextColor(getResources().getColor(R.color.compare_red));
		if (minHR >= hrLower && minHR <= hrUpper) lblminHR.setTextColor(getResources().getColor(R.color.label));
		else lblminHR.setTextColor(getResources().getColor(R.color.compare_red));
		if (maxSys >= sysLower && maxSys <= sysUpper) lblmaxsys.setTextColor(getResources().getColor(R.color.label));
		else lblmaxsys.setTextColor(getResources().getColor(R.color.compare_red));
		if (maxDia >= diaLower && maxDia <= diaUpper) lblmaxdia.setTextColor(getResources().getColor(R.color.label));
		else lblmaxdia.setTextColor(getResources().getColor(R.color.compare_red));
		if (maxHR >= hrLower && maxHR <= hrUpper) lblmaxHR.setTextColor(getResources().getColor(R.color.label));
		else lblmaxHR.setTextColor(getResources().getColor(R.color.compare_red));
		
		lblminsys.setText(String.format("%d", minSys));
		lblmaxsys.setText(String.format("%d", maxSys));
		lblmindia.setText(String.format("%d", minDia));
		lblmaxdia.setText(String.format("%d", maxDia));
		lblminHR.setText(String.format("%d", minHR));
		lblmaxHR.setText(String.format("%d", maxHR));
		
		// Reloads the notes text from dataLog, picking up notes saved on the notes screen.
		lblNotesText.setText(dataLog.notes);
		
		// The count adds default and local tags; e.g. 2 default and 1 local give "Notes & Tags
		// (3)".
		Integer tags = 0;
		tags = tags + DataTag.getTagsCount(dataLog.defaultTags);
		tags = tags + DataTag.getTagsCount(dataLog.localTags);
		lblNotes.setText(String.format("Notes & Tags (%d)",tags));	
	}

}
