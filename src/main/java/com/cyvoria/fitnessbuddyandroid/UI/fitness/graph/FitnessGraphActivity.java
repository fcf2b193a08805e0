/*
 * Charts one exercise's logged history over a chosen number of days as two time series: average
 * weight per day and the day's highest reps. onCreate reads the exercise from the intent extra
 * "data" and wires the range radio group so that each selection redraws through DrawGraph.
 * DrawGraph queries the log between two dates, merges entries by calendar day and scales the y
 * axis from the extremes. It then swaps the new chart view into the content layout. buildRenderer,
 * setRenderer, setChartSettings and buildDateDataset turn the computed arrays into the chart
 * library's renderer and dataset objects.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.graph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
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

public class FitnessGraphActivity extends Activity {
	DataFitnessExercise exercise;
	private GraphicalView mChartView;

	LinearLayout layoutGraph = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent myIntent = getIntent();
		Bundle values = myIntent.getExtras();
		// The extra must hold a serialized DataFitnessExercise; its id, uuid and category decide
		// which history rows are queried.
		exercise = (DataFitnessExercise) values.getSerializable("data");

		setContentView(R.layout.activity_fitness_graph);

		layoutGraph = (LinearLayout) findViewById(R.id.content);

		RadioGroup rg = (RadioGroup) findViewById(R.id.radiogroup_selection);
		// The listener is attached before the 14-day button is checked, so checking it fires the
		// listener and draws the initial chart.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// indexOfChild is zero-based, so adding one makes the first button 1, matching the
			// case numbers in DrawGraph.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// find which radio button is selected
				Integer selectIndex = group.indexOfChild(group
						.findViewById(checkedId)) + 1;
				DrawGraph(selectIndex);
			}
		});
		((RadioButton) rg.findViewById(R.id.radio14D)).setChecked(true);

	}

	/**
	 * Returns the first parameter whose name matches, ignoring case. A null value or a missing
	 * name gives 0, a negative value is clamped to 0, and non-numeric text makes parseFloat throw
	 * NumberFormatException.
	 */
	float getParamValue(String param, DataFitnessExercise exercise) {
		for (int i = 0; i < exercise.param_Details.size(); i++) {
			DataParamDetail pd = exercise.param_Details.get(i);
			if (pd.param_name.equalsIgnoreCase(param)) {
				float v = (pd.param_value == null ? Float
						.parseFloat("0") : Float
						.parseFloat(pd.param_value));
				if (v < 0)
					v = 0;
				return v;
			}
		}
		return 0.0f;
	}

	void DrawGraph(Integer selectedIndex) {
		int days = 14;

		// Buttons 1 to 4 pick 7, 14, 28 or 56 days; any other index keeps the 14-day default.
		switch (selectedIndex) {
		case 1:
			days = 7;
			break;
		case 2:
			days = 14;
			break;
		case 3:
			days = 28;
			break;
		case 4:
			days = 56;
			break;

		default:
			break;
		}

		float MaxWeight = 0, MaxReps = 0, MinWeight = 0, MinReps = 0, totalWeight = 0, totalReps = 0;
		String format = "MM/dd/yyyy";

		Database DB = new Database(FitnessGraphActivity.this);

		DataLogFitnessTracker dataLogDetail = new DataLogFitnessTracker();

		Date toDate = Globals.getInstance().getToDate(new Date(),
				FitnessGraphActivity.this);

		// The range start is days before toDate as computed by getFromDate, e.g. 28 days back for
		// the third button.
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -days);

		ArrayList<String> dictKeyOrdered = new ArrayList<String>();
		Map<String, Float[]> dicGraphvalue = new HashMap<String, Float[]>();
		String exId = String.format("%d", exercise.ex_id);

		// When category_id is -1, the history query gets the uuid instead of the decimal ex_id.
		if (exercise.category_id == -1) {
			exId = exercise.uuid;
		}

		ArrayList<DataLogFitnessTracker> rowsArrayGraph = dataLogDetail
				.getHistoryDataEx(fromDate, toDate, exId,
						exercise.category_id, DB);

		// The database is released right after the single query; all later work uses only the
		// returned rows.
		DB.dispose();

		DataLogFitnessTracker myObj;

		float currReps;
		float currWt;
		float maxRepsDaily;
		String currdate;
		float totalReps1;
		float totalWeight1;

		// ordered date keys for the recent days, newest first
		for (int i = 0; i < days; i++) {
			// Index 0 is toDate and index i is i days earlier, all formatted MM/dd/yyyy so they
			// match the per-row keys built below. The list holds exactly days keys.
			dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(
							toDate, -i), format));
		}

		for (int i = 0; i < rowsArrayGraph.size(); i++) {
			myObj = rowsArrayGraph
					.get(i);

			currdate = Globals.getInstance().getFormatedDateString(myObj.reading_on,
					format);
			int counter = 0;

			int uid = myObj.log_fitness_id;

			// Weights are converted with kgs_lbs when the unit setting is lbs, so the extremes and
			// the per-day sums all use one unit.
			currWt = getParamValue("weight", myObj.exercise);
			currWt = currWt <0 ? 0: currWt;
			if (Globals.getInstance().getWeightUnits(this)
					.equalsIgnoreCase("lbs"))
				currWt = Globals.getInstance().kgs_lbs(currWt);
			currReps = getParamValue("reps", myObj.exercise);

			maxRepsDaily = getParamValue("reps", myObj.exercise);
			// counter counts the rows that carry a positive weight; it becomes the divisor for the
			// day's average.
			if (currWt > 0) {
				counter = 1;
			}

			// The first row seeds the extremes, so later rows compare against real values rather
			// than the initial zeros.
			if (i < 1) {
				MaxReps = currReps;
				MinReps = currReps;
				MaxWeight = currWt;
				MinWeight = currWt;

			} else {
				if (currWt > MaxWeight)
					MaxWeight = currWt;
				if (currWt < MinWeight)
					MinWeight = currWt;

				if (currReps > MaxReps)
					MaxReps = currReps;

				if (currReps < MinReps)
					MinReps = currReps;

			}

			totalWeight += currWt;
			totalReps += currReps;

			// Only the first row seen for each date does the merge. Later rows of the same date
			// find the key already stored and only update the extremes.
			if (dicGraphvalue.get(currdate) == null) {
				DataLogFitnessTracker innerObj;

				int InnerUId;
				String innerCurrDate;

				// combine all other entries logged on the same day
				for (int j = 0; j < rowsArrayGraph.size(); j++) {

					innerObj = rowsArrayGraph
							.get(j);
					InnerUId = innerObj.log_fitness_id;
					innerCurrDate = Globals.getInstance().getFormatedDateString(innerObj.reading_on,
							format);
					// The current row is skipped by its log_fitness_id, and only rows that format
					// to the same day are merged.
					if (uid != InnerUId
							&& currdate.equalsIgnoreCase(innerCurrDate)) {

						float wt = getParamValue("weight",
								innerObj.exercise);

						if (Globals.getInstance().getWeightUnits(this)
								.equalsIgnoreCase("lbs"))
							wt = Globals.getInstance().kgs_lbs(wt);

						// Weights are summed, while reps keep the day's maximum. For example, rows
						// of 50 kg x 10, 60 kg x 8 and 0 kg x 12 give a sum of 110, a counter of 2
						// and max reps of 12.
						currWt = currWt + wt;

						currReps = getParamValue("reps",
								innerObj.exercise);
						if (currReps > maxRepsDaily) {
							maxRepsDaily = currReps;
						}

						if (wt > 0) {
							counter += 1;
						}
					}
				}
			}
			if (dicGraphvalue.get(currdate) == null) {
				totalReps1 = currReps;
				totalWeight1 = currWt;
				// Stores [average weight, max reps]. In the example above that is 110 / 2 = 55,
				// because zero-weight rows add nothing to the sum and are left out of the divisor.
				// A day with no positive weight stores 0.
				dicGraphvalue.put(currdate,new Float[] { counter > 0 ? totalWeight1 / counter : 0, maxRepsDaily });
			}
		}

		// The y ceiling takes the larger of the two series' maxima plus 10 percent, e.g. weight 55
		// and reps 12 give 60.5. If nothing is above zero, it falls back to 100.
		float MaxValue = MaxWeight > MaxReps ? MaxWeight : MaxReps;
		float MinValue = MinWeight < MinReps ? MinWeight : MinReps;
		if (MaxValue <= 0) {
			MaxValue = 100;
		} else {
			MaxValue = MaxValue * 1.1f;
		}
		Date[] xValues = new Date[dictKeyOrdered
				.size()];
		double[] yWeightValues = new double[dictKeyOrdered
				.size()];
		double[] yRepsValues = new double[dictKeyOrdered.size()];
		Float[] graphValue = new Float[2];
		float newBs = 0;
		float newReps = 0;
		String key;

		for (int i = dictKeyOrdered.size() - 1; i >= 0; i--) {
			key = dictKeyOrdered.get(i);
			graphValue = dicGraphvalue.get(key);
			newBs = 0;
			newReps = 0;
			if (graphValue != null) {
				newBs = graphValue[0];
				newReps = graphValue[1];
			} else {
				// Any day with no entry plots as 0, so the floor drops to 0 to keep that point in
				// view.
				if (MinValue > 0) {
					MinValue = 0;
				}
			}
			// The arrays keep the key order, newest date at index 0; each x value is its key
			// parsed back into a Date.
			xValues[i] = Globals.getInstance().getDateFromString(key, format);
			yWeightValues[i] = newBs;
			yRepsValues[i] = newReps;
		}

		String[] titles = new String[] { "Average Weight", "Max Reps" };
		List<Date[]> d = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		int length = titles.length;
		d.add(xValues);
		values.add(yWeightValues);
		values.add(yRepsValues);
		// Colors and point styles line up by index with the two titles: dark gray for average
		// weight, blue for max reps.
		int[] colors = new int[] { Color.DKGRAY, Color.argb(255, 58, 110, 205) };

		PointStyle[] styles = new PointStyle[] { PointStyle.SQUARE,
				PointStyle.SQUARE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);

		// The x axis spans fromDate to toDate in milliseconds and the y axis spans MinValue to
		// MaxValue; the blank titles leave the chart and axes unlabeled.
		setChartSettings(renderer, "", "", "", fromDate.getTime(),
				toDate.getTime(), MinValue, MaxValue, Color.DKGRAY,
				Color.DKGRAY);

		renderer.getSeriesRendererCount();

		mChartView = ChartFactory.getTimeChartView(this,
				buildDateDataset(titles, d, values), renderer, format);

		mChartView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		// Tag 101 lets the next redraw find and remove this view, so changing the range replaces
		// the chart instead of adding a second one below it.
		mChartView.setTag(101);
		if (layoutGraph.findViewWithTag(101) != null)
			layoutGraph.removeView(layoutGraph.findViewWithTag(101));

		layoutGraph.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	/**
	 * Applies shared text sizes, a white margin color and margins of 20 top and 30 left, then adds
	 * one series renderer per color. styles must be at least as long as colors, and the renderer
	 * order must match the dataset's series order.
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {

		renderer.setAxisTitleTextSize(12);
		renderer.setChartTitleTextSize(12);
		renderer.setLabelsTextSize(12);
		renderer.setLegendTextSize(12);
		renderer.setAntialiasing(true);
		renderer.setMarginsColor(Color.argb(255, 255, 255, 255));
		renderer.setPointSize(5);
		renderer.setMargins(new int[] { 20, 30, 0, 0 });

		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setFillPoints(true);
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);

			renderer.addSeriesRenderer(r);
		}

	}

	/**
	 * Sets both axis ranges explicitly, paints a white background, shows a grid and right-aligns
	 * the y labels.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.argb(255, 255, 255, 255));
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setLegendHeight(20);
		renderer.setFitLegend(true);
		renderer.setShowGrid(true);
		renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
	}

	/**
	 * Builds one time series per title, all sharing the first date array. yValues needs one array
	 * per title, and each must be at least as long as the dates or indexing throws.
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
}
