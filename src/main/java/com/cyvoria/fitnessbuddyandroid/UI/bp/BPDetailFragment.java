/*
 * Shows one blood-pressure reading in detail: the systolic and heart-rate text, the reading's date
 * and time in its own time zone, markers placed along a systolic and a diastolic scale, an
 * editable note, tag chips with averages, and a 30-day chart of daily averages. The caller must
 * set the reading, the sys and hr strings and the measurement list through the setters before the
 * view is created, since onCreateView and the tag chips read them straight away. Note and tag
 * edits change the shared dataLog in place and persist it through savedata. The trash menu item
 * marks the reading deleted and pops the screen.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.wt.AddTagsDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.wt.FB_WTNotesDialogue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BPDetailFragment extends BaseFragment {
    /**
     * Holds the delete confirmation dialog so its button listeners can cancel it after show() has
     * returned it.
     */
    AlertDialog builder;
    /**
     * Readings averaged for each tag chip. The entry whose log_bp_id matches dataLog is swapped
     * for dataLog itself while averaging, so edits made on this screen count even before this list
     * changes.
     */
    ArrayList<DataLogBPTracker> measurementArray;
    //BP detail.
    TextView SYS, HR, bpDate, bpTime;
    //For deletion.
    Button remove;
    //For notes.
    TextView mNotes;
    //Sys and hr text shown in the detail.
    String sys;
    String hr;
    String date;
    String time;
    int selectedFilter;
    private GraphicalView mChartView;
    LinearLayout layoutGraph=null, scrollView;
    public ArrayList<DataLogBPTracker> getMeasurementArray() {
		return measurementArray;
	}
	public void setMeasurementArray(ArrayList<DataLogBPTracker> measurementArray) {
		this.measurementArray = measurementArray;
	}
	/**
	 * The reading on display. The notes and tags dialogs write into it directly, and savedata and
	 * deletePressed persist this same object.
	 */
	DataLogBPTracker dataLog;
	
	public String getsys() {
		return sys;
	}

	public void setsys(String sys) {
		this.sys = sys;
	}
	public String gethr() {
		return hr;
	}
	public void sethr(String hr) {
		this.hr = hr;
	}
	public DataLogBPTracker getBPData() {
		return dataLog;
	}

	public void setBPData(DataLogBPTracker bp) {
		this.dataLog = bp;
	}
	public BPDetailFragment() {
		super();
		// Needed for onCreateOptionsMenu to be called and the trash icon to appear.
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 	{
		setTitle("BP Details");
		View v = inflater.inflate(R.layout.fragment_bp_detail, null);
		showBack();
		
		SYS = (TextView) v.findViewById(R.id.bp_sys);
		HR=(TextView) v.findViewById(R.id.bp_hr);
		bpDate=(TextView) v.findViewById(R.id.bp_date);
		bpTime=(TextView) v.findViewById(R.id.bp_time);
		scrollView=(LinearLayout) v.findViewById(R.id.scroll_tags);
		layoutGraph=(LinearLayout) v.findViewById(R.id.graph);
		
		SYS.setText(getsys());
		HR.setText(gethr());
		// dataLog must be non-null here; a fragment shown without setBPData throws at this line.
		bpDate.setText(Globals.getInstance().getFormatedDateString((dataLog.reading_on),"EEEE, MMM dd", this.dataLog.time_zone));
		bpTime.setText(Globals.getInstance().getFormatedDateString((dataLog.reading_on),"hh:mm a",this.dataLog.time_zone));
		
		mNotes=(TextView) v.findViewById(R.id.notes);
		

		// A null or empty note leaves the layout's own text in place.
		if (dataLog.notes != null && dataLog.notes.length() > 0)
			mNotes.setText(dataLog.notes);
		
		mNotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				FB_WTNotesDialogue notes = new FB_WTNotesDialogue();
				notes.setNote(dataLog.notes);
				notes.setListener(new FB_WTNotesDialogue.INotes() {

					@Override
					public void INotes_onSet(String note) {
						// Updates the model first, then the label, then persists, so the stored
						// note always matches what the label shows.
						dataLog.notes = note;
						mNotes.setText(note);
						savedata();
					}

					@Override
					public void INotes_onCancel() {

					}
				});

				getParent().showDialog(notes);
			}
		});
		
		ImageButton btntag = (ImageButton) v.findViewById(R.id.btn_addtag);
		btntag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AddTagsDialogue dialogue = new AddTagsDialogue();
				dialogue.setTags(dataLog.tags);
				dialogue.setTagDialogueListner(new AddTagsDialogue.ITags() {

					@Override
					public void Done(String tags) {

						// Replaces the whole comma-separated tag string, saves it, and then
						// rebuilds the chips so every tag average is recomputed with the new tags.
						dataLog.tags = tags;
						savedata();
						generateTagsView();

					}

				});

				// The tracker id comes from a string resource. If the resource is not a plain
				// integer, Integer.parseInt throws.
				dialogue.setTracker_id(Integer.parseInt(getString(R.string.bp_tracker_id)));

				getParent().showDialog(dialogue);
			}

		});
		
		
		ImageView hrI=(ImageView)v.findViewById(R.id.img_indicator);
		ImageView hr2=(ImageView)v.findViewById(R.id.img_indicator1);
		// Clamps systolic to 230 and maps the range 50–230 onto a 142 dp track. Example: systolic
		// 140 gives (140−50)/180 = 0.5, so point is 71 dp converted to pixels. Values at or below
		// 50 give 0.
		int val=dataLog.systole>230?230:dataLog.systole;
		int mHR=230;
		int rHR=50;
		float mVal=(val*1.0f-rHR)/(mHR*1.0f-rHR);
		if(mVal<0)
			mVal=0;
		int point = Math.round(Globals.getInstance().convertToPixels(142,	getParent())*mVal);
		android.widget.RelativeLayout.LayoutParams params =	new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Shifts the marker left by 5 dp, presumably to centre it on the point. At mVal 0 this
		// makes the margin negative, −5 dp.
		params.setMargins(point - Globals.getInstance().convertToPixels(5,this.getParent()), 0, 0, 0);
		hrI.setLayoutParams(params);

		
		
		// Same mapping for diastolic over 35–135. Example: diastolic 85 gives (85−35)/100 = 0.5,
		// the middle of the 142 dp track.
		val=dataLog.diastole>135?135:dataLog.diastole;
		mHR=135;
		rHR=35;
		mVal=(val*1.0f-rHR)/(mHR*1.0f-rHR);
		if(mVal<0)
			mVal=0;
		point = Math.round(Globals.getInstance().convertToPixels(142,	getParent())*mVal);
		android.widget.RelativeLayout.LayoutParams params1 =	new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.setMargins(point - Globals.getInstance().convertToPixels(5,this.getParent()), 0, 0, 0);
		hr2.setLayoutParams(params1);
		
		generateTagsView();
		DrawGraph();
		return v;
	}
	
	/**
	 * Stamps updated_on in UTC and sets dirty before adding the reading to the database and
	 * submitting. The database is opened with a true flag here, unlike the plain constructor
	 * DrawGraph uses.
	 */
	void savedata() {
		Database DB = new Database(getParent(),true);
		dataLog.updated_on = Globals.getInstance().convertToUTC((new Date()),getParent());
		dataLog.dirty=true;
		DB.dataLogBPTrackers.add(dataLog);
		DB.submitChanges();
		DB.dispose();
	}
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
				// Item id 0 is the only menu item, and onOptionsItemSelected matches it by that
				// id.
				menu.add(0, 0, 0,"").setIcon(R.drawable.trashcan).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Case 0 only shows the dialog. The delete itself runs from the "Yes" listener. The
			// super call returns its result whichever item was chosen.
			switch (item.getItemId()) {
				case 0:
					 builder=new AlertDialog.Builder(getParent()).setTitle("Delete")
					.setMessage("Are you sure you want to delete this measurement?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
						builder.cancel();
						// The delete runs before Pop, so the record is written before this screen
						// leaves the stack.
						deletePressed();
						getParent().Pop();							
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.cancel();
						}
					}).show();
				 break;
		 
			}
			return super.onOptionsItemSelected(item); 
			}
		/**
		 * Soft delete: the row is kept but gets deleted_on, a fresh updated_on and the dirty flag,
		 * and is then submitted through the same add path savedata uses.
		 */
		public void deletePressed() {
			Database DB = new Database(getParent(),true);
			dataLog.updated_on = Globals.getInstance().convertToUTC((new Date()),getParent());
			dataLog.deleted_on = new Date();
			dataLog.dirty = true;
			DB.dataLogBPTrackers.add(dataLog);
			DB.submitChanges();
			DB.dispose();
		}

		
		void generateTagsView(){
			
			// Clears old chips first so that calling this again after a tag edit does not stack
			// duplicate chips.
			scrollView.removeAllViews();
			
			// The "All" chip always comes first and has no left margin. Each tag chip after it
			// gets a 10 px left margin.
			View iv = getTagsView("All");
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			scrollView.addView(iv, layoutParams);
			
			if(dataLog.tags!=null&&dataLog.tags.length()>0){
				
				// Splits on bare commas with no trimming, so "Work, Home" makes a chip for " Home"
				// with its leading space.
				String[] tags = dataLog.tags.split(",");
				for (String t : tags) {
					View ivx = getTagsView(t);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setMargins(10, 0, 0, 0);
					scrollView.addView(ivx, lp);
				}
			}
		}
		
		View getTagsView(String tag){
			
			LayoutInflater inflater = (LayoutInflater) getParent().getSystemService(getParent().LAYOUT_INFLATER_SERVICE);
			View iv = inflater.inflate(R.layout.view_tags, null);
			iv.setBackgroundColor(Color.argb(255, 233, 235, 238));
			TextView lblTag = (TextView) iv.findViewById(R.id.txt1);
			lblTag.setTypeface(Globals.getInstance().getFont(getParent()),Typeface.BOLD);
			lblTag.setText(tag);
			
			// Each chip's second line shows the rounded-down averages as sys/dia/hr, for example
			// "Average~125/82/70".
			BP x=getTagAverage(tag);
			TextView lblAvg=(TextView)iv.findViewById(R.id.bottom_txt1);
			lblAvg.setTypeface(Globals.getInstance().getFont(getParent()));
			lblAvg.setText(String.format("Average~%d/%d/%d", x.sys,x.dia,x.hr));
			
			return iv;
		}
		
		/**
		 * A single pass over measurementArray, which must be non-null. "All" is matched ignoring
		 * case and takes every reading. Any other tag must equal one of the reading's comma-split
		 * tags exactly, case included.
		 */
		BP getTagAverage(String tag){

			int tagMeasurementCount = 0;		
			BP tagMeasurementTotal = new BP();
		
			
			for (DataLogBPTracker l : measurementArray) {
				
				DataLogBPTracker log = l;

				if (l.log_bp_id == this.dataLog.log_bp_id)
					log = this.dataLog;
				
				if (tag.equalsIgnoreCase("All")){
					
					tagMeasurementTotal.hr += log.hr;
					tagMeasurementTotal.sys += log.systole;
					tagMeasurementTotal.dia += log.diastole;
					tagMeasurementCount++;
				}
				else if (log.tags != null && log.tags.length() > 0) {

					ArrayList<String> tags = new ArrayList<String>(
							Arrays.asList(log.tags.split(",")));

					if (tags.contains(tag)) {

						tagMeasurementTotal.hr += log.hr;
						tagMeasurementTotal.sys += log.systole;
						tagMeasurementTotal.dia += log.diastole;
						tagMeasurementCount++;
					}
				}
			}
			
			BP tagAverage = new BP();
			// Averages are computed only when the summed diastolic is positive. Otherwise, for
			// example when no reading has this tag, all three fields stay at their default, and
			// division by a zero count never happens.
			if (tagMeasurementTotal.dia > 0) {
				
				// Integer division truncates: two readings with hr 71 and 72 average to 71.
				tagAverage.hr=tagMeasurementTotal.hr/tagMeasurementCount;
				tagAverage.sys=tagMeasurementTotal.sys/tagMeasurementCount;
				tagAverage.dia=tagMeasurementTotal.dia/tagMeasurementCount;
			}
			return tagAverage;
		}
		
		/**
	     * Builds an XY multiple series renderer.
	     * 
	     * @param colors the series rendering colors
	     * @param styles the series point styles
	     * @return the XY multiple series renderers
	     */
	    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
	      XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	      setRenderer(renderer, colors, styles);
	      return renderer;
	    }
	    
	    protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
	    	renderer.setAxisTitleTextSize(Globals.getInstance().convertToPixels(8, getParent()));
	    	renderer.setChartTitleTextSize(Globals.getInstance().convertToPixels(8, getParent()));
	    	renderer.setLabelsTextSize(Globals.getInstance().convertToPixels(12,getParent()));
	    	renderer.setLegendTextSize(Globals.getInstance().convertToPixels(8, getParent()));	    	
	        
	        // One series renderer is made per colour. styles is indexed with the same i, so it
	        // must be at least as long as colors.
	        int length = colors.length;
	        renderer.setAntialiasing(true);
	        renderer.setMarginsColor(Color.argb(255, 238, 239, 239));
	        renderer.setPointSize(10f);
	        renderer.setMargins(new int[] { 20, 100, 20, 20 });

	        for (int i = 0; i < length; i++) {
			      XYSeriesRenderer r = new XYSeriesRenderer();
			      r.setLineWidth(5f);
			      r.setFillPoints(true);
	          r.setColor(colors[i]);
	          r.setPointStyle(styles[i]);
	          renderer.addSeriesRenderer(r);
	        }
	    }
	    
	    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
	        String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
	      renderer.setPanEnabled(false);
	      renderer.setAxesColor(Color.argb(255, 238, 239, 239));
	      renderer.setApplyBackgroundColor(false);
	      renderer.setXAxisMin(xMin);
	      renderer.setXAxisMax(xMax);
	      renderer.setYAxisMin(yMin);
	      renderer.setYAxisMax(yMax);
	      renderer.setLabelsColor(Color.argb(255, 140, 155, 163));
		  renderer.setLegendHeight(10);
		  // Zero default X labels, so only the format passed to getTimeChartView drives the date
		  // axis.
		  renderer.setXLabels(0);
		  renderer.setShowGrid(true);
		  renderer.setYLabelsVerticalPadding(-12);
		  renderer.setYLabelsPadding(10);
		  renderer.setYLabelsAlign(Paint.Align.RIGHT,0);
		  renderer.setGridColor(Color.argb(255, 140, 155, 163));
	    }
	    

	    /**
	     * Builds an XY multiple time dataset using the provided values.
	     * 
	     * @param titles the series titles
	     * @param xValues the values for the X axis
	     * @param yValues the values for the Y axis
	     * @return the XY multiple time dataset
	     */
	    protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues,
	        List<double[]> yValues) {
	      XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	      int length = titles.length;
	      for (int i = 0; i < length; i++) {
	        TimeSeries series = new TimeSeries(titles[i]);
	        // Every series uses the first date array as its X values. Each yValues array must be
	        // at least that long, or the inner loop goes out of bounds.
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
	     * Returns the largest of three values. On ties the later argument wins the comparison, for
	     * example (120,120,80) returns avgEps, 120.
	     */
	    float calculateMax(float avgSys, float avgEps, float avgFFM){
		    	float maxValue = 0;
				if(avgSys > avgEps){
					if(avgSys > avgFFM){
						maxValue = avgSys;
					}else{
						maxValue = avgFFM;
					}
				}else{
					if(avgEps > avgFFM){
						maxValue = avgEps;
					}else{
						maxValue = avgFFM;												
					}
				}
				
				return maxValue;
	    }
	    
	    /**
	     * Returns the smallest of three values, by the same nested comparisons as calculateMax.
	     */
	    float calculateMin(float avgSys, float avgEps, float avgFFM){
	    	float minValue = 0;
			if(avgSys < avgEps){
				if(avgSys < avgFFM){
					minValue = avgSys;
				}else{
					minValue = avgFFM;
				}
			}else{
				if(avgEps < avgFFM){
					minValue = avgEps;
				}else{
					minValue = avgFFM;												
				}
			}
			
			return minValue;
    }	    
	    protected void DrawGraph(){
			Database DB=new Database(getParent());		
			ArrayList<DataLogBPTracker> rowsArrayGraph;
			DataLogBPTracker dataLogDetail=new DataLogBPTracker();		
			Date toDate=Globals.getInstance().getToDate(new Date(),getParent());
			Globals.getInstance().getFromDate(toDate,"D", -7);
			ArrayList<String> dictKeyOrdered=new ArrayList<String>();
			Map<String,SysDiaHr> dicGraphvalue=new HashMap<String,BPDetailFragment.SysDiaHr>();
			// The chart reads readings from 30 days before toDate up to toDate, and the X axis is
			// set to the same span.
			Date fromDate1=Globals.getInstance().getFromDate(toDate,"D", -30);
			rowsArrayGraph=dataLogDetail.getHistoryData(fromDate1, toDate, DB);
			// Builds 30 day keys, newest first: index 0 is toDate, and index 29 is 29 days
			// earlier.
			for (int i = 0; i < 30; i++) {
				dictKeyOrdered.add(Globals.getInstance()
						.getFormatedDateString(
								Globals.getInstance().addDays(toDate,	Integer.valueOf((i * -1))), "MM/dd/yyyy"));
			}
			DB.dispose();
			String format="MM/dd/yyyy";
			float MaxValue=0;
			int maxSys=0,minSys=0,maxDia=0,minDia=0,maxHr=0,minHr=0;
			int sysTot=0,sysAvg=0,diaTot=0,diaAvg=0,hrTot=0,hrAvg=0;
			int sysUpper=Globals.getInstance().getSysUpper(getParent());
			int sysLower=Globals.getInstance().getSysLower(getParent());
			int diaUpper=Globals.getInstance().getDiaUpper(getParent());
			int diaLower=Globals.getInstance().getDiaUpper(getParent());
			int hrUpper=Globals.getInstance().getHrUpper(getParent());
			int hrLower=Globals.getInstance().getHrLower(getParent());
			for (int i = 0; i < rowsArrayGraph.size(); i++) {
				DataLogBPTracker row=rowsArrayGraph.get(i);
				String currdate=Globals.getInstance().getFormatedDateString(row.reading_on,  format);
				int uid = row.log_bp_id;
				int currSys = row.systole;
				int currDia=row.diastole;
				int currHr = row.hr;
				int counter = 1;

				if((currSys >= sysLower) && (currSys <= sysUpper)){ sysAvg++; }
				if((currDia >= diaLower) && (currDia <= diaUpper)){ diaAvg++; }
				if((currHr >= hrLower) && (currHr <= hrUpper)){ hrAvg++; }				
				
				if(i < 1){
					minSys = currSys;
					maxSys = currSys;
					minDia = currDia;
					maxDia = currDia;
					minHr = currHr;
					maxHr = currHr;					
				}else{
					if(currSys > maxSys){ maxSys = currSys;}
					if(currSys < minSys){ minSys = currSys;}
					if(currDia > maxDia){ maxDia = currDia;}
					if(currDia < minDia){ minDia = currDia;}
					if(currHr > maxHr){ maxHr = currHr;}
					if(currHr < minHr){ minHr = currHr;}										
				}
				sysTot += currSys;
				diaTot += currDia;
				hrTot += currHr;
				
				// Average all readings of the same day into one graph point
				if(dicGraphvalue.get(currdate)==null){
					for (int j = 0; j < rowsArrayGraph.size(); j++) {
						DataLogBPTracker innerRow=rowsArrayGraph.get(j);
						int InnerUId = innerRow.log_bp_id;
						String innerCurrDate = Globals.getInstance().getFormatedDateString(innerRow.reading_on, format);
						if(uid != InnerUId && currdate.equalsIgnoreCase(innerCurrDate)){
							currSys += innerRow.systole;
							currDia += innerRow.diastole;
							currHr += innerRow.hr;							
							counter++;
						}
					}
					// The arguments are ints divided by int counter, so the averages are truncated
					// before being widened to float.
					float currMaxValue = calculateMax(currSys/counter,currDia/counter,currHr/counter);
					if(MaxValue < currMaxValue){
						MaxValue = currMaxValue;
					}
					dicGraphvalue.put(currdate, new SysDiaHr(currSys/counter, currDia/counter,currHr/counter));
				}
			}
			Date[] dates =new Date[dictKeyOrdered.size()];
			double[] sys =new double[dictKeyOrdered.size()];
			double[] dia =new double[dictKeyOrdered.size()];
			double[] hr =new double[dictKeyOrdered.size()];
			
			// Adds 10% headroom above the highest daily average, for example 150 becomes 165. If
			// there is no data, the axis top falls back to 100.
			MaxValue = (MaxValue <= 0) ? 100 : (float) (MaxValue*1.1);
			float MinValue=0;
			// Walks from the oldest key to the newest so that the arrays come out in chronological
			// order.
			for (int i = dictKeyOrdered.size()-1; i >= 0; i--) {
				String key=dictKeyOrdered.get(i);
				SysDiaHr graphValue=dicGraphvalue.get(key);
				if (graphValue!=null){
					
					float mVal = calculateMin(graphValue.Sys,graphValue.Dia,graphValue.Hr);
					// The running minimum is seeded from the oldest day only when that day has
					// data. Any day with no data forces MinValue down to at most 0, so the Y axis
					// starts at the lowest daily average only when all 30 days have readings.
					if(i == dictKeyOrdered.size()-1){
						MinValue = mVal;
					}else{
						if(mVal < MinValue){
						  MinValue = mVal;
						}
					}					
					sys[i]=graphValue.Sys;
					dia[i]=graphValue.Dia;
					hr[i]=graphValue.Hr;
				}
				else{
					MinValue = (MinValue > 0) ? 0: MinValue;			
					// Days without readings get Double.MAX_VALUE instead of 0 in all three series.
					sys[i]=Double.MAX_VALUE;
					dia[i]=Double.MAX_VALUE;
					hr[i]=Double.MAX_VALUE;					
				}
				dates[i]=Globals.getInstance().getDateFromString(key, format);
			}
			
			String[] titles = new String[]{"sys","dia","hr" };
			List<Date[]> d = new ArrayList<Date[]>();
			List<double[]> values = new ArrayList<double[]>();
			int length = titles.length;
			d.add(dates);
			values.add(sys);
			values.add(dia);
			values.add(hr);
			

			int[] colors = new int[] { Color.argb(255, 202, 41, 3),Color.argb(255, 182, 61, 208),Color.argb(255, 58, 110, 205) };
		    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE,PointStyle.CIRCLE };
		    XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		    setChartSettings(renderer,"", "", "",fromDate1.getTime(), toDate.getTime(),MinValue,MaxValue, Color.DKGRAY, Color.DKGRAY);
		    renderer.getSeriesRendererCount();
		    	mChartView = ChartFactory.getTimeChartView(getParent(),buildDateDataset(titles, d, values), renderer,format);
				// The tag 101 lets a redraw find and remove the previous chart before adding the
				// new one, so charts do not pile up in layoutGraph.
				mChartView.setTag(101);
				if (layoutGraph.findViewWithTag(101) != null)
					layoutGraph.removeView(layoutGraph.findViewWithTag(101));
				layoutGraph.addView(mChartView, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		/**
		 * One day's averaged systolic, diastolic and heart-rate values, keyed by MM/dd/yyyy in
		 * DrawGraph.
		 */
		public class SysDiaHr{
			float Sys,Dia,Hr;
			SysDiaHr(float s,float d,float h)
			{Sys=s;Dia=d;Hr=h;}
		}
}
