/*
 * Lets the user pick systolic, diastolic and heart-rate values on three numeric wheels, save them
 * as a blood-pressure log, and see a chart of daily averages over the last 30, 60 or 90 days.
 * onCreateView builds the layout once, seeds the wheels from the most recent log, and installs a
 * custom action bar with a date picker. The date chosen there is kept in Globals and becomes the
 * reading date on save. savePressed stores the record, sometimes after a tag dialog, and then
 * saveComplete closes the database and redraws. DrawGraph runs on every resume, save and filter
 * change, replacing the previous chart view in the graph layout.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.UserSettings;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.common.DateTimePickerDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.common.IDatePicker;
import com.cyvoria.fitnessbuddyandroid.ui.wt.AddTagsDialogue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BPAddLogFragment extends BaseFragment {

	public BPAddLogFragment() {
		// The options menu is requested, but onCreateOptionsMenu adds no items and
		// onOptionsItemSelected only defers to the base class.
		setHasOptionsMenu(true);		
	}

	/**
	 * The inflated root is kept across onCreateView calls, so the pickers, labels and listeners
	 * are built only once per fragment instance.
	 */
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A cached view may still be attached to the container from an earlier creation, and
		// Android refuses to add a view that already has a parent, so it is detached first.
		if (view != null) {

			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}

		} else {
			view = inflater.inflate(R.layout.fragment_add_bp, null);
			// Retrieve layout elements and create buttons
			
			layoutGraph=(LinearLayout)view.findViewById(R.id.graph);

			setTitle("BP Track");
			
			// Value pickers: systolic, diastolic, heart rate
			picker1=(WheelView)view.findViewById(R.id.picker1);
			picker2=(WheelView)view.findViewById(R.id.picker2);
			picker3=(WheelView)view.findViewById(R.id.picker3);
			
			// For every picker, wheel item index = value - min; the inclusive ranges give 180
			// systolic, 100 diastolic and 171 heart-rate items.
			NumericWheelAdapter sysVal=new NumericWheelAdapter(getParent(), sysMin, sysMax);
			picker1.setViewAdapter(sysVal);

			NumericWheelAdapter diaVal=new NumericWheelAdapter(getParent(), diaMin, diaMax);
			picker2.setViewAdapter(diaVal);

			NumericWheelAdapter hrVal=new NumericWheelAdapter(getParent(), hrMin, hrMax);
			picker3.setViewAdapter(hrVal);
			
			Database DB=new Database(getParent());
			DataLogBPTracker log=new DataLogBPTracker();
			// Loads the latest stored reading into log, then closes the database before the values
			// are used.
			log.initWithRecentLog(DB);			
			DB.dispose();
			// Wheels are preset only when a previous log exists (id above zero) and each value is
			// at least its minimum. For example, systole 120 selects item 120 - 50 = 70. A value
			// below its minimum leaves that wheel where it was.
			if(log.log_bp_id>0){
				
				if(log.systole>=sysMin)
				{
					picker1.setCurrentItem(log.systole - sysMin);
				}
				
				if(log.diastole>=diaMin)
				{
					picker2.setCurrentItem(log.diastole - diaMin);
				}
				
				if(log.hr>=hrMin)
				{
					picker3.setCurrentItem(log.hr-hrMin);
				}
			}
			
			// The custom action-bar view holds the title, the settings button and the month and
			// day date labels.
			LayoutInflater mInflater = LayoutInflater.from( getParent());
			View customNav = mInflater.inflate(R.layout.ab_view_weight, null);

			// Tracker Title
			TextView lblTitle = (TextView) customNav.findViewById(R.id.lblTitle);
			lblTitle.setText("BP Track");
			
			// Both labels must be assigned before updateTitleText runs, since it writes to them
			// directly.
			lblMonth = (TextView) customNav.findViewById(R.id.lblMonth);
			lblDay = (TextView) customNav.findViewById(R.id.lblDay);

			ImageButton btnSetting = (ImageButton) customNav.findViewById(R.id.btn_setting);
			btnSetting.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {

					BPSettingsFragment frag=new BPSettingsFragment();
					getParent().Push(frag,true);
				}
			});
			
			View date=customNav.findViewById(R.id.layout_calandar);
			
			date.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {

					DateTimePickerDialogue dialogue=new DateTimePickerDialogue();
					
					// The dialog opens at the stored tracker date. Choosing a date writes it back
					// to Globals, where savePressed later reads it as reading_on, and refreshes
					// the labels. Cancel changes nothing.
					dialogue.setCurrentDate( Globals.getInstance().getTrackerLogDate(getParent()));
					dialogue.setDatePickerListner(new IDatePicker() {
						
						public void DatePicker_onSet(Date date) {
							Globals.getInstance().setTrackerLogDate(date,getParent());
							updateTitleText();					
						}

						public void DatePicker_onCancel() {
							
						}
					});					
					getParent().showDialog(dialogue);
					
				}
			});		

			getParent().getSupportActionBar().setDisplayShowCustomEnabled(true);
			
			// Filter 1 (30 days) matches btn1M being preselected below, and onResume draws with
			// this value.
			selectedFilter = 1;
			
			getParent().getSupportActionBar().setCustomView(customNav);
			Button btn1M = (Button) view.findViewById(R.id.btn1M);
			btn1M.setSelected(true);
			btn1M.setOnClickListener(filterPressed);

			Button btn2M = (Button) view.findViewById(R.id.btn2M);
			btn2M.setOnClickListener(filterPressed);

			Button btn3M = (Button) view.findViewById(R.id.btn3M);
			btn3M.setOnClickListener(filterPressed);


			
			// Save button
			btnAddBP = (Button) view.findViewById(R.id.btnAddBP);
			btnAddBP.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {					
					savePressed();					
				}
			});


			// History button
			btnHistory = (Button) view.findViewById(R.id.btnHistory);
			btnHistory.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					BPHistoryFragment frag=new BPHistoryFragment();
					getParent().Push(frag,true);					
				}
			});

			updateTitleText();
		}

		return view;
	}

	int DiaValue;
	
	Button btnHistory;
	
	int SysValue;
	int HRValue;

	/**
	 * Shows the stored tracker date in the action-bar labels, formatted with the patterns MMM and
	 * dd.
	 */
	void updateTitleText(){
		Date d= Globals.getInstance().getTrackerLogDate(getParent());		
		lblMonth.setText( Globals.getInstance().getFormatedDateString(d,"MMM"));
		lblDay.setText( Globals.getInstance().getFormatedDateString(d,"dd"));
	}



	Button btnAddBP;
	
	WheelView picker1;
	WheelView picker2;
	
	ArrayList<String> arrayValues_Sys=new ArrayList<String>();
	ArrayList<String> arrayValues_Dia=new ArrayList<String>();
	ArrayList<String> arrayValues_HR=new ArrayList<String>();
	
	
	LinearLayout layoutGraph=null;
	WheelView picker3 =null;
	
	/**
	 * These are the inclusive wheel bounds. The adapters, the preset from the last log and
	 * savePressed's index-to-value conversion all share them.
	 */
	int sysMin=50;
	int sysMax=229;
	
	int diaMin=35;
	int diaMax=134;
	
	int hrMin=30;
	int hrMax=200;
	 
	

	/**
	 * Builds a log from the three wheels (index + minimum, e.g. item 70 → systole 120) plus user
	 * and time-zone data from Globals. reading_on is the date chosen in the action bar, while
	 * created_on and updated_on are converted to UTC.
	 */
	public void savePressed() {

		
		final DataLogBPTracker dataLog=new DataLogBPTracker();
		dataLog.systole= picker1.getCurrentItem()+ sysMin;
		dataLog.diastole=picker2.getCurrentItem()+ diaMin;
		dataLog.hr=picker3.getCurrentItem()+ hrMin;
		dataLog.uuid= Globals.getInstance().getUUID();
		dataLog.user_id= Long.valueOf(Globals.getInstance().getAccountId());
		dataLog.time_zone= Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
		dataLog.reading_on= Globals.getInstance().getTrackerLogDate(getParent());
		dataLog.reading_on_utc=new Date();
		dataLog.created_on = Globals.getInstance().convertToUTC(new Date(),getParent());
		dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),getParent());
		UserSettings st=UserSettings.getInstance().load(getParent());
		// With tags enabled, nothing is written until the tag dialog calls Done. The record is
		// then saved with the entered tags and the graph redrawn, and this path shows no success
		// alert.
		if(st.isShowTagsBP()){

			AddTagsDialogue dialogue=new AddTagsDialogue();

			dialogue.setTagDialogueListner(new  AddTagsDialogue.ITags() {

				public void Done(String tags) {

					Database DB=new Database(getParent(),true);
					dataLog.tags=tags;

					DB.dataLogBPTrackers.add(dataLog);
					DB.submitChanges();

					saveComplete(DB);


				}
			});


			// The tag dialog is told which tracker it serves through the numeric bp_tracker_id
			// string resource.
			dialogue.setTracker_id(Integer.parseInt(getString(R.string.bp_tracker_id)));
			getParent().showDialog(dialogue);

		}
		else
		{			

			// Without tags the record is written at once, and saveComplete disposes this database
			// before the confirmation alert appears.
			Database DB=new Database(getParent(),true);
			DB.dataLogBPTrackers.add(dataLog);
			DB.submitChanges();

			saveComplete(DB);

			AlertDialog alertDialog = new AlertDialog.Builder(getParent()).create();
			alertDialog.setTitle("Success");
			alertDialog.setMessage("Log successfully saved.");

			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
				}
			});
			alertDialog.show();
		}



	}

	public void onResume() {
		super.onResume();		
		// Custom action-bar display is re-enabled on every resume because the custom view is only
		// installed during the first onCreateView.
		getParent().getSupportActionBar().setDisplayShowCustomEnabled(true);

		// Redraws with the last chosen filter, so the chart includes any records stored since it
		// was last drawn.
		DrawGraph(selectedFilter);
	}

	/**
	 * Receives the database used for the save and disposes it before DrawGraph opens its own
	 * instance.
	 */
	void saveComplete(Database db){
		db.dispose();		
		DrawGraph(selectedFilter);
	}


	TextView lblMonth;

	TextView lblDay;


	private GraphicalView mChartView;

	int selectedFilter;

	/**
	 * All three range buttons share this listener. It deselects every sibling in the clicked
	 * button's parent, so that parent must hold only Buttons, then selects the clicked one. The
	 * button's tag, parsed as an int, becomes selectedFilter and must be 1, 2 or 3 to match a
	 * DrawGraph branch.
	 */
	View.OnClickListener filterPressed = new View.OnClickListener() {


		public void onClick(View v) {			
			ViewGroup parent=(ViewGroup) v.getParent();			
			for(int i=0;i<parent.getChildCount();i++){				
				Button btnFilter=(Button)parent.getChildAt(i);
				btnFilter.setSelected(false);
			}			
			v.setSelected(true);

			selectedFilter=Integer.parseInt(v.getTag().toString());

			DrawGraph(selectedFilter);
		}
	};


	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {


		default:
			return super.onOptionsItemSelected(item);
		}


	}

	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles)
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	/**
	 * Applies text sizes, margins and point size, then adds one line renderer per color. styles
	 * must be at least as long as colors, and renderer order matches the dataset's series order
	 * (sys, dia, hr).
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles)
	{
		renderer.setAxisTitleTextSize(Globals.getInstance().convertToPixels(8,getParent()));

		renderer.setChartTitleTextSize(Globals.getInstance().convertToPixels(8,getParent()));

		renderer.setLabelsTextSize(Globals.getInstance().convertToPixels(12,getParent()));

		renderer.setLegendTextSize(Globals.getInstance().convertToPixels(8,getParent()));


		renderer.setAntialiasing(true);

		renderer.setMarginsColor(Color.argb(255, 238, 239, 239));
		renderer.setPointSize(10);

		// AChartEngine margins are top, left, bottom, right, so the wide left margin leaves room
		// for the right-aligned y labels.
		renderer.setMargins(new int[] {20, 100, 20, 20}); 


		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setLineWidth(5f);
			r.setFillPoints(true);
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);

			renderer.addSeriesRenderer(r);
		}
	}

	/**
	 * Fixes the visible window to xMin..xMax and yMin..yMax with panning off, so DrawGraph's date
	 * range and value bounds decide what is shown.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setPanEnabled(false);

		renderer.setAxesColor(Color.argb(255, 238, 239, 239));		

		renderer.setApplyBackgroundColor(false);

		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		
		
		renderer.setLabelsColor(Color.argb(255, 140, 155, 163));
		renderer.setLegendHeight(10);
		// Requests zero automatic x-axis labels.
		renderer.setXLabels(0);

		
		renderer.setShowGrid(true);

		
		renderer.setYLabelsPadding(10);
		renderer.setYLabelsVerticalPadding(-12);
		renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);

		renderer.setGridColor(Color.argb(255, 140, 155, 163));
	}	

	/**
	 * Builds one TimeSeries per title, pairing yValues.get(i) with the single shared date array.
	 * Each y array must be at least as long as that date array.
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		int length = titles.length;
		for (int i = 0; i < length; i++) {
			TimeSeries series = new TimeSeries(titles[i]);

			// all series share the same x values
			Date[] xV = xValues.get(0);
			double[] yV = yValues.get(i);


			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {

				series.add(xV[k], yV[k]);
			}


			dataset.addSeries(series);
		}

		return dataset;
	}

	/**
	 * Returns the largest of three values, e.g. (120, 80, 70) → 120. On a tie between the first
	 * two, the else branch compares the second and third.
	 */
	float calculateMax( float avgSys, float avgDia, float avgHr){
		float maxVal=0;
		if(avgSys>avgDia){
			if(avgSys>avgHr)
				maxVal= avgSys;
			else
				maxVal= avgHr;
		}else{
			if(avgDia>avgHr){
				maxVal= avgDia;
			}
			else
				maxVal= avgHr;
		}
		return maxVal;	    	
	}
	/**
	 * Mirrors calculateMax and returns the smallest value, e.g. (118, 76, 64) → 64.
	 */
	float calculateMin( float avgA,float avgB, float avgC){
		float MinVal=0;
		if(avgA<avgB){
			if(avgA<avgC)
				MinVal= avgA;
			else
				MinVal= avgC;
		}else{
			if(avgB<avgC){
				MinVal= avgB;
			}
			else
				MinVal= avgC;
		}
		return MinVal;	    	
	}

	/**
	 * Holds one day's average of the three readings; DrawGraph keys these by the date formatted as
	 * MM/dd/yyyy.
	 */
	public class SysDiaHr
	{
		  float Sys;
		  float Dia;
		  float Hr;
		
		SysDiaHr(float s, float d, float h){
			this.Sys=s;
			this.Dia=d;
			this.Hr=h;
		}
		
	}
	
	/**
	 * Charts daily averages for the window set by selectIndex, where 1, 2 or 3 mean 30, 60 or 90
	 * days ending at the date from getToDate. Readings are fetched and grouped by formatted date,
	 * then laid onto one slot per calendar day. Days without readings become gaps, and the y axis
	 * is scaled to the averages.
	 */
	protected void DrawGraph( int selectIndex){
		
		Database DB= new Database(getParent());
		DataLogBPTracker dataLogDetail = new DataLogBPTracker();
		Date fromDate = null;
		Date todate = null;

	    todate = Globals.getInstance().getToDate(new Date(), getParent());
	    fromDate = Globals.getInstance().getFromDate(todate, "D", -7);
		
		ArrayList<DataLogBPTracker> rowsArrayGraph = null;
		ArrayList<String> dictKeyOrdered = new ArrayList<String>();
		Map<String, SysDiaHr> dicGraphvalue = new HashMap<String, SysDiaHr>();
		if (selectIndex == 1) {
			fromDate = Globals.getInstance().getFromDate(todate, "D", -30);
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, todate, DB);
			// Keys run newest first: index 0 is todate and index i is i days earlier. The 30-day
			// filter thus covers todate back to todate minus 29.
			for (int i=0;i<30;i++) {
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(todate,-i), "MM/dd/yyyy"));
			}
		}
		else if(selectIndex == 2)
		{
			fromDate = Globals.getInstance().getFromDate(todate, "D", -60);
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, todate, DB);
			for (int i=0;i<60;i++) {
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(todate,-i), "MM/dd/yyyy"));
			}
		}
		else if(selectIndex == 3)
		{
			fromDate = Globals.getInstance().getFromDate(todate, "D", -90);
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, todate, DB);
			for (int i=0;i<90;i++) {
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(todate,-i), "MM/dd/yyyy"));
			}
		}
		
		DB.dispose();
		

		 	String currdate = null;
		 	int uid = -1;
		 	int currSys = 0;
		 	int currDia = 0;
		 	int currHr = 0;
		 	
		 	int maxSys = 0;
		 	int minSys = 0;
		 	int maxDia = 0;
		 	int minDia = 0;
		 	int maxHr = 0;
		 	int minHr = 0;
		 	int totalSys = 0;
		 	int totalDia = 0;
		    int totalHr  = 0;
		    
		    String format= "MM/dd/yyyy";
		    float MaxValue = 0;
		    float MinValue = 0;
		    

		    int rangeSys = 0;
		    int rangeDia = 0;
		    int rangeHr = 0;
		 
		 
		    int sysUpper = Globals.getInstance().getSysUpper(getParent());
		    int sysLower = Globals.getInstance().getSysLower(getParent());

		    int diaUpper = Globals.getInstance().getDiaUpper(getParent());
		    int diaLower = Globals.getInstance().getDiaUpper(getParent());

		    int hrUpper = Globals.getInstance().getHrUpper(getParent());
		    int hrLower = Globals.getInstance().getHrLower(getParent());
		    
		 
		 	for (int i=0;i<rowsArrayGraph.size();i++) {
		 		
		 		DataLogBPTracker row = rowsArrayGraph.get(i);
		 		currdate = Globals.getInstance().getFormatedDateString(row.reading_on, format);
		 		uid = row.log_bp_id;
		 		currSys = row.systole;
		 		currDia = row.diastole;
		 		currHr = row.hr;
		 		int counter=1;
		 		
		 		if (currSys >= sysLower && currSys <= sysUpper) {
		 			rangeSys++;
		 		}
		 		if (currDia >= diaLower && currDia <= diaUpper) {
		 			rangeDia++;
		 		}
		 		if (currHr >= hrLower && currHr <= hrUpper) {
		 			rangeHr++;
		 		}
		 		
		 		if (i < 1) {
		 			maxSys = currSys;
		 			minSys = currSys;
		 			maxDia = currDia;
		 			minDia = currDia;
		 			maxHr = currHr;
		 			minHr = currHr;
		 		}
		 		else {
		 			if (currSys > maxSys) {
		 				maxSys = currSys;
		 			}
		 			if (currSys < minSys) {
		 				minSys = currSys;
		 			}
		 			if (currDia > maxDia) {
		 				maxDia = currDia;
		 			}
		 			if (currDia < minDia) {
		 				minDia = currDia;
		 			}
		 			if (currHr > maxHr) {
		 				maxHr = currHr;
		 			}
		 			if (currHr < minHr) {
		 				minHr = currHr;
		 			}
		 		}
		 			
		 		totalSys += currSys;
		 		totalDia += currDia;
		 		totalHr += currHr;
		 		
		 		// Only the first row seen for a date computes that day's average; later rows of
		 		// the same date find the key already present and skip.
		 		if (dicGraphvalue.get(currdate) == null) {
		 			
		 			// average all readings of the same day
		 			for(int j=0;j<rowsArrayGraph.size();j++) {
		 				DataLogBPTracker innerRow = rowsArrayGraph.get(j);
		 				int InnerUId = innerRow.log_bp_id;
		 				String innerCurrDate = Globals.getInstance().getFormatedDateString(innerRow.reading_on, format);

		 				// Rows are matched by formatted date, and the outer row is skipped by id
		 				// so it is not counted twice. For example, readings 130 and 111 on one day
		 				// give counter 2 and a systolic average of 241 / 2 = 120.
		 				if (uid != InnerUId) {
		 					if (currdate.equalsIgnoreCase(innerCurrDate)) {
		 						currSys = currSys +  innerRow.systole;
		 						currDia = currDia + innerRow.diastole;
		 						currHr = currHr + innerRow.hr;
		 						counter++;
		 					}
		 				}
		 				
		 			}
		 			
		 			// Sums and counter are ints, so each average is an integer quotient before it
		 			// becomes a float. MaxValue keeps the highest daily average of any of the
		 			// three measures.
		 			float currMaxValue = calculateMax((currSys / counter), (currDia / counter), (currHr / counter));
		 			if (MaxValue <  currMaxValue) {
		 				MaxValue = currMaxValue;
		 			}
		 			
		 			dicGraphvalue.put(currdate, new SysDiaHr(currSys / counter, currDia / counter, currHr / counter));
		 		}
		 	}
		 	
		 	
		 	Date[] dates = new Date[dictKeyOrdered.size()];
		    double[] sys = new double[dictKeyOrdered.size()];
		    double[] dia = new double[dictKeyOrdered.size()];
		    double[] hr = new double[dictKeyOrdered.size()];
		    
		   // The top of the y axis is 10% above the highest daily average, e.g. 140 gives 154.
		   // With no readings it falls back to 100.
		   if ( MaxValue <= 0) {
			   MaxValue = 100;
		   }
		   else {
		    	MaxValue = (float)(MaxValue * 1.1);
		   }
		    	
		    // Walks from the oldest day (last index) to today. MinValue takes the oldest day's
		    // minimum and then any lower one. Any day without readings, including an empty oldest
		    // day, leaves the y-axis floor at zero.
		    for (int i=dictKeyOrdered.size()-1;i>=0;i--) {
		    	String key = dictKeyOrdered.get(i);
		    	SysDiaHr graphValue = dicGraphvalue.get(key);
		    	if (graphValue != null) {
		    		float mVal = calculateMin(graphValue.Sys, graphValue.Dia, graphValue.Hr);
		    		if (i == dictKeyOrdered.size() -1) {
		    			MinValue = mVal;
		    		}
		    		else {
		    			if (mVal < MinValue) {
		    				MinValue = mVal;
		    			}
		    		}
		    		sys[i] = graphValue.Sys;
		    		dia[i] = graphValue.Dia;
		    		hr[i] = graphValue.Hr;
		    	}
		    	else {
		    		// no reading on this day: Double.MAX_VALUE leaves a gap in the chart
		    		if(MinValue > 0.0F) {
		    			MinValue = 0.0F;
		    		}
		    		sys[i] = Double.MAX_VALUE;
		    		dia[i] = Double.MAX_VALUE;
		    		hr[i] = Double.MAX_VALUE;
		    	}
		    	
		    	// Each slot's x value is its key string parsed back into a Date.
		    	dates[i] = Globals.getInstance().getDateFromString(key, "MM/dd/yyyy");
		    	
		    }
		    
			String[] titles = new String[] { "sys", "dia", "hr" };

			List<Date[]> d = new ArrayList<Date[]>();
			List<double[]> values = new ArrayList<double[]>();

			int length = titles.length;
			d.add(dates);

			
			values.add(sys);
			values.add(dia);
			values.add(hr);
			
			int[] colors = new int[] { Color.argb(255, 202, 41, 3), Color.argb(255, 182, 61, 208),Color.argb(255, 58, 110, 205)};
			PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,PointStyle.CIRCLE,PointStyle.CIRCLE };

			XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
			// The x range spans fromDate to todate in milliseconds, the same window the rows were
			// fetched for.
			setChartSettings(renderer, "", "", "", fromDate.getTime(), todate.getTime(),MinValue,MaxValue, Color.DKGRAY,
					Color.DKGRAY);
			renderer.getSeriesRendererCount();
	     
			mChartView = ChartFactory.getTimeChartView(getParent(), buildDateDataset(titles, d, values), renderer, format);
			
	 		// A new chart view is built on every call. Tag 101 lets the next call find and remove
	 		// the previous one, so charts do not stack in layoutGraph.
	 		mChartView.setTag(101);		
	 		

	 		if(layoutGraph.findViewWithTag(101)!=null)
	 			layoutGraph.removeView(layoutGraph.findViewWithTag(101));


	 		layoutGraph.addView(mChartView, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
	 				DrawerLayout.LayoutParams.MATCH_PARENT));		
		
		//convert dictionary into date, sys, dia and hr array
		//for sys dia and hr array convert it into averages if more than one record is available for a date 
	
	}	
}
