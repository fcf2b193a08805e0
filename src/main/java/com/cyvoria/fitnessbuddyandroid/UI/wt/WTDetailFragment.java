/*
 * Shows one weight reading in detail and lets the user edit its tags and notes or delete it.
 * onCreateView fills the views from dataLog, which setWTData must supply first. It also places a
 * BMI marker and builds one tag chip per tag with its average weight over measurementArray. It
 * then draws a 30-day weight chart against the target weight. Edits are written back through
 * savedata, and delete goes through deletePressed. Both mark the record dirty and store it through
 * Database.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.text.NumberFormat;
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

public class WTDetailFragment extends BaseFragment{

	TextView wt, wtDate, wtTime;
	LinearLayout scrollView;
	/**
	 * Weight is held in kilograms and is converted only for display. It must be set before
	 * onCreateView runs, or every access there fails.
	 */
	DataLogWTTracker dataLog;
	TextView mNotes;
	Button remove;

	/**
	 * Readings that getTagAverage averages over; it must be set before the view is built because
	 * generateTagsView walks it.
	 */
	ArrayList<DataLogWTTracker> measurementArray;

	public WTDetailFragment() {
		// Requests the options menu so onCreateOptionsMenu can add the trash icon.
		setHasOptionsMenu(true);
	}
	
	public ArrayList<DataLogWTTracker> getMeasurementArray() {
		return measurementArray;
	}

	public void setMeasurementArray(ArrayList<DataLogWTTracker> measurementArray) {
		this.measurementArray = measurementArray;
	}
	
	public void setWTData(DataLogWTTracker wt){
		
		dataLog = wt;
	}
	
	/**
	 * Holds the chart; DrawGraphWeight swaps the chart view inside it.
	 */
	LinearLayout layoutGraph = null;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setTitle("Weight Details");
		super.onCreateView(inflater,container,savedInstanceState);
		final View view = inflater.inflate(R.layout.fragment_wt_detail, null);
		showBack();
		wt = (TextView) view.findViewById(R.id.cell_gradient_exercise_title);
		wtDate = (TextView) view.findViewById(R.id.cell_gradient_exercise_date);
		wtTime = (TextView) view.findViewById(R.id.cell_gradient_exercise_time);
		scrollView = (LinearLayout) view.findViewById(R.id.scroll_tags);
		layoutGraph = (LinearLayout) view.findViewById(R.id.graph);
		
		// At most one decimal, so a stored 70.25 kg shows as 70.2 or 70.3 depending on the
		// formatter's rounding.
		NumberFormat ns = NumberFormat.getInstance();
		ns.setMaximumFractionDigits(1);
		TextView unit = (TextView) view.findViewById(R.id.label_unit);
		if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs")){
			wt.setText(ns.format(Globals.getInstance().kgs_lbs(dataLog.weight)));
			unit.setText("lb");
		}else{
			wt.setText(ns.format(dataLog.weight));
			unit.setText("kg");
		}

		ImageButton btntag = (ImageButton) view.findViewById(R.id.btn_addtag);
		btntag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog receives the current comma-separated tag string. On Done the new
				// string replaces it and is saved, and the chips are rebuilt so their averages
				// reflect the change at once.
				AddTagsDialogue dialogue = new AddTagsDialogue();
				dialogue.tags = dataLog.tags;
				dialogue.setTagDialogueListner(new AddTagsDialogue.ITags() {
					@Override
					public void Done(String tags) {
						dataLog.tags = tags;
						savedata();
						generateTagsView();
					}
				});
				dialogue.setTracker_id(Integer.parseInt(getString(R.string.wt_tracker_id)));
				getParent().showDialog(dialogue);
			}
		});
		wtDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, "EEEE, MMM dd", dataLog.time_zone));
		wtTime.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, "hh:mm a", dataLog.time_zone));

		mNotes = (TextView)view.findViewById(R.id.notes);
		// Notes are written only when non-empty; otherwise the layout's own text for the notes
		// view stays in place.
		if(dataLog.notes != null){
			if(dataLog.notes.length() > 0){
				mNotes.setText(dataLog.notes);
			}
		}
		mNotes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FB_WTNotesDialogue notes = new FB_WTNotesDialogue();
				notes.setNote(dataLog.notes);
				notes.setListener(new FB_WTNotesDialogue.INotes() {

					@Override
					public void INotes_onSet(String note) {
						// The note is shown and saved only on set; cancel leaves both the record
						// and the view unchanged.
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



		// Position the BMI indicator along the scale, clamped to the 8.5..40 range
		ImageView hrI =  (ImageView)view.findViewById(R.id.img_indicator);
		// Height is divided by 100 before squaring, so 70 kg at 175 gives 70 / 3.0625 ≈ 22.86. A
		// height of 0 yields float infinity, which the clamp below turns into 40.
		float BMIf = dataLog.weight/((dataLog.height/100.0f)*(dataLog.height/100.0f));
		if (BMIf > 40){
			BMIf = 40;
		}
		if (BMIf < 8.5){
			BMIf = (float) 8.5;
		}
		float minVal = (float) 8.5;
		int maxVal = 40;
		// Fraction of the scale: (22.86 - 8.5) / 31.5 ≈ 0.456. After the clamps it always lies in
		// 0..1.
		float mVal = (BMIf - minVal)/(maxVal-minVal);

		if (mVal < 0){
			mVal = 0;
		}
		// The fraction scales a 293-unit track converted to pixels, so 0.456 lands about 134 units
		// in.
		int xVal = Math.round(Globals.getInstance().convertToPixels(293,getParent())*mVal);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Shifting left by 5 converted units puts the indicator's middle, not its left edge, on
		// the computed point.
		params.setMargins(xVal-Globals.getInstance().convertToPixels(5,getParent()), 0, 0, 0); //substitute parameters for left, top, right, bottom


		hrI.setLayoutParams(params);

		generateTagsView();
		
		DrawGraphWeight();
		return view;
	}
	/**
	 * Persists edits to the shown record. It stamps updated_on in UTC and sets dirty before adding
	 * the record and submitting, then disposes the database.
	 */
	void savedata(){
		Database DB = new Database(getParent(), true);

		dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),getParent());
		dataLog.dirty = true;
		DB.dataLogWTTrackers.add(dataLog);

		DB.submitChanges();
		DB.dispose();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 0 is the one onOptionsItemSelected checks for delete.
		MenuItem deleteItem = menu.add(0,0,0,"");
		deleteItem.setIcon(R.drawable.trashcan);
		deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	AlertDialog builder;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Yes cancels the dialog, soft-deletes the record and pops this screen. No only
			// cancels. The case has no break, so it runs on into default, and both paths return
			// the superclass result.
			builder = new AlertDialog.Builder(getParent())
			.setTitle("Delete")
			.setMessage("Are you sure you want to delete this measurement?")
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {					
					builder.cancel();
					deletePressed();
					getParent().Pop();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					builder.cancel();

				}
			}).show();

		default:

			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Deletion keeps the row: it sets deleted_on and updated_on and marks it dirty, then stores it
	 * through the same add-and-submit path as savedata.
	 */
	public void deletePressed(){
		dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),getParent());
		dataLog.deleted_on = new Date();
		dataLog.dirty = true;
		Database DB = new Database(getParent(), true);
		DB.dataLogWTTrackers.add(dataLog);
		DB.submitChanges();
		DB.dispose();
	}




	/**
	 * Rebuilds the chip row from scratch so repeated calls never stack duplicates. The "All" chip
	 * comes first with no margin, then one chip per comma-separated tag with a 10-pixel left gap.
	 * An empty tag string yields only "All". Tags are not trimmed, so "gym, am" gives a chip "
	 * am".
	 */
	void generateTagsView(){

		scrollView.removeAllViews();
		View iv = getTagsView("All");
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		scrollView.addView(iv, layoutParams);
		if(dataLog.tags.length() > 0)
		{
			String[] tags = dataLog.tags.split(",");
			for (String string : tags) {
				View ivx = getTagsView(string);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 0, 0, 0);
				scrollView.addView(ivx, lp);
			}
		}
	}

	View getTagsView(String tag){
		LayoutInflater inflater = (LayoutInflater)getParent().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View iv = inflater.inflate(R.layout.view_tags, null);
		iv.setBackgroundColor(Color.argb(255, 233, 235, 238));
		TextView lblTag = (TextView)(iv.findViewById(R.id.txt1));
		lblTag.setTypeface(Globals.getInstance().getFont(getParent()),Typeface.BOLD);
		lblTag.setText(tag);
		TextView lblAvg = (TextView)(iv.findViewById(R.id.bottom_txt1));
		lblAvg.setTypeface(Globals.getInstance().getFont(getParent()));
		// %.0f rounds to a whole number, so an average of 70.6 shows as Average~71.
		lblAvg.setText(String.format("Average~%.0f", getTagAverage(tag)));
		return iv;
	}
	/**
	 * Averages weight in the user's display unit over measurementArray. "All" matches every
	 * reading without regard to case. Other tags must equal one comma-split entry exactly, with
	 * case counting. Readings tagged "gym" at 70 and 72 give 71. With no match the total stays 0
	 * and 0 is returned, so there is no division by zero.
	 */
	float getTagAverage(String tag){
		float tagAverage = 0;
		float tagMeasurementTotal = 0;
		int tagMeasurementCount = 0;
		for (DataLogWTTracker l : measurementArray) {
			DataLogWTTracker log = l;
			// The entry with this record's id is replaced by dataLog, so tags edited on this
			// screen count before the list is reloaded.
			if(l.log_weight_id == dataLog.log_weight_id){
				log = dataLog;
			}
			float weight = log.weight;
			if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs")){
				weight = Globals.getInstance().kgs_lbs(weight);
			}
			if(tag.equalsIgnoreCase("All"))
			{
				tagMeasurementTotal += weight;
				tagMeasurementCount++;
			}
			else if(log.tags.length() > 0){
				ArrayList<String>tags = new ArrayList<String>(Arrays.asList(log.tags.split(",")));
				if(tags.contains(tag)){
					tagMeasurementTotal += weight;
					tagMeasurementCount++;
				}
			}
		}
		if(tagMeasurementTotal > 0)
			tagAverage = tagMeasurementTotal / tagMeasurementCount;
		return tagAverage;
	}








	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	/**
	 * Styles are read at each colour's index, so styles must be at least as long as colors.
	 * Margins are given as top, left, bottom, right, giving 20, 100, 20, 20; the wide left side
	 * leaves room for the right-aligned y labels.
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {
		

		
		renderer.setAxisTitleTextSize(Globals.getInstance().convertToPixels(8,getParent()));
		renderer.setChartTitleTextSize(Globals.getInstance().convertToPixels(8,getParent()));
		renderer.setLabelsTextSize(Globals.getInstance().convertToPixels(12,getParent()));
		renderer.setLegendTextSize(Globals.getInstance().convertToPixels(8,getParent()));
		renderer.setAntialiasing(true);
		renderer.setMarginsColor(Color.argb(255,238, 239, 239));
		renderer.setPointSize(10f);
		int topMargin = 20;
		int leftMargin = 20;
		renderer.setMargins(new int[] { topMargin, leftMargin+80, leftMargin, 20 });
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
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title,
			String xTitle, String yTitle, double xMin, double xMax, double yMin,
			double yMax, int axesColor, int labelsColor) {
		renderer.setPanEnabled(false);
		renderer.setAxesColor(Color.argb(255, 238, 239, 239));
		renderer.setApplyBackgroundColor(false);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setLabelsColor(Color.argb(255, 140, 155, 163));
		renderer.setLegendHeight(10);
		
		// Zero hides the default numeric x labels; the axis is fixed by the xMin and xMax bounds
		// set above.
		renderer.setXLabels(0);
		renderer.setShowGrid(true);
		renderer.setYLabelsVerticalPadding(-12);
		renderer.setYLabelsPadding(10);
		renderer.setYLabelsAlign(Paint.Align.RIGHT,0);
		renderer.setGridColor(Color.argb(255, 140, 155, 163));
	}
	/**
	 * Every series uses the first date array, so each y array must match its length. Here wt and
	 * avg both have 30 entries.
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String[] titles,
			List<Date[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			TimeSeries series = new TimeSeries(titles[i]);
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

	protected void DrawGraphWeight() {

		Database DB = new Database(getParent());
		DataLogWTTracker dataLogDetail = new DataLogWTTracker();
		Date toDate = Globals.getInstance().getToDate(new Date(), getParent());
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);

		ArrayList<String> dictKeyOrdered = new ArrayList<String>();
		Map<String, Float> dicGraphvalue = new HashMap<String, Float>();
		fromDate = Globals.getInstance().getFromDate(toDate, "D", -30);
		// Readings from the last 30 days up to toDate; this fromDate also sets the x-axis minimum
		// below.
		ArrayList<DataLogWTTracker> rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);

		for (int i = 0; i < 30; i++) {
			// Key 0 is toDate's day and key 29 is 29 days earlier, all in the format that currdate
			// uses for lookups.
			dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(toDate, -i), "MM/dd/yyyy"));
		}

		DB.dispose();

		float minWt = 0, maxWt = 0,  totalWt = 0, MaxValue, MinValue = 0;
		String format = "MM/dd/yyyy";
		for (int i = 0; i < rowsArrayGraph.size(); i++) {
			DataLogWTTracker row = rowsArrayGraph.get(i);
			String currdate = Globals.getInstance().getFormatedDateString(row.reading_on,format);
			int uid = row.log_weight_id;
			float currWt = row.weight;
			// Negative weights count as 0 for min, max, total and the day value.
			if(currWt < 0)
				currWt = 0;
			if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs")){				
				currWt = Globals.getInstance().kgs_lbs(currWt);
			}
			
			int counter = 1;
			if (i < 1){
				minWt = currWt;
				maxWt = currWt;
			}
			else{
				if (currWt > maxWt)
					maxWt = currWt;
				if (currWt < minWt)
					minWt = currWt;
			}
			totalWt = totalWt + currWt;

			// Average all readings taken on the same day
			if (dicGraphvalue.get(currdate) == null) {
				for (int j = 0; j < rowsArrayGraph.size(); j++) {
					DataLogWTTracker innerRow = rowsArrayGraph.get(j);
					int InnerUId = innerRow.log_weight_id;
					String innerCurrDate = Globals.getInstance().getFormatedDateString(innerRow.reading_on,format);
					if (uid == InnerUId) {
						continue;
					}
					if (currdate.equalsIgnoreCase(innerCurrDate)) {
						float rowVal = innerRow.weight;
						if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs")){				
							rowVal = Globals.getInstance().kgs_lbs(rowVal);
						}
						currWt += rowVal;
						counter++;
					}
				}
				dicGraphvalue.put(currdate, currWt/counter);
			}
		}

		float targetWt = Globals.getInstance().getTargetWeight(getParent());



		Date[] dates = new Date[dictKeyOrdered.size()];
		double[] wt = new double[dictKeyOrdered.size()];
		double[] min = new double[dictKeyOrdered.size()];
		double[] max = new double[dictKeyOrdered.size()];
		double[] avg = new double[dictKeyOrdered.size()];

		// The y-axis top is 10% above the larger of the highest reading and the target. Readings
		// peaking at 80 with a target of 75 give 88; with no data and no positive target it is
		// 100.
		MaxValue = maxWt;
		if (targetWt > MaxValue)
			MaxValue = targetWt;

		if(MaxValue <= 0)
			MaxValue = 100;
		else
			MaxValue = (float)(MaxValue*1.1);

		// Runs from the oldest day to today. MinValue starts at the oldest day's value when that
		// day has data. Any empty day from then on drops it to 0, so the axis starts above 0 only
		// when every day in the window has a reading.
		for(int i = dictKeyOrdered.size() -1; i >= 0; i--){
			String key = dictKeyOrdered.get(i);
			Float graphValue = dicGraphvalue.get(key);
			float newBs = 0;
			if(graphValue != null){
				newBs = graphValue;
				if(i == dictKeyOrdered.size()-1){
					MinValue = newBs;
				}
				else{
					if(newBs < MinValue)
						MinValue = newBs;
				}
			}
			else if(MinValue > 0){
				MinValue = 0;
			}
			dates[i] = Globals.getInstance().getDateFromString(key, format);
			if(newBs > 0){
				wt[i] = newBs;
			}
			else{
				// Days without a reading are pushed off the chart
				wt[i] = Double.MAX_VALUE;
			}
			min[i] = minWt;
			max[i] = maxWt;
			// The target is repeated for every day, which draws it as a flat reference line.
			avg[i] = targetWt;
		}
		String[] titles = new String[] { "wt", "target"};

		List<Date[]> d = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		int length = titles.length;
		d.add(dates);
		values.add(wt);
		values.add(avg);
		// Colours and styles pair with titles by index: the blue circles are the weights and the
		// green line is the target.
		int[] colors = new int[] { Color.argb(255, 73, 142, 177), Color.GREEN};
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.POINT};

		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);

		setChartSettings(renderer, "", "", "", fromDate.getTime(),
				toDate.getTime(), MinValue, MaxValue, Color.RED,
				Color.DKGRAY);
		renderer.getSeriesRendererCount();

		mChartView = ChartFactory.getTimeChartView(getParent(),
				buildDateDataset(titles, d, values), renderer, format);
		// Tag 101 marks the chart so a redraw removes the old one before adding the new one,
		// keeping a single chart in layoutGraph.
		mChartView.setTag(101);
		if(layoutGraph.findViewWithTag(101) != null)
		{
			layoutGraph.removeView(layoutGraph.findViewWithTag(101));
		}
		layoutGraph.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	}
	private GraphicalView mChartView;
}
