/*
 * Lets the user pick a weight on two wheels (whole units and tenths), switch between kilograms and
 * pounds, choose the log date, and save the entry. It also charts daily average weights against a
 * target line over a selectable window. onCreateView builds the view once: it wires the wheels,
 * unit buttons, action-bar date picker and filter buttons, then sets the wheels from the most
 * recent log or, failing that, the target weight. updateWheel and the wheel listener keep the
 * field wt in step with the wheels, and savePressed stores wt in kilograms. DrawGraphWeight
 * redraws the chart on resume, on filter or unit change and after a save. Each redraw replaces the
 * previous chart, which it finds by tag.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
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
import com.cyvoria.fitnessbuddyandroid.common.UserProfile;
import com.cyvoria.fitnessbuddyandroid.common.UserSettings;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.common.DateTimePickerDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.common.IDatePicker;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AddWTEntryFragment extends BaseFragment 
{
	
	/**
	 * Root view, inflated on the first onCreateView and handed back on later calls, so wheel
	 * positions and the selected filter survive being shown again.
	 */
	View mainView;
	TextView lblDay;
	TextView lblMonth;
	
	LinearLayout layoutGraph = null;
	int currIndex = 0;
	
	Button btnAddWT;
	Button btnHistory;
	Button leftBtn;
	Button rightBtn;
	Button btnPrev;
	Button btnNext;
	CustomListAdapter customListAdapter;
	/**
	 * Integer parsed from the pressed filter button's tag. DrawGraphWeight turns 1, 2, 3 and 4
	 * into windows of 30, 180, 365 and 730 days.
	 */
	int selectedFilter;
	ArrayList<String> list =new ArrayList<String>();
	WheelView picker1;
	WheelView picker2=null;
	/**
	 * wMax and wMin bound the whole-number wheel for the current unit and are set by updateWheel.
	 * That wheel's index is the whole weight minus wMin.
	 */
	int wMax;
	int wMin;
	private TextView weightValue;
	/**
	 * Weight shown on the wheels, in the current display unit. savePressed checks and stores this
	 * value, so it must match the wheels.
	 */
	float wt;
	ArrayList<String> arrayValues_Sys = new ArrayList<String>();
	ArrayList<String> arrayValues_Dia = new ArrayList<String>();
	
    private GraphicalView mChartView;
    
    /**
     * Shared by formatDouble, which resets its fraction digits on every call.
     */
    NumberFormat NUMBER_FORMAT= NumberFormat.getInstance();
    
    /**
     * Requesting an options menu makes the host call onCreateOptionsMenu, which adds no items.
     */
    public AddWTEntryFragment() {
        setHasOptionsMenu(true);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// On a repeat call the cached view is returned instead of being inflated again.
		if(mainView!=null)
		{				
			// A view can have only one parent, and adding it again while still attached throws
			// IllegalStateException, so it is detached first.
			ViewGroup parent = (ViewGroup) mainView.getParent();  
			if(parent != null)
				parent.removeView(mainView);
			return mainView;
		}
		else
		{
			//Initialize State
			selectedFilter = 1;
			
			//Load View
			mainView = inflater.inflate(R.layout.fragment_add_weight_tracker, null);
			weightValue=(TextView)mainView.findViewById(R.id.text2);
			layoutGraph = (LinearLayout)mainView.findViewById(R.id.graph);
			setTitle("Weight Track");
			picker1=(WheelView)mainView.findViewById(R.id.picker1);
			picker2=(WheelView)mainView.findViewById(R.id.picker2);
			// On this first call wMin is still 0, so updateWheel only installs adapters and reads
			// the wheels, without any unit conversion.
			updateWheel();
			picker1.addChangingListener(wlistener);
			picker2.addChangingListener(wlistener);
			leftBtn=(Button)mainView.findViewById(R.id.leftbtn);
			rightBtn=(Button)mainView.findViewById(R.id.rightbtn);
			leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_left_select));
					 rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_right_unselect));
					 Globals.getInstance().setWeightUnits(getParent(), "kgs");
					 unitPressed();
				}
			});
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_right_select));
					 leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_left_unselect));
					 Globals.getInstance().setWeightUnits(getParent(), "lbs");
					 unitPressed();
				}
			});
						
			// performClick runs the chosen button's handler, which saves the unit, sets wheel
			// bounds and draws the first chart. It must come after layoutGraph and the wheels are
			// looked up, and before the wheels are positioned below, which relies on wMin matching
			// the unit.
			if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
			{
				rightBtn.performClick();
			}
			else
				leftBtn.performClick();
			
			//Load View
			View customNav = LayoutInflater.from(getParent()).inflate(R.layout.ab_view_weight, null);
			TextView txtTitle = (TextView) customNav.findViewById(R.id.lblTitle);txtTitle.setText("Weight Track");
			
			lblMonth = (TextView)customNav.findViewById(R.id.lblMonth);
			lblDay = (TextView)customNav.findViewById(R.id.lblDay);
			
			ImageButton btnSetting = (ImageButton)customNav.findViewById(R.id.btn_setting);
			btnSetting.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					
					WTSettingsFragment frag = new WTSettingsFragment();
					frag.setShowMessage(true);
					TP_Global.fromMainActivity=false;
					getParent().Push(frag, true);
				}
			});
			
			View date = customNav.findViewById(R.id.layout_calandar);
			date.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					DateTimePickerDialogue dialogue = new DateTimePickerDialogue();
					// The picker opens on the shared tracker log date, not on today.
					dialogue.setCurrentDate(Globals.getInstance().getTrackerLogDate(getParent()));
					dialogue.setDatePickerListner(new IDatePicker() {
						
						@Override
						public void DatePicker_onSet(Date dt) 
						{
							// The chosen date is stored globally, and savePressed uses it as the
							// entry's reading date.
							Globals.getInstance().setTrackerLogDate(dt, getParent());
							updateTitleText();
						}

						@Override
						public void DatePicker_onCancel() {}
					});
					
					getParent().showDialog(dialogue);
				}
			});
			
	        getParent().getSupportActionBar().setDisplayShowCustomEnabled(true); 
	        getParent().getSupportActionBar().setCustomView(customNav);
	        
	        Button btn1M = (Button)mainView.findViewById(R.id.btn1M);
	        // btn1M starts selected, alongside the initial selectedFilter of 1.
	        btn1M.setSelected(true);
	        btn1M.setOnClickListener(filterPressed);
	        
	        Button btn6M = (Button)mainView.findViewById(R.id.btn6M);
	        btn6M.setOnClickListener(filterPressed);
	        
	        Button btn12M = (Button)mainView.findViewById(R.id.btn12M);
	        btn12M.setOnClickListener(filterPressed);
	        
	        Button btn24M = (Button)mainView.findViewById(R.id.btn24M);
	        btn24M.setOnClickListener(filterPressed);
	        
	        btnAddWT=(Button)mainView.findViewById(R.id.btnAddBP);
	        btnAddWT.setOnClickListener(new View.OnClickListener() 
	        {
	        	@Override
				public void onClick(View v) 
	        	{
	        		savePressed();
				}
	        });
	        
	        btnHistory=(Button)mainView.findViewById(R.id.btnHistory);
	        btnHistory.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{	
					WTHistoryFragment frag = new WTHistoryFragment();
					getParent().Push(frag, true);
				}
			});	        
	        
			updateTitleText();
			
			NumberFormat ns =NumberFormat.getInstance();
			Database DB = new Database(getParent());
			DataLogWTTracker log = new DataLogWTTracker();
			// Loads the most recent stored log. A weight of 0 or less is taken to mean there is
			// none.
			log.initWithRecentLog(DB);			
			if(log.weight > 0)
			{
				wt = log.weight;
				if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
				{
					// savePressed converts pounds to kilograms before storing, so stored weights
					// are converted back when pounds are shown.
					wt =Globals.getInstance().kgs_lbs(log.weight);
				}
				
				// Rounds to one decimal and splits whole from tenths. For example 72.46 becomes
				// "72.5", giving parts "72" and "5".
				String swt = String.format("%.1f", wt);				
				String w[] = swt.split("\\.");
				
				try {					
					// With wMin 10 the parts "72" and "5" set whole-wheel index 62 and tenths
					// index 5. A parse or index failure is printed and the wheels stay where they
					// were.
					picker1.setCurrentItem(ns.parse(w[0]).intValue()-wMin);
					picker2.setCurrentItem(ns.parse(w[1]).intValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The database is disposed in each branch once it is no longer needed.
				DB.dispose();
			}
			else
			{
				DB.dispose();
				UserSettings st = UserSettings.getInstance();
				st.load(getParent());
				// With no usable log, the wheels start at the target weight from the loaded user
				// settings.
				wt = st.getTargetWT();				
				String swt = String.format("%.1f", wt);				
				String w[] = swt.split("\\.");
				
				try {					
					picker1.setCurrentItem(ns.parse(w[0]).intValue()-wMin);
					picker2.setCurrentItem(ns.parse(w[1]).intValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			
			return mainView;
		}		
	}
	
	/**
	 * Runs after the unit is stored: new wheel bounds and conversion first, then a chart redrawn
	 * in the new unit.
	 */
	void unitPressed()
	{
		updateWheel();
		DrawGraphWeight(selectedFilter);
	}
	
	void updateWheel()
	{
		int oldMin = wMin;
		// Read before wMin is replaced, so the current weight is computed with the old bounds.
		float cur = (float)(picker1.getCurrentItem() + wMin + picker2.getCurrentItem()/10.0);
		if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
		{
			wMin=22;
			wMax=1100;
		}
		else
		{
			wMin=10;
			wMax=500;
		}
		NumericWheelAdapter adapter = new NumericWheelAdapter(getParent(), wMin, wMax);
		picker1.setViewAdapter(adapter);
		picker2.setViewAdapter(new NumericWheelAdapter(getParent(), 0, 9 , ".%d"));
		
		// Weight equals index plus wMin plus tenths over 10. Index 62, tenths 5 and wMin 10 give
		// 72.5. Switching units converts the current weight and moves the wheels to match it.
		if(oldMin != 0 && oldMin != wMin)
		{
			// A larger wMin means the switch went from kilograms (10) to pounds (22); a smaller
			// one means the reverse.
			cur = (wMin > oldMin) ? Globals.getInstance().kgs_lbs(cur) : Globals.getInstance().lbs_kgs(cur);
			// Rounding to whole tenths avoids float drift. A converted 159.8 lbs gives 1598
			// tenths, so the whole wheel goes to 1598 / 10 - 22 = 137 and the tenths wheel to 8.
			int tenths = Math.round(cur * 10);
			picker1.setCurrentItem(tenths / 10 - wMin);
			picker2.setCurrentItem(tenths % 10);
		}
		// Recomputes wt from the final wheel positions so the label and later saves match what is
		// shown.
		wt = Float.parseFloat((picker1.getCurrentItem() + wMin + picker2.getCurrentItem()/10.0)+"");
		weightValue.setText(String.format("%.1f %s", wt, Globals.getInstance().getWeightUnits(getParent())));
	}
	
	void updateTitleText()
	{
		Date d =Globals.getInstance().getTrackerLogDate(getParent());
		// Month and day of the shared log date are shown in the custom action-bar view.
		lblMonth.setText(Globals.getInstance().getFormatedDateString(d, "MMM"));
		lblDay.setText(Globals.getInstance().getFormatedDateString(d, "dd"));
	}
	
	/**
	 * Fires for either wheel and recomputes wt from both positions, so a change to the tenths
	 * alone also updates the label.
	 */
	OnWheelChangedListener wlistener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			wt = Float.parseFloat((picker1.getCurrentItem() + wMin + picker2.getCurrentItem()/10.0)+"");			
			weightValue.setText(String.format("%.1f %s",wt ,Globals.getInstance().getWeightUnits(getParent())));
		}
	};
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Adds no items, so the action bar shows only the custom view.
		return;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		switch (item.getItemId()) 
		{			
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void savePressed()
	{
		// wt is in the display unit. 10.0 is rejected, 10.1 is accepted, and the upper limit is
		// 999 in either unit.
		if(wt <= 10 || wt > 999)
		{	
            AlertDialog alertDialog = new AlertDialog.Builder(getParent()).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Please enter a valid weight.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                
				@Override
                public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                }
            });
            alertDialog.show();
		}
		else
		{
			final DataLogWTTracker dataLog = new DataLogWTTracker();
            dataLog.weight = wt;
            Log.v("weight is ===",wt+"<><<" );
            dataLog.uuid = Globals.getInstance().getUUID();            
            dataLog.user_id = Long.valueOf(Globals.getInstance().getAccountId());
            dataLog.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
            dataLog.reading_on = Globals.getInstance().getTrackerLogDate(getParent());
            // reading_on_utc is the moment of saving, while reading_on is the date picked by the
            // user.
            dataLog.reading_on_utc = new Date();
            dataLog.created_on = Globals.getInstance().convertToUTC(new java.util.Date(),getParent());
            dataLog.updated_on = Globals.getInstance().convertToUTC(new java.util.Date(),getParent());
                       
            if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
			{
				// Stored weights are always kilograms, whichever unit the wheels show.
				dataLog.weight = Globals.getInstance().lbs_kgs(wt);
			}
            
            UserProfile p = UserProfile.getInstance().load(getParent());
            // Height comes from the profile and goes through feet_cms before it is stored with the
            // entry.
            dataLog.height = Globals.getInstance().feet_cms(p.getHeight());
                        
            UserSettings st = UserSettings.getInstance().load(getParent());
			// With tags enabled, saving waits for the tag dialogue. Only its Done callback writes
			// the row, and no success alert is shown on that path.
			if(st.isShowTagsWT())
			{
				AddTagsDialogue dialogue = new AddTagsDialogue();
				dialogue.setTagDialogueListner(new AddTagsDialogue.ITags() 
				{
					@Override
					public void Done(String tag_id)
					{
						// tag_id is attached before insertion so it is written with the rest of
						// the entry.
						Database DB = new Database(getParent(), true);
						dataLog.tags = tag_id;
	                    DB.dataLogWTTrackers.add(dataLog);
	                    DB.submitChanges();
	                    saveComplete(DB);
					}
				});
				
				Log.e("trackerid", getString(R.string.wt_tracker_id));
				dialogue.setTracker_id(Integer.parseInt(getString(R.string.wt_tracker_id)));
				getParent().showDialog(dialogue);
			}
			else
			{
				// Writes the entry straight away, then redraws the chart through saveComplete
				// before confirming with an alert.
				final Database DB = new Database(getParent(), true);
                DB.dataLogWTTrackers.add(dataLog);
                DB.submitChanges();
                saveComplete(DB);
                
				AlertDialog alertDialog = new AlertDialog.Builder(getParent()).create();
                alertDialog.setTitle("Success");
                alertDialog.setMessage("Log successfully saved.");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    
					@Override
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                    }
                });
                alertDialog.show();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the custom action-bar view and redraws the chart each time the fragment
		// resumes.
		getParent().getSupportActionBar().setDisplayShowCustomEnabled(true);
		DrawGraphWeight(selectedFilter);		
	}
		
	/**
	 * The chart is redrawn with its own database connection, so the save's connection is disposed
	 * only after the redraw.
	 */
	void saveComplete(Database db)
	{
		DrawGraphWeight(selectedFilter);
		db.dispose();		
	}
	
protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
	
	XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	setRenderer(renderer, colors, styles);
	return renderer;
}
/**
 * Adds one series renderer per color, pairing colors[i] with styles[i], so styles must be at least
 * as long as colors. Text sizes go through convertToPixels.
 */
protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
 	renderer.setAxisTitleTextSize(Globals.getInstance().convertToPixels(8, getParent()));
	renderer.setChartTitleTextSize(Globals.getInstance().convertToPixels(8, getParent()));
	renderer.setLabelsTextSize(Globals.getInstance().convertToPixels(12, getParent()));
	renderer.setLegendTextSize(Globals.getInstance().convertToPixels(8, getParent()));
	renderer.setAntialiasing(true);
	renderer.setMarginsColor(Color.argb(0xff, 0xEE, 0xEF, 0xEF));
	renderer.setPointSize(10);
	renderer.setMargins(new int[] { 20, 100, 20, 20 });
	int length = colors.length;
	for (int i = 0; i < length; i++) {
	XYSeriesRenderer r = new XYSeriesRenderer();
	r.setLineWidth(5);
	r.setFillPoints(true);
	r.setColor(colors[i]);
	r.setPointStyle(styles[i]);
	renderer.addSeriesRenderer(r);
	}
}

/**
 * Fixes the visible range to the given x span in milliseconds and the given y span, with panning
 * disabled.
 */
protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, double xMin,
double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
	renderer.setPanEnabled(false);
	renderer.setAxesColor(Color.argb(0xff, 0xEE, 0xEF, 0xEF));
	renderer.setApplyBackgroundColor(false);

	renderer.setXAxisMin(xMin);
	renderer.setXAxisMax(xMax);
	renderer.setYAxisMin(yMin);
	renderer.setYAxisMax(yMax);
	renderer.setLabelsColor(Color.argb(0xff, 0x8C, 0x9B, 0xA3));
	renderer.setLegendHeight(10);
	// A count of 0 turns off the renderer's own x labels.
	renderer.setXLabels(0);
	renderer.setShowGrid(true);
	renderer.setYLabelsVerticalPadding(-12);
	renderer.setYLabelsPadding(10);
	renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
	renderer.setGridColor(Color.argb(0xff, 0x8C, 0x9B, 0xA3));
}

/**
 * Builds one time series per title and pairs it with yValues at the same index.
 */
protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues, List<double[]> yValues) {
	
	XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	int length = titles.length;
		for (int i = 0; i < length; i++) {
			TimeSeries series = new TimeSeries(titles[i]);
		// Each series takes its dates from the first date array, so every y array must be at least
		// as long as that array.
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
 * Loads the logs in the chosen window and averages readings that share a calendar day. It then
 * builds a "wt" series of daily averages and a flat "target" series, and replaces any chart
 * already in layoutGraph.
 */
protected void DrawGraphWeight(int selectIndex) 
{
	Database DB = new Database(getParent());
	DataLogWTTracker dataLogDetail = new DataLogWTTracker();
	
	Date toDate = Globals.getInstance().getToDate(new Date(), getParent());
	// The 7-day start is replaced in each of the four filter branches.
	Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
	
	ArrayList<DataLogWTTracker> rowsArrayGraph = null; 
	
	ArrayList<String> dictKeyOrdered = new ArrayList<String>();
	Map<String,Float> dicGraphvalue = new HashMap<String,Float>();
	
	if(selectIndex ==1) 
	{
		fromDate = Globals.getInstance().getFromDate(toDate, "D", -30);
		
		rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		for (int i = 0; i < 30; i++)
		{
			// Keys run backward from toDate: index 0 is toDate, and index 29 is 29 days before it
			// in the 30-day window.
			dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(toDate, -i), "MM/dd/yyyy"));
		}
	}
	else if (selectIndex == 2)
	{
		fromDate = Globals.getInstance().getFromDate(toDate, "D", -180);
		rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		 for (int i = 0; i < 180; i++) 
		 {
			 dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(toDate, -i), "MM/dd/yyyy"));
		 }
	}	
	else if (selectIndex == 3) 
	{
		 fromDate = Globals.getInstance().getFromDate(toDate, "D", -365);
		 rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		  for (int i = 0; i < 365; i++) 
		  {
			  dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(toDate, -i), "MM/dd/yyyy"));
		  }
	} 
	else if (selectIndex == 4) 
	{
		 fromDate = Globals.getInstance().getFromDate(toDate, "D", -730);
		 rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		  for (int i = 0; i < 730; i++) 
		  {
			  dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(toDate, -i), "MM/dd/yyyy"));
		  }
	}
	
	DB.dispose();
		 
	String currdate;
	DataLogWTTracker row;
	float MaxValue = 0, MinValue = 0 ;
    String format = "MM/dd/yyyy";
    int counter;
	
	float minWt= 0;
	float maxWt= 0;
	float totalWt= 0;
    	
		// Runs over raw rows. minWt and maxWt come from single readings, not daily averages, after
		// unit conversion.
		for (int i = 0; i < rowsArrayGraph.size(); i++) 
		{		
			row = rowsArrayGraph.get(i);
			currdate = Globals.getInstance().getFormatedDateString(row.reading_on, format);
			
			int uid = row.log_weight_id;
			float currWt = row.weight;
			if(currWt<0)
			{
				// A negative stored weight counts as 0 for the min, max and running total.
				currWt=0;
			}			
			
			if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
			{
				currWt = Globals.getInstance().kgs_lbs(currWt);
			}
			
			counter = 1;
						
			
			// The first row seeds both min and max, so later rows only need to compare.
			if(i<1)
			{
				maxWt = currWt;
				minWt= currWt;
			}
			else
			{
				if(maxWt < currWt)
				{
					maxWt = currWt;
				}
				if(minWt > currWt)
				{
					minWt = currWt; 
				}
				
			}
			totalWt =  totalWt + currWt;
			
			// Each date is averaged only once, on its first row; later rows of that date find the
			// key present and skip the inner scan.
			if(dicGraphvalue.get(currdate) == null)
			{
				for (int j = 0; j < rowsArrayGraph.size(); j++)
				{
					DataLogWTTracker innerRow = rowsArrayGraph.get(j);
					int InnerUId = innerRow.log_weight_id;
					String InnerCurrdate = Globals.getInstance().getFormatedDateString(innerRow.reading_on, format);
					// The inner scan skips the current row by id, so every other row of that
					// date is averaged in.
					if(uid == InnerUId)
					{
						continue;
					}
					else
					{
						if(currdate.equalsIgnoreCase(InnerCurrdate))
						{
							float RowBaloodSugar = innerRow.weight;
							if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
							{
								RowBaloodSugar = Globals.getInstance().kgs_lbs(RowBaloodSugar);
							}
							currWt = currWt + RowBaloodSugar;
							counter += 1;							
						}
					}
				}
				// Two readings of 70 and 72 on the same date give a sum of 142 and a counter of 2,
				// so that day's value is 71.
				dicGraphvalue.put(currdate,(currWt/(float)counter));	
			}			
		}

		// Target weight drives both the flat target series and the top of the y axis.
		float targetWt=Globals.getInstance().getTargetWeight(getParent());
		
		Date [] dates = new Date[dictKeyOrdered.size()];
		double [] wt = new double[dictKeyOrdered.size()];
		double [] min = new double[dictKeyOrdered.size()];
		double [] max = new double[dictKeyOrdered.size()];
		double [] avg = new double[dictKeyOrdered.size()];
		
		// With a highest reading of 80 and a target of 75, MaxValue becomes 80 and then 88.
		MaxValue = maxWt;
		if(targetWt > MaxValue)
		{
			MaxValue = targetWt;
		}
		// Leave 10% headroom above the highest value; fall back to 100 with no data
		if(MaxValue <= 0)
		{
			MaxValue = 100;
		}
		else
		{
			MaxValue = (float) (MaxValue * 1.1);
		}
		
		// Walks from the oldest day to toDate. The oldest day's average seeds MinValue, but any
		// day without data forces it to 0. The y axis therefore starts above zero only when every
		// day in the window has a reading.
		for (int i = dictKeyOrdered.size() -1 ; i >= 0; i--)
		{
			String key= dictKeyOrdered.get(i);
			Float graphValue = dicGraphvalue.get(key);
			float newBs = 0;
			
			if(graphValue != null)
			{
				newBs = graphValue;
				if(i == dictKeyOrdered.size() - 1 )
				{
					MinValue = newBs;
				}
				else if(newBs < MinValue)
				{
					MinValue = newBs;
				}
			}
			else
			{
				if( MinValue > 0)
				{
					MinValue = 0;
				}
			}
			
			dates[i] = Globals.getInstance().getDateFromString(key, format);			
			if(newBs > 0)
			{
				wt[i] = newBs;
			}
			else
			{
				// Days with no average, or an average of zero, get Double.MAX_VALUE instead of a
				// weight, which is far above MaxValue.
				wt[i] = Double.MAX_VALUE;;
			}
			
			min[i] = minWt;
			max[i] = maxWt;
			avg[i] = targetWt;
		}
		
		String[] titles = new String[] { "wt", "target" };
		List<Date[]> d = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		int length = titles.length;
		
		// One shared date array serves both series, matching how buildDateDataset reads its x
		// values.
		d.add(dates);
		values.add(wt);
		values.add(avg);
				
		int[] colors = new int[] {Color.argb(0xff,0x49,0x8E,0xB1), Color.GREEN };
		PointStyle[] styles = new PointStyle[] {  PointStyle.CIRCLE, PointStyle.POINT } ;
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		// The x range runs from the window's start to toDate in milliseconds, and the y range uses
		// the MinValue and MaxValue found above.
		setChartSettings(renderer, "", "", "",
		fromDate.getTime(), toDate.getTime(), MinValue, MaxValue,
		Color.RED, Color.DKGRAY);
		renderer.getSeriesRendererCount();
		
	    mChartView = ChartFactory.getTimeChartView(getParent(), buildDateDataset(titles, d, values), renderer, format);
	    mChartView.setTag(101);
	    
		// Tag 101 marks the chart view. The previous one is removed first so repeated redraws
		// replace the chart instead of stacking copies.
		if(layoutGraph.findViewWithTag(101)!=null)
		{
			layoutGraph.removeView(layoutGraph.findViewWithTag(101));
		}
	    layoutGraph.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Handles all four filter buttons. It clears the selection on every sibling and marks the
	 * pressed one.
	 */
	View.OnClickListener filterPressed = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			ViewGroup parent = (ViewGroup) v.getParent();
			// Every child of the pressed button's parent is cast to Button, so that container must
			// hold only buttons.
			for(int i=0; i<parent.getChildCount(); i++)
				((Button)parent.getChildAt(i)).setSelected(false);
			
			v.setSelected(true);
			// The tag must be an integer string. A non-number makes parseInt throw.
			selectedFilter = Integer.parseInt(v.getTag().toString());
			
			DrawGraphWeight(selectedFilter);
		}
	};
	
	/**
	 * Both fraction-digit limits are set on the shared formatter on each call.
	 * formatDouble(72.456, 1, 2) gives "72.46" in an English locale.
	 */
	public String formatDouble(double doubleToFormat, int min, int max)
	{
		
		NUMBER_FORMAT.setMaximumFractionDigits(max);
		NUMBER_FORMAT.setMinimumFractionDigits(min);
		
		return NUMBER_FORMAT.format(doubleToFormat);
	}
}
