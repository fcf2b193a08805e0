/*
 * Shows a body-metric history screen with two parts: 7-, 14- and 30-day average, minimum and
 * maximum labels, and a time chart over a range picked with a radio group. The metric name comes
 * from Globals each time. "weight" reads the weight column, converted to lbs when that unit is
 * set; any other name is read through getBMValue. DrawGraphWeight and DrawGraphOther both load
 * rows from the database and average the rows that share a day or month key. They then plot that
 * average with flat min, max and, for weight, target lines. The chosen range lives in
 * selectedGroup, which the radio listener sets and onResume reuses, and each redraw replaces the
 * previous chart found by its view tag.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.graph;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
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

/**
 * Uses getParent(), setTitle and navigationBar from BaseFragment; onResume needs rg and viewMain,
 * so onCreateView must have run first.
 */
public class WeightGraphFragment extends BaseFragment {

	/**
	 * Inflated activity_wt_graph content; refreshData looks up all nine summary labels inside it.
	 */
	private View viewMain = null;

	/**
	 * Container for the chart; each draw removes the old chart view by tag and adds the new one
	 * here.
	 */
	LinearLayout layoutGraph = null;
	RadioGroup rg = null;
	/**
	 * One-based index of the checked radio button. 1 and 2 give 7 and 14 day keys; 3, 4 and 5 give
	 * 3, 6 and 12 month keys.
	 */
	int selectedGroup = 1;

