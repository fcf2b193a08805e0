/*
 * Runs the "Add Log" screen, which enters one weight reading into a single in-memory
 * DataLogWTTracker record. The screen is a four-row table: date and time, notes and tags, weight,
 * and body metrics. Tapping a row opens a date picker, focuses the weight field, or pushes a child
 * fragment that edits the same record by reference. Save validates the weight, converts lbs and
 * inch values to kgs and cms, stores the record through Database, then swaps in a fresh record.
 * refreshData runs on every resume and after each save; it recomputes seven-day min, max and
 * average and re-reads the labels from the record, so edits made on pushed screens appear here.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.common.DateTimePickerDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.common.IDatePicker;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTag;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;

public class WTAddLogFragment extends BaseFragment{
	/**
	 * The record being built; pushed child fragments receive this same object and write into it
	 * directly.
	 */
	DataLogWTTracker dataLog;
	TextView lblNotes=null;
	TextView lblNotesText=null;
	TextView lblDate=null;
	TextView lblBodyMetrics=null;
	TextView lblUnit=null;
	EditText txtWeight=null;
	Button btn_save=null;
	TextView lblMin=null;
	TextView lblMax=null;
	TextView lblavg=null;
	TextView lblRecent=null;
	/**
	 * Request code matched in handleActivityResult for a date result.
	 */
	final int DATE_SELECT=101;
	final int BODY_METRICS=102;
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-syncs the notes, tag count, body metric count and unit labels from dataLog, which
		// child screens may have changed while this one was hidden.
		refreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// BaseFragment's layout holds an R.id.content container, and this screen's own layout is
		// added inside it.
		LinearLayout base=(LinearLayout)super.onCreateView(inflater, container, savedInstanceState);		
		View view=inflater.inflate(R.layout.activity_wt_addlog, null);
		LinearLayout content=(LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		// A record only gets created when none exists, so a record already being edited survives a
		// rebuild of the view.
		if(dataLog==null)
		{
			dataLog=new DataLogWTTracker();
			dataLog.reading_on=new Date();
			dataLog.uuid = Globals.getInstance().getUUID();
		}
		setTitle("Add Log");
		
		TextView lbl=(TextView)view.findViewById(R.id.lbl_save_msg);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl=(TextView)view.findViewById(R.id.lbl_stats_msg);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		
		lbl=(TextView)view.findViewById(R.id.lbl_average_title);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl=(TextView)view.findViewById(R.id.lbl_min_title);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl=(TextView)view.findViewById(R.id.lbl_max_title);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		
		lblMin=(TextView)view.findViewById(R.id.lbl_min);
		lblMin.setTypeface(Globals.getInstance().getFont(getParent()));
		
		lblMax=(TextView)view.findViewById(R.id.lbl_max);
		lblMax.setTypeface(Globals.getInstance().getFont(getParent()));

		lblavg=(TextView)view.findViewById(R.id.lbl_average);
		lblavg.setTypeface(Globals.getInstance().getFont(getParent()));
		
		btn_save=(Button)view.findViewById(R.id.btn_save);
		btn_save.setText("Save");
		btn_save.requestFocus();
		btn_save.setTypeface(Globals.getInstance().getFont(getParent()), Typeface.BOLD);
		btn_save.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				savePressed();
			}
		});
		
		View row=null;
		TableLayout tbl_main = (TableLayout)view.findViewById(R.id.tbl_main);  
		
		// Each row's tag (0 to 3) is its position, and onRowClick dispatches on it, so tags and
		// branches must stay in step.
		TableRow row1 = new TableRow(getParent());
		row1.setTag(0);
		row1.setOnClickListener(onRowClick);
		row=inflater.inflate(R.layout.cell_gradient_simple_2, null);
		TextView txt=(TextView) row.findViewById(R.id.cell_gradient_simple_title);
		txt.setTypeface(Globals.getInstance().getFont(getParent()));
		txt.setText("Date & Time");
		lblDate=(TextView)row.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on,getResources().getString(R.string.date_format_log)));
		row.setBackgroundResource(R.drawable.ic_cell_gradient_top);	
		row1.addView(row);
		
		TableRow row2 = new TableRow(getParent());
		row2.setTag(1);
		row2.setOnClickListener(onRowClick);
		row=inflater.inflate(R.layout.cell_gradient_simple_2, null);
		lblNotes=(TextView)row.findViewById(R.id.cell_gradient_simple_title);
		lblNotes.setTypeface(Globals.getInstance().getFont(getParent()));
		lblNotes.setText("Notes & Tags");
		
		// The cast requires the title's parent in cell_gradient_simple_2 to be a RelativeLayout;
		// any other parent throws ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lblNotes.getLayoutParams();
		lp.setMargins(Globals.getInstance().convertToPixels(5, getParent()), 0, 0, 0);
		lblNotes.setLayoutParams(lp);
		lblNotesText=(TextView)row.findViewById(R.id.cell_gradient_simple_detail);
		lblNotesText.setTypeface(Globals.getInstance().getFont(getParent()));

		// Requires notes to be non-null.
		if(dataLog.notes.length()>0)
		{
			lblNotesText.setText(dataLog.notes);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)lblNotesText.getLayoutParams();
		
		row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
		row2.addView(row);
		
		TableRow row3 = new TableRow(getParent());
		row3.setTag(2);
		row3.setOnClickListener(onRowClick);
		row=inflater.inflate(R.layout.cell_gradient_simple_3, null);
		TextView lblWeight=(TextView)row.findViewById(R.id.cell_gradient_simple_title);
		lblWeight.setTypeface(Globals.getInstance().getFont(getParent()));
		lblWeight.setText("Weight:");
	
		lblUnit=(TextView)row.findViewById(R.id.cell_gradient_simple_detail);
		lblUnit.setTypeface(Globals.getInstance().getFont(getParent()));
		//SETTING TEXTCHANGE LISTENER FOR EDITTEXT CONTROL
		txtWeight=(EditText)row.findViewById(R.id.cell_gradient_simple_text);
		if(dataLog.weight>0)
		{
			// Shows one decimal, so 72.46 appears as "72.5"; a weight of zero or less leaves the
			// field empty.
			txtWeight.setText(String.format("%.1f",dataLog.weight));
		}
		txtWeight.addTextChangedListener(new TextWatcher()
		{
			
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
				
				
			}
			
			public void afterTextChanged(Editable s)
			{
				// An empty field leaves the old weight in dataLog. savePressed re-reads the text
				// anyway, so the stored value still matches the field.
				if(s.length()>0)
				{
					dataLog.weight=Globals.getInstance().tryParseFloat(s.toString());
				}
				
			}
		});
		
		
		row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
		row3.addView(row);
		
		TableRow row4 = new TableRow(getParent());
		row4.setTag(3);
		row4.setOnClickListener(onRowClick);
		row=inflater.inflate(R.layout.cell_gradient_small_2, null);
		TextView lblbm=(TextView)row.findViewById(R.id.cell_gradient_small_title);
		lblbm.setTypeface(Globals.getInstance().getFont(getParent()));
		lblbm.setText("Add body metrics:");
		lblBodyMetrics=(TextView)row.findViewById(R.id.cell_gradient_small_detail);
		lblBodyMetrics.setTypeface(Globals.getInstance().getFont(getParent()));
		// Shows how many body metrics the record currently has filled.
		lblBodyMetrics.setText(String.format("%d body metric",Globals.getInstance().getBodyMetricCount(dataLog)));
		row.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
		row4.addView(row);
			
		tbl_main.addView(row1);
		tbl_main.addView(row2);
		tbl_main.addView(row3);
		tbl_main.addView(row4);  
		
		return base;
	}

	// rows are tagged with their position in the table
	final View.OnClickListener onRowClick=new View.OnClickListener() {
		
		public void onClick(View v) 
		{
			txtWeight.clearFocus();
			// The tag was boxed as an Integer in onCreateView, and this unboxes it.
			int position=(Integer)v.getTag();
			if(position==0)
			{
				DateTimePickerDialogue newFragment = new DateTimePickerDialogue();
				// The picker writes the chosen date straight into the record and label. Cancel
				// leaves reading_on unchanged.
				newFragment.setDatePickerListner(new IDatePicker() {
					
					public void DatePicker_onSet(Date date) {
						dataLog.reading_on=date;
						lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on,getResources().getString(R.string.date_format_log)));
					}
					
					public void DatePicker_onCancel() {
						
					}
				});
				newFragment.setCurrentDate(dataLog.reading_on);
				getParent().showDialog(newFragment);
							
				
				}
			else if(position==1)
			{
				// The child gets the same record, so notes typed there land in dataLog.notes
				// without any copy back; refreshData later shows them.
				WTNotesAndTagsFragment notes=new WTNotesAndTagsFragment();
				notes.setDataLog(dataLog);
				getParent().Push(notes,true);
									
			}
			else if(position==2)
			{
				txtWeight.requestFocus();
				// requestFocus alone does not open the keyboard; showSoftInput does.
				InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(txtWeight, 0);
			}
			else if(position==3)
			{		
				WTAddBodyMetricsFragment frag=new WTAddBodyMetricsFragment();
				frag.setDataLog(dataLog);
				getParent().Push(frag,true); 
								
			}
		}
	};
	
	/**
	 * Only DATE_SELECT with RESULT_OK is acted on. The "result" extra is parsed with
	 * R.string.date_format, shown with the log format, and the record is marked dirty. Other codes
	 * and results are ignored.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		switch (requestCode)
		{
			case DATE_SELECT:
				if(getParent().RESULT_OK==resultCode)
				{
					dataLog.reading_on=Globals.getInstance().getDateFromString(data.getStringExtra("result"),getString(R.string.date_format));
					lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on,getResources().getString(R.string.date_format_log)));
					dataLog.dirty=true;
				}
				break;
				
			default:
				break;
		}
		
	}
	
	void savePressed()
	{
		// Rejects a parsed weight of zero or less, such as "0" or "-3", with an error dialog and
		// nothing saved.
		if(Globals.getInstance().tryParseFloat(txtWeight.getText().toString())<=0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter value of weight.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
			return;
		}
			
		// Weight comes from the field text, not from the watcher's copy, so the saved value always
		// matches what is shown.
		dataLog.weight=Globals.getInstance().tryParseFloat(txtWeight.getText().toString());
		Database db=new Database(getParent(),true);
		dataLog.user_id=Integer.parseInt(Globals.getInstance().getAccountId());
		dataLog.time_zone=Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
		// The UTC version of the reading time is made by formatting reading_on as a UTC string and
		// parsing it back with R.string.date_format.
		dataLog.reading_on_utc=Globals.getInstance().getDateFromString(Globals.getInstance().getUTCFormateDate(dataLog.reading_on, getParent()),getString(R.string.date_format));
		dataLog.created_on=Globals.getInstance().convertToUTC(new Date(),getParent());
		dataLog.updated_on=Globals.getInstance().convertToUTC(new Date(),getParent());
		
		// Weight is stored in kgs; it is converted only when the unit setting is lbs.
		if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
		{
			dataLog.weight=Globals.getInstance().lbs_kgs(dataLog.weight);
		}
		
		// Body metrics are held in the user's length unit until now. Only positive values are
		// converted, so unset ones stay 0.
		if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("inch"))
		{
			if(dataLog.abdomen>0)
			{
				dataLog.abdomen=Globals.getInstance().inch_cms(dataLog.abdomen);
			}
			if(dataLog.arms>0)
			{
				dataLog.arms=Globals.getInstance().inch_cms(dataLog.arms);
			}	
			if(dataLog.calf>0)
			{
				dataLog.calf=Globals.getInstance().inch_cms(dataLog.calf);;
			}
			if(dataLog.chest>0)
			{
				dataLog.chest=Globals.getInstance().inch_cms(dataLog.chest);
			}
			if(dataLog.hip>0)
			{
				dataLog.hip=Globals.getInstance().inch_cms(dataLog.hip);
			}
			if(dataLog.neck>0)
			{
				dataLog.neck=Globals.getInstance().inch_cms(dataLog.neck);
			}
			if(dataLog.thigh>0)
			{
				dataLog.thigh=Globals.getInstance().inch_cms(dataLog.thigh);
			}
			if(dataLog.waist>0)
			{
				dataLog.waist=Globals.getInstance().inch_cms(dataLog.waist);
			}
		}
		
		// Add, submit and dispose must run in this order; a record added after submitChanges would
		// not be written by this call.
		db.dataLogWTTrackers.add(dataLog);
		db.submitChanges();
		db.dispose();
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("Success");
		builder.setMessage("Log successfully saved.");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
		
		// The fields are cleared first, so refreshData then shows the fresh record's labels
		// alongside stats that include the log just saved.
		clearFields();
		refreshData();
	}
	
	void clearFields()
	{
		// A new object is created rather than reset, so any child fragment still holding the old
		// record no longer affects this screen.
		dataLog=new DataLogWTTracker();
		dataLog.reading_on=new Date();
		dataLog.uuid = Globals.getInstance().getUUID();
		txtWeight.setText("");
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on,getResources().getString(R.string.date_format_log)));
		
		// The label is blanked here, but refreshData rewrites it straight after as "Notes & Tags
		// (0)".
		lblNotes.setText("");
		lblBodyMetrics.setText(String.format("%d body metric",Globals.getInstance().getBodyMetricCount(dataLog)));
	}
	
	void refreshData()
	{
		Database db=new Database(getParent());
		// The window runs from getToDate(now) back seven days. History is fetched through the
		// current record's getHistoryData.
		Date toDate=Globals.getInstance().getToDate(new Date(),getParent());
		Date fromDate=Globals.getInstance().addDays(toDate, -7);
		ArrayList<DataLogWTTracker> arrayData=dataLog.getHistoryData(fromDate, toDate, db);
		db.dispose();
		float maxWt=0, minWt=0,totalWt=0,averageWt=0;
		String maxDate=null,minDate=null;
		
		// Each weight is converted to the display unit before comparing or summing, so min, max
		// and average are all in that unit.
		for(int i=0;i<arrayData.size();i++)
		{
			DataLogWTTracker row=arrayData.get(i);
			// The date of the first row starts both max and min. Each date moves to the row that
			// sets a new max or min below.
			if(i==0)
			{
				maxDate=Globals.getInstance().getFormatedDateString(row.reading_on, "MM/dd");
			}
			if(i==0)
			{
				minDate=Globals.getInstance().getFormatedDateString(row.reading_on, "MM/dd");
			}
			
			float currWt=row.weight;
			if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
			{
				currWt=Globals.getInstance().kgs_lbs(currWt);
			}
			
			// The first row seeds both min and max. Later rows replace them only with strictly
			// larger or smaller values, so a tie keeps the earlier row's date. For weights 70, 72,
			// 72, max is 72 dated from the second row.
			if(i<1)
			{
				maxWt=currWt;
				minWt=currWt;
			}
			else
			{
				if(currWt>maxWt)
				{
					maxWt=currWt;
					maxDate=Globals.getInstance().getFormatedDateString(row.reading_on, "MM/dd");
				}
				if(currWt<minWt)
				{
					minWt=currWt;
					minDate=Globals.getInstance().getFormatedDateString(row.reading_on, "MM/dd");
				}
			}
			totalWt=totalWt+currWt;
		}
		
		// With no rows this is 0f/0, which gives NaN, so it is reset to 0. For 70, 71, 72 the
		// total is 213 and the average is 71.0, shown as "71.0\n(3)".
		averageWt=totalWt/arrayData.size();
		if(Double.isNaN(averageWt))
		averageWt=0;
		
		String unit="(kgs)";
		if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
			unit="(lbs)";
		String tot=arrayData.size()+"";
		// Labels change only for positive values, so with no history they keep their previous
		// text.
		if(averageWt>0)
			lblavg.setText(String.format("%.1f",averageWt)+"\n"+"("+tot+")");
		if(minWt>0)
		{
			lblMin.setText(String.format("%.1f",minWt)+unit);
			if(minDate!=null)
				lblMin.setText(lblMin.getText()+"\n"+"("+minDate+")");	
		}
		
		if(maxWt>0)
		{	
			lblMax.setText(String.format("%.1f",maxWt)+unit);
			if(maxDate!=null)
				lblMax.setText(lblMax.getText()+"\n"+"("+maxDate+")");
		}
		
		
		if(arrayData.size()>0)
		{
			// Row 0 of the history list is taken as the recent weight.
			DataLogWTTracker row=arrayData.get(0);
			float rWeight=row.weight;
			if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
			{
				rWeight=Globals.getInstance().kgs_lbs(rWeight);
			}
			if(lblRecent!=null)
				lblRecent.setText("Quick stats: (last 7 days)   Recent Weight:"+String.format("%.1f",rWeight));
			
		}
		
		
		lblNotesText.setText(dataLog.notes);
		Integer tags=0;
		// The count includes both default and local tags.
		tags=tags+DataTag.getTagsCount(dataLog.defaultTags)+
				DataTag.getTagsCount(dataLog.localTags);
		lblNotes.setText(String.format("Notes & Tags (%d)",tags));
		lblBodyMetrics.setText(String.format("%d body metric",Globals.getInstance().getBodyMetricCount(dataLog)));
		// Shows the raw unit setting in parentheses, for example "(lbs)".
		lblUnit.setText("("+Globals.getInstance().getWeightUnits(getParent())+")");
		
	}
	

}