	@Override
	public void onResume() {
		super.onResume();

		// Summary labels are refreshed before the chart is drawn; the check for "weight" ignores
		// case, as in the radio listener.
		refreshData(Globals.getInstance().getSelectedBodyMetric(getParent()));
		if (Globals.getInstance().getSelectedBodyMetric(getParent())
				.equalsIgnoreCase("weight")) {
			DrawGraphWeight(selectedGroup);
		} else {
			DrawGraphOther(selectedGroup, Globals.getInstance()
					.getSelectedBodyMetric(getParent()));
		}

		((RadioButton) rg.getChildAt(selectedGroup - 1)).setChecked(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The base view must be a LinearLayout holding R.id.content, or this cast and the lookup
		// below fail.
		LinearLayout v = (LinearLayout) super.onCreateView(inflater, container,
				savedInstanceState);

		viewMain = inflater.inflate(R.layout.activity_wt_graph, null);
		LinearLayout content = (LinearLayout) v.findViewById(R.id.content);
		content.addView(viewMain);

		layoutGraph = (LinearLayout) viewMain.findViewById(R.id.graph);

		setTitle("Graph");
		rg = (RadioGroup) viewMain.findViewById(R.id.radiogroup_selection);
		// Each change of the checked button stores its position and redraws at once; the summary
		// labels are left alone because they don't depend on the range.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Assumes the radio buttons are direct children of the group in range order, so
				// the first child gives 1.
				selectedGroup = group.indexOfChild(
						group.findViewById(checkedId)) + 1;

				if (Globals.getInstance().getSelectedBodyMetric(getParent())
						.equalsIgnoreCase("weight")) {
					DrawGraphWeight(selectedGroup);
				} else {
					DrawGraphOther(selectedGroup, Globals.getInstance()
							.getSelectedBodyMetric(getParent()));
				}
			}
		});

		// Options button is built from bar_button, given height 32 and right margin 5 through
		// convertToPixels, and added to the navigation bar's right item.
		Button shopping = (Button) inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, Globals
				.getInstance().convertToPixels(32, getParent()));
		lp.setMargins(0, 0,
				Globals.getInstance().convertToPixels(5, getParent()), 0);
		shopping.setLayoutParams(lp);
		shopping.setText("Options");
		navigationBar.getRightItem().addView(shopping);
		shopping.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// onResume reads the metric from Globals again, so a metric changed on this screen
				// is picked up on the next resume.
				Fragment frag = new SelectBodyMetricsFragment();
				getParent().Push(frag, true);
			}
		});
		((RadioButton) rg.getChildAt(0)).setChecked(true);

		return v;
	}

	/**
	 * Gives one XYSeriesRenderer per colour; styles must be at least as long as colors, and both
	 * must match the dataset's series count and order.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {

		renderer.setAxisTitleTextSize(12);
		renderer.setChartTitleTextSize(12);
		renderer.setLabelsTextSize(12);
		renderer.setLegendTextSize(12);
		renderer.setAntialiasing(true);
		renderer.setMarginsColor(Color.argb(0xFF, 0xff, 0xff, 0xff));
		renderer.setPointSize(5f);
		// AChartEngine margins run top, left, bottom, right; the left margin of 30 leaves room for
		// the Y labels.
		renderer.setMargins(new int[] { 10, 30, 0, 0 });
		int length = colors.length;
		// Series renderers pair with dataset series by position, so the i-th colour and style draw
		// the i-th title.
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setFillPoints(true);
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
	}

	/**
	 * Sets a white background, axis limits, colours and grid; the three title arguments are not
	 * applied here. X limits are epoch milliseconds from Date.getTime().
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {

		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.argb(0xFF, 0xff, 0xff, 0xff));

		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);

		renderer.setShowGrid(true);
		// Right-aligns the labels of the first Y scale, index 0.
		renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);

	}

	/**
	 * Builds one TimeSeries per title. Every series takes its X values from the first date array
	 * in xValues, so one date array serves all lines. Each y array must be at least that long.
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

	/**
	 * Chart drawn most recently; the same view is also found through tag 101 when it is replaced.
	 */
	private GraphicalView mChartView = null;

	/**
	 * Draws averaged weight readings for selectIndex 1 to 5, plus flat min, max and target lines.
	 * Readings, min and max are all converted to lbs when that unit is set.
	 */
	protected void DrawGraphWeight(int selectIndex) {
		Database DB = new Database(getParent());
		DataLogWTTracker dataLogDetail = new DataLogWTTracker();
		 
		Date toDate = Globals.getInstance().getToDate(new Date(),
		 getParent());
		 
		// This 7-day start is replaced by every range branch below.
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);

	    ArrayList<DataLogWTTracker> rowsArrayGraph = null;
		ArrayList<String> dictKeyOrdered = new ArrayList<String>();
		Map<String, Float> dicGraphvalue = new HashMap<String, Float>();

		// month-based ranges
		if (selectIndex > 2) {
			// Month ranges first move fromDate back by getDayFromDate(toDate) days and seed the
			// keys with toDate's own month, so the newest key sits at index 0.
			Integer daysFromCurrentDate = Globals.getInstance().getDayFromDate(
					toDate);
			fromDate = Globals.getInstance().getFromDate(toDate, "D",
					-daysFromCurrentDate);

			rowsArrayGraph = new ArrayList<DataLogWTTracker>();
			dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
					toDate, "MM/yyyy"));
		}

		// Day ranges add one MM/dd/yyyy key per day, newest first: toDate and the six days before
		// it.
		if (selectIndex == 1) {
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);

			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);

			for (int i = 0; i < 7; i++) {
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
						Globals.getInstance().addDays(toDate, -i),
						"MM/dd/yyyy"));
			}
		} else if (selectIndex == 2) {
			// Fourteen day keys, from toDate back to thirteen days earlier.
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -14);

			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);

			for (int i = 0; i < 14; i++) {
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
						Globals.getInstance().addDays(toDate, -i),
						"MM/dd/yyyy"));
			}
		} else if (selectIndex == 3) {
			// Each pass steps fromDate back one month and adds a month key, giving three keys in
			// all. Rows are then loaded from the final fromDate up to toDate.
			for (int i = 0; i < 2; i++) {
				Date tDate = fromDate;
				fromDate = Globals.getInstance()
						.getFromDate(tDate, "M", -1);
				 
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
						Globals.getInstance().addMonths(tDate, -1), "MM/yyyy"));
			}
			 
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		} else if (selectIndex == 4) {
			// Same walk with five passes, six month keys.
			for (int i = 0; i < 5; i++) {
				Date tDate = fromDate;
				fromDate = Globals.getInstance()
						.getFromDate(tDate, "M", -1);
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
						Globals.getInstance().addMonths(tDate, -1), "MM/yyyy"));
			}
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		} else if (selectIndex == 5) {
			// Eleven passes give twelve month keys.
			for (int i = 0; i < 11; i++) {
				Date tDate = fromDate;
				fromDate = Globals.getInstance()
						.getFromDate(tDate, "M", -1);
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
						Globals.getInstance().addMonths(tDate, -1), "MM/yyyy"));
			}
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		}

		// The database is released once rows are loaded; the rest works on the in-memory list.
		DB.dispose();

		// compute graph values
		float MinValue = 0;
		float MaxValue = 0;

		float minWt = 0;
		float maxWt = 0;
		float totalWt = 0;
		// Rows are grouped by the same pattern used for the keys. A row only reaches the chart
		// when its formatted date equals one of those keys.
		String format = "MM/yyyy";
		if (selectIndex == 1 || selectIndex == 2) {
			format = "MM/dd/yyyy";
		}

		for (int i = 0; i < rowsArrayGraph.size(); i++) {
			DataLogWTTracker row = rowsArrayGraph.get(i);
			 
			String currdate = Globals.getInstance().getFormatedDateString(
					row.reading_on, format);
			final int uid = row.log_weight_id;

			float currWt = row.weight;
			// A negative reading counts as zero for this row's own value and for min/max.
			if (currWt < 0) {
				currWt = 0;
			}

		 
			if (Globals.getInstance().getWeightUnits(getParent())
					.equalsIgnoreCase("lbs")) {
				currWt = Globals.getInstance().kgs_lbs(currWt);
			}

			// Starts at one for the current row; each other row with the same key adds one.
			int counter = 1;
			// min and max follow single readings, not the per-key averages, and the first row
			// seeds both.
			if (i < 1) {
				maxWt = currWt;
				minWt = currWt;
			} else {
				if (currWt > maxWt)
					maxWt = currWt;
				if (currWt < minWt)
					minWt = currWt;
			}
			totalWt += currWt;

			// Only the first row met for each key computes the average; later rows with that key
			// skip the scan. Example: 70, 72 and 74 on one day give (70 + 72 + 74) / 3 = 72.
			if (dicGraphvalue.get(currdate) == null) {

				for (int j = 0; j < rowsArrayGraph.size(); j++) {
					DataLogWTTracker innerRow = rowsArrayGraph.get(j);
					final int InnerUId = innerRow.log_weight_id;
					final String innerCurrDate = Globals.getInstance()
							.getFormatedDateString(innerRow.reading_on, format);

					// Matching on log_weight_id keeps the current row from being added to its own
					// total a second time.
					if (uid != InnerUId && currdate.equalsIgnoreCase(innerCurrDate)) {
						float rowVal = innerRow.weight;
						if (Globals.getInstance().getWeightUnits(getParent())
								.equalsIgnoreCase("lbs")) {
							rowVal = Globals.getInstance().kgs_lbs(rowVal);
						}
						currWt += rowVal;
						counter++;
					}
				}
				dicGraphvalue.put(currdate, (currWt / counter));
			}
		}

		// 1.1(max) OR target WT
		float targetWt = Globals.getInstance().getTargetWeight(getParent());

		Date[] dates = new Date[dictKeyOrdered.size()];
		double[] wt = new double[dictKeyOrdered.size()];
		double[] min = new double[dictKeyOrdered.size()];
		double[] max = new double[dictKeyOrdered.size()];
		double[] avg = new double[dictKeyOrdered.size()];

		// The Y-axis top is 10% above the larger of the highest reading and the target weight. Max
		// 80 and target 75 give 88. If neither is above zero, the top is 100.
		MaxValue = maxWt;
		if (targetWt > MaxValue) {
			MaxValue = targetWt;
		}

		if (MaxValue > 0) {
			MaxValue = (float) (MaxValue * 1.1);
		} else {
			MaxValue = 100;
		}

		// Walks keys from oldest, the last index, to newest. If the oldest key has data, it seeds
		// MinValue, and lower averages pull it down. Any key without data forces it to 0. Example:
		// 70 then 68 with no gaps give 68, while one empty key gives 0.
		for (int i = dictKeyOrdered.size() - 1; i >= 0 ; i--) {
			String key = dictKeyOrdered.get(i);
			Float graphValue = dicGraphvalue.get(key);
			float newBs = 0;
			if( graphValue != null){ 
			 
				newBs = graphValue;
				if( i ==  dictKeyOrdered.size() - 1){
					MinValue = newBs; 
				}
				else if (newBs < MinValue) {
					MinValue = newBs;
				}
					
			}
			else 
			{
				if(MinValue > 0 ){
					MinValue = 0;
				}			 
			} 
			// The date is parsed back from its key with the same pattern, so all rows of one key
			// share one X position.
			dates[i] = Globals.getInstance().getDateFromString(key, format);

			wt[i] = newBs;
			// Repeating min, max and target at every key draws them as horizontal lines.
			min[i] = minWt;
			max[i] = maxWt;
			avg[i] = targetWt;

		}
		 
		// titles, values, colors and styles must stay in step: the i-th title uses values.get(i),
		// colors[i] and styles[i].
		String[] titles = new String[] { "wt", "min", "max", "target" };
		List<Date[]> d = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();

		int length = titles.length;
		// Only one date array is added; buildDateDataset uses it for all four series.
		d.add(dates);
		values.add(wt);
		values.add(min);
		values.add(max);
		values.add(avg);

		int[] colors = new int[] { Color.argb(0xFF, 0xb6, 0x3d, 0xd0),
				Color.argb(0xFF, 0x3a, 0x6e, 0xcd), Color.argb(0xFF, 0xca, 0x29, 0x03),
				Color.DKGRAY };

		PointStyle[] styles = new PointStyle[] { PointStyle.SQUARE,
				PointStyle.SQUARE, PointStyle.SQUARE, PointStyle.SQUARE };

		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		// X spans fromDate to toDate in milliseconds; Y spans MinValue to MaxValue.
		setChartSettings(renderer, "", "", "", fromDate.getTime(),
				toDate.getTime(), MinValue, MaxValue, Color.DKGRAY,
				Color.DKGRAY);

		renderer.getSeriesRendererCount();

		// format also sets the date pattern of the X-axis labels.
		mChartView = ChartFactory.getTimeChartView(getParent(),
				buildDateDataset(titles, d, values), renderer, format);
		mChartView.setBackgroundColor(Color.argb(0xFF, 0xff, 0xff, 0xff));
		// the tag identifies the chart view so a redraw replaces it
		mChartView.setTag(101);
		if (layoutGraph.findViewWithTag(101) != null) {
			layoutGraph.removeView(layoutGraph.findViewWithTag(101));
		}

		layoutGraph.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		
		
	}

	/**
	 * Returns the named measurement of a row, matched without case. Lengths go through cms_inch
	 * unless the length unit is "cm", and dress size and body fat are cut to whole numbers. Any
	 * other name, weight included, gives 0.
	 */
	float getBMValue(DataLogWTTracker data, String type) {

		float val = 0;
		if (type.equalsIgnoreCase("Abdominal")) {
			val = data.abdomen;
			if (!Globals.getInstance().getLengthUnits(getParent())
					.equalsIgnoreCase("cm")) {
				val = Globals.getInstance().cms_inch(data.abdomen);
			}
		} else if (type.equalsIgnoreCase("Hip")) {
			val = data.hip;
			if (!Globals.getInstance().getLengthUnits(getParent())
					.equalsIgnoreCase("cm")) {
				val = Globals.getInstance().cms_inch(data.hip);
			}
		} else if (type.equalsIgnoreCase("Arms")) {
			val = data.arms;
			if (!Globals.getInstance().getLengthUnits(getParent())
					.equalsIgnoreCase("cm")) {
				val = Globals.getInstance().cms_inch(data.arms);
			}
		} else if (type.equalsIgnoreCase("neck")) {
			val = data.neck;
			if (!Globals.getInstance().getLengthUnits(getParent())
					.equalsIgnoreCase("cm")) {
				val = Globals.getInstance().cms_inch(data.neck);
			}
		} else if (type.equalsIgnoreCase("Calf")) {
			val = data.calf;
			if (!Globals.getInstance().getLengthUnits(getParent())
					.equalsIgnoreCase("cm")) {
				val = Globals.getInstance().cms_inch(data.calf);
			}
		} else if (type.equalsIgnoreCase("Thigh")) {
			val = data.thigh;
			if (!Globals.getInstance().getLengthUnits(getParent())
					.equalsIgnoreCase("cm")) {
				val = Globals.getInstance().cms_inch(data.thigh);
			}
		} else if (type.equalsIgnoreCase("Chest")) {
			val = data.chest;
			if (!Globals.getInstance().getLengthUnits(getParent())
					.equalsIgnoreCase("cm")) {
				val = Globals.getInstance().cms_inch(data.chest);
			}
		} else if (type.equalsIgnoreCase("Waist")) {
			val = data.waist;
			if (!Globals.getInstance().getLengthUnits(getParent())
					.equalsIgnoreCase("cm")) {
				val = Globals.getInstance().cms_inch(data.waist);
			}
		} else if (type.equalsIgnoreCase("Dress Size")) {
			val = data.dress_size.intValue();
		}  else if (type.equalsIgnoreCase("Body Fat")) {
			val = data.body_fat.intValue();
	    }
		
		return val;
	}

	/**
	 * Same range, grouping and axis steps as DrawGraphWeight, with values from getBMValue for bm.
	 * No target series is drawn, but the target weight still raises the Y-axis top when it exceeds
	 * the highest value.
	 */
	protected void DrawGraphOther(int selectIndex, String bm) {
		Database DB = new Database(getParent());
		DataLogWTTracker dataLogDetail = new DataLogWTTracker();
		 
		Date toDate = Globals.getInstance().getToDate(new Date(),
		getParent());

		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);

		ArrayList<DataLogWTTracker> rowsArrayGraph = null;
		ArrayList<String> dictKeyOrdered = new ArrayList<String>();
		Map<String, Float> dicGraphvalue = new HashMap<String, Float>();

		// month-based ranges
		if (selectIndex > 2) {
			Integer daysFromCurrentDate = Globals.getInstance().getDayFromDate(
					toDate);
			fromDate = Globals.getInstance().getFromDate(toDate, "D",
					-daysFromCurrentDate);

			rowsArrayGraph = new ArrayList<DataLogWTTracker>();
			dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
					toDate, "MM/yyyy"));
		}

		if (selectIndex == 1) {
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);

			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);

			for (int i = 0; i < 7; i++) {
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
						Globals.getInstance().addDays(toDate, -i),
						"MM/dd/yyyy"));
			}
		} else if (selectIndex == 2) {
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -14);

			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);

			for (int i = 0; i < 14; i++) {
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
						Globals.getInstance().addDays(toDate, -i),
						"MM/dd/yyyy"));
			}
		} else if (selectIndex == 3) {
			for (int i = 0; i < 2; i++) {
				Date tDate = fromDate;
				fromDate = Globals.getInstance().getFromDate(tDate, "M", -1);

				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
						Globals.getInstance().addMonths(tDate, -1), "MM/yyyy"));
			}

			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		} else if (selectIndex == 4) {
			for (int i = 0; i < 5; i++) {
				Date tDate = fromDate;
				fromDate = Globals.getInstance().getFromDate(tDate, "M", -1);
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
						Globals.getInstance().addMonths(tDate, -1), "MM/yyyy"));
			}
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		} else if (selectIndex == 5) {
			for (int i = 0; i < 11; i++) {
				Date tDate = fromDate;
				fromDate = Globals.getInstance().getFromDate(tDate, "M", -1);
				dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(
						Globals.getInstance().addMonths(tDate, -1), "MM/yyyy"));
			}
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		}

		DB.dispose();

		// compute graph values
		float MinValue = 0;
		float MaxValue = 0;

		float minWt = 0;
		float maxWt = 0;
		float totalWt = 0;

		String format = "MM/yyyy";
		if (selectIndex == 1 || selectIndex == 2) {
			format = "MM/dd/yyyy";
		}

		for (int i = 0; i < rowsArrayGraph.size(); i++) {
			DataLogWTTracker row = rowsArrayGraph.get(i);

			String currdate = Globals.getInstance().getFormatedDateString(
					row.reading_on, format);
			final int uid = row.log_weight_id;

			// getBMValue already applies the length unit, so no separate conversion follows.
			float currWt = getBMValue(row, bm);

			if (currWt < 0) {
				currWt = 0;
			}

			int counter = 1;
			if (i < 1) {
				maxWt = currWt;
				minWt = currWt;
			} else {
				if (currWt > maxWt)
					maxWt = currWt;
				if (currWt < minWt)
					minWt = currWt;
			}
			totalWt += currWt;

			if (dicGraphvalue.get(currdate) == null) {

				for (int j = 0; j < rowsArrayGraph.size(); j++) {
					DataLogWTTracker innerRow = rowsArrayGraph.get(j);
					final int InnerUId = innerRow.log_weight_id;
					final String innerCurrDate = Globals.getInstance()
							.getFormatedDateString(innerRow.reading_on, format);

					if (uid != InnerUId
							&& currdate.equalsIgnoreCase(innerCurrDate)) {

						// Rows whose measurement is 0 still count in this average, unlike in
						// getMinMaxAverageRange; waist 80 and 0 on one day give 40.
						float rowVal = getBMValue(innerRow, bm);
						currWt += rowVal;
						counter++;
					}
				}
				dicGraphvalue.put(currdate, (currWt / counter));
			}
		}

		// 1.1(max) OR target WT
		float targetWt = Globals.getInstance().getTargetWeight(getParent());

		Date[] dates = new Date[dictKeyOrdered.size()];
		double[] wt = new double[dictKeyOrdered.size()];
		double[] min = new double[dictKeyOrdered.size()];
		double[] max = new double[dictKeyOrdered.size()];

		MaxValue = maxWt;
		if (targetWt > MaxValue) {
			MaxValue = targetWt;
		}

		if (MaxValue > 0) {
			MaxValue = (float) (MaxValue * 1.1);
		} else {
			MaxValue = 100;
		}

		for (int i = dictKeyOrdered.size() - 1; i >= 0; i--) {
			String key = dictKeyOrdered.get(i);
			Float graphValue = dicGraphvalue.get(key);
			float newBs = 0;
			if (graphValue != null) {
				newBs = graphValue;
				if (i == dictKeyOrdered.size() - 1) {
					MinValue = newBs;
				} else if (newBs < MinValue) {
					MinValue = newBs;
				}

			} else {
				if (MinValue > 0) {
					MinValue = 0;
				}
			}
			dates[i] = Globals.getInstance().getDateFromString(key, format);

			wt[i] = newBs;
			min[i] = minWt;
			max[i] = maxWt;
			
		}

		// The metric name is the first series title; three titles match the three colours and
		// circle styles below.
		String[] titles = new String[] { bm, "min", "max" };
		List<Date[]> d = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();

		int length = titles.length;
		d.add(dates);
		values.add(wt);
		values.add(min);
		values.add(max);

		int[] colors = new int[] { Color.argb(0xFF, 0xb6, 0x3d, 0xd0),
				Color.argb(0xFF, 0x3a, 0x6e, 0xcd), Color.argb(0xFF, 0xca, 0x29, 0x03),
				 };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.CIRCLE, PointStyle.CIRCLE };

		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		setChartSettings(renderer, "", "", "", fromDate.getTime(),
				toDate.getTime(), MinValue, MaxValue, Color.DKGRAY,
				Color.DKGRAY);

		renderer.getSeriesRendererCount();

	
		mChartView = ChartFactory.getTimeChartView(getParent(),
				buildDateDataset(titles, d, values), renderer, format);
		mChartView.setBackgroundColor(Color.argb(0xFF, 0xff, 0xff, 0xff));
		// Uses the same tag as the weight chart, so switching between weight and another metric
		// also replaces the old chart.
		mChartView.setTag(101);
		if (layoutGraph.findViewWithTag(101) != null) {
			layoutGraph.removeView(layoutGraph.findViewWithTag(101));
		}

		layoutGraph.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
 
		
	}

	/**
	 * Fills the nine summary labels with min, max and average for the 7, 14 and 30 days ending at
	 * toDate. These windows use addDays and don't follow the radio selection.
	 */
	void refreshData(String BmValue) {
		Date toDate = Globals.getInstance().getToDate(new Date(),
				getParent());
		Date fromDate = Globals.getInstance().addDays(toDate, -7);
	 
		MinMaxAvg data7D = getMinMaxAverageRange(fromDate, toDate,
				BmValue);
		fromDate = Globals.getInstance().addDays(toDate, -14);
		MinMaxAvg data14D = getMinMaxAverageRange(fromDate, toDate,
				BmValue);
		fromDate = Globals.getInstance().addDays(toDate, -30);
		MinMaxAvg data30D = getMinMaxAverageRange(fromDate, toDate,
				BmValue);

		// Each label gets the font from Globals; "%.1f" rounds to one decimal with the default
		// locale's decimal mark.
		TextView lblavg7D = (TextView) viewMain.findViewById(R.id.lbl_avg_7D);
		lblavg7D.setTypeface(Globals.getInstance().getFont(getParent()));
		lblavg7D.setText(String.format("%.1f", data7D.average));
		TextView lblavg14D = (TextView) viewMain.findViewById(R.id.lbl_avg_14D);
		lblavg14D.setTypeface(Globals.getInstance().getFont(getParent()));
		lblavg14D.setText(String.format("%.1f", data14D.average));
		TextView lblavg30D = (TextView) viewMain.findViewById(R.id.lbl_avg_30D);
		lblavg30D.setTypeface(Globals.getInstance().getFont(getParent()));
		lblavg30D.setText(String.format("%.1f", data30D.average));

		TextView lblmin7D = (TextView) viewMain.findViewById(R.id.lbl_min_7D);
		lblmin7D.setTypeface(Globals.getInstance().getFont(getParent()));
		lblmin7D.setText(String.format("%.1f", data7D.min));
		TextView lblmin14D = (TextView) viewMain.findViewById(R.id.lbl_min_14D);
		lblmin14D.setTypeface(Globals.getInstance().getFont(getParent()));
		lblmin14D.setText(String.format("%.1f", data14D.min));
		TextView lblmin30D = (TextView) viewMain.findViewById(R.id.lbl_min_30D);
		lblmin30D.setTypeface(Globals.getInstance().getFont(getParent()));
		lblmin30D.setText(String.format("%.1f", data30D.min));

		TextView lblmax7D = (TextView) viewMain.findViewById(R.id.lbl_max_7D);
		lblmax7D.setTypeface(Globals.getInstance().getFont(getParent()));
		lblmax7D.setText(String.format("%.1f", data7D.max));
		TextView lblmax14D = (TextView) viewMain.findViewById(R.id.lbl_max_14D);
		lblmax14D.setTypeface(Globals.getInstance().getFont(getParent()));
		lblmax14D.setText(String.format("%.1f", data14D.max));
		TextView lblmax30D = (TextView) viewMain.findViewById(R.id.lbl_max_30D);
		lblmax30D.setTypeface(Globals.getInstance().getFont(getParent()));
		lblmax30D.setText(String.format("%.1f", data30D.max));
	}

	/**
	 * Loads rows between the two dates and returns the min, max and mean for bmValue; a range with
	 * no counted rows gives zeros.
	 */
	MinMaxAvg getMinMaxAverageRange(Date fromDate, Date toDate, String bmValue) {
		Database DB = new Database(getParent());
		DataLogWTTracker dataLogDetail = new DataLogWTTracker();
		ArrayList<DataLogWTTracker> arrayData = dataLogDetail.getHistoryData(
				fromDate, toDate, DB);

		DB.dispose();

		float maxWt = 0;
		float minWt = 0;
		float totalWt = 0;
		int totalLogs = 0;
		for (int i = 0; i < arrayData.size(); i++) {
			DataLogWTTracker row = arrayData.get(i);
		 
			// For weight, every row counts, a negative reading counts as zero, and the value is
			// converted to lbs when that unit is set.
			float currWt = row.weight;
			if (currWt < 0) {
				currWt = 0;
			}

			// For other metrics, a log is counted only when its measurement is positive; other
			// rows are left out of the total and of min/max below.
			if (bmValue.equalsIgnoreCase("Weight")) {
				totalLogs++;
			} else {
				if (getBMValue(row, bmValue) > 0)
					totalLogs++;
			}

			if (bmValue.equalsIgnoreCase("Weight")) {
				if (Globals.getInstance().getWeightUnits(getParent())
						.equalsIgnoreCase("lbs")) {
					currWt = Globals.getInstance().kgs_lbs(currWt);
				}
			} else {
				currWt = getBMValue(row, bmValue);
				if (currWt <= 0)
					continue;
			}

			// totalLogs is raised before this check, so the first counted row seeds min and max.
			// Example: waist 80, 0 and 84 counts two rows, with min 80, max 84 and average 82.
			if (totalLogs == 1) {
				maxWt = currWt;
				minWt = currWt;
			} else {
				if (currWt > maxWt)
					maxWt = currWt;
				if (currWt < minWt)
					minWt = currWt;
			}
			totalWt += currWt;
		}
		// With no counted rows this is 0 / 0 in float, which is NaN and becomes 0.
		float averageWt = totalWt / totalLogs;
		if (Double.isNaN(averageWt)) {
			averageWt = 0;
		}

		MinMaxAvg returnValue = new MinMaxAvg();
		returnValue.min = minWt;
		returnValue.max = maxWt;
		returnValue.average = averageWt;

		return returnValue;
	}

	/**
	 * Result holder for one date range; each field stays 0 when no row is counted.
	 */
	class MinMaxAvg {
		float min = 0;
		float max = 0;
		float average = 0;
	}

}
