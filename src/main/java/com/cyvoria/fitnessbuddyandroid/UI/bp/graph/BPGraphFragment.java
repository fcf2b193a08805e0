/*
 * Shows blood-pressure and heart-rate history as a three-line time chart, plus labels for the
 * average, minimum, maximum and in-range share. onCreateView inflates the layout and hooks up the
 * period radio group. Both that listener and onResume call DrawGraph with a 1-based period index.
 * DrawGraph builds an ordered list of date or month keys for the period, loads readings through
 * DataLogBPTracker and averages the readings per key. It then passes the results through
 * buildRenderer, setChartSettings and buildDateDataset to ChartFactory, replacing the previous
 * chart in layoutGraph and rewriting the labels in viewMain.
 */
package com.cyvoria.fitnessbuddyandroid.UI.bp.graph;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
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

public class BPGraphFragment extends BaseFragment {
	
	/**
	 * Inflated period layout holding the radio group, graph container and summary labels; it is
	 * set in onCreateView, so onResume and DrawGraph rely on onCreateView having run first.
	 */
	private View viewMain = null;
	/**
	 * Container the chart view is added to; DrawGraph swaps its child tagged 101 on each redraw.
	 */
	LinearLayout layoutGraph = null ;;
	/**
	 * Most recently created chart view; a new one is built on every DrawGraph call rather than
	 * reused.
	 */
	private GraphicalView mChartView;

	
    @Override
    public void onResume() {
        super.onResume();
        // The chart is rebuilt on every resume with the checked period (the first if none), so it
        // reflects readings added while the fragment was hidden.
        RadioGroup rg = ((RadioGroup) viewMain.findViewById(R.id.radiogroup_selection));
        int selectIndex = rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId())) + 1;
        DrawGraph(selectIndex > 0 ? selectIndex : 1);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base fragment's view must be a LinearLayout with an R.id.content child; the graph
		// layout is inflated without a parent and then placed inside that content area.
		LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		this.viewMain = inflater.inflate(R.layout.activity_bp_graph, null);
		
		LinearLayout layoutContent = (LinearLayout) view.findViewById(R.id.content);
		layoutContent.addView(this.viewMain);
		
		layoutGraph = (LinearLayout) viewMain.findViewById(R.id.graph);
		this.setTitle("");
		
		RadioGroup rg = ((RadioGroup) viewMain.findViewById(R.id.radiogroup_selection));

		// Every change of the checked period redraws the chart immediately; the first draw comes
		// from onResume.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 1-based position of the checked button within the group
						int selectIndex = group.indexOfChild(group.findViewById(checkedId)) + 1;
						DrawGraph(selectIndex);
					}
				});
		
		return view;
		
	}
	/**
	 * Creates a multi-series renderer styled by setRenderer, with colors and styles matched by
	 * index and one series renderer per color.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}
	

	/**
	 * Applies shared text sizes, white margins and point size, then adds one filled-point series
	 * renderer per colors entry. styles must have at least as many entries as colors or the loop
	 * throws. Series renderers are added in order, so the i-th color styles the i-th dataset
	 * series.
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {

		renderer.setAxisTitleTextSize(12f);
		renderer.setChartTitleTextSize(12f);
		renderer.setLabelsTextSize(12f);
		renderer.setLegendTextSize(12f);
		renderer.setAntialiasing(true);
		renderer.setMarginsColor(Color.argb(255, 255, 255, 255));
		renderer.setPointSize(5f);
		renderer.setMargins(new int[] { 1, 10, 1, 1 });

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
	 * Sets a white background, fixed x and y axis bounds, and the axis and label colors on the
	 * given renderer.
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

	}
	/**
	 * Builds one TimeSeries per title. Every series takes its x values from the first entry of
	 * xValues, so all series share one date axis and each yValues array must be at least as long
	 * as that date array.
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
	 * Returns the largest of the three values, falling back to Value3 when it ties or beats the
	 * others; for example (120, 80, 70) gives 120 and (80, 80, 90) gives 90.
	 */
	float calculateMax(float Value1, float Value2, float Value3) {
		float ret = Value3;
		if (Value1 > Value2) {
			if (Value1 > Value3)
				ret = Value1;
		} else if (Value2 > Value3)
			ret = Value2;

		return ret;
	}

	/**
	 * Mirror of calculateMax that returns the smallest value; for example (120, 80, 70) gives 70.
	 * It is used for the y-axis floor.
	 */
	float calculateMin(float Value1, float Value2, float Value3) {
		float ret = Value3;
		if (Value1 < Value2) {
			if (Value1 < Value3)
				ret = Value1;
		} else if (Value2 < Value3)
			ret = Value2;

		return ret;
	}


	/**
	 * Redraws the chart and labels for a period index: 1 covers the last 7 days, 2 the last 14
	 * days, and 3, 4 and 5 the current month plus 2, 5 or 11 earlier months. Readings are loaded
	 * once, and every statistic is recomputed from scratch on each call.
	 */
	protected void DrawGraph(int selectIndex) {
		

		Database DB =  new Database(getParent());
		DataLogBPTracker dataLogDetail = new DataLogBPTracker();

		// toDate comes from Globals using the parent context; this 7-day fromDate is a default
		// that the period branches below overwrite.
		Date toDate =  Globals.getInstance().getToDate(new Date(),this.getParent());
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
		ArrayList<DataLogBPTracker> rowsArrayGraph = null;
		ArrayList<String> dictKeyOrdered = new ArrayList<String>();
		// Maps each formatted date or month key to the averaged readings for that key;
		// dictKeyOrdered fixes the order, newest key first.
		Map<String, SysDiaHr> dicGraphvalue = new HashMap<String,SysDiaHr>();
		

		// Month-based periods start with the current month's key and move fromDate back by the day
		// count that getDayFromDate returns for toDate. The empty list is what remains if no
		// branch below loads readings, as for an index above 5.
		if (selectIndex > 2) {
			Integer daysFromCurrentDate = Globals.getInstance().getDayFromDate(toDate);
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -daysFromCurrentDate);
			rowsArrayGraph = new ArrayList<DataLogBPTracker>();
			dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(toDate,"MM/yyyy"));
		}

		if (selectIndex == 1) {
			
			fromDate = Globals.getInstance().getFromDate(toDate,"D", -7);
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
			for (int i = 0; i < 7; i++) {
				// Keys run backwards from toDate, so index 0 is today and index 6 is the oldest
				// day.
				String dateShortKey = Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(toDate,  -i), "MM/dd/yyyy");
				dictKeyOrdered.add(dateShortKey);
			}
		} else if (selectIndex == 2) {

			fromDate =  Globals.getInstance().getFromDate(toDate,"D", -14);
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
			for (int i = 0; i < 14; i++) {
				String dateShortKey = Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(toDate,  -i), "MM/dd/yyyy");
				dictKeyOrdered.add(dateShortKey);
			}

		} else if (selectIndex == 3) {
			
			// Each pass steps fromDate back one month and adds the key of the month before
			// oldDate. After two passes the keys are the current month and the two before it, and
			// the query spans all three.
			for (int i = 0; i < 2; i++) {
				Date oldDate = fromDate;
				fromDate =  Globals.getInstance().getFromDate(oldDate,  "M", -1);
				String dateShortKey = Globals.getInstance().getFormatedDateString(Globals.getInstance().addMonths(oldDate,  -1), "MM/yyyy");
				dictKeyOrdered.add(dateShortKey);
			}
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);

		} else if (selectIndex == 4) {
			
			for (int i = 0; i < 5; i++) {
				Date oldDate = fromDate;
				fromDate =  Globals.getInstance().getFromDate(oldDate,  "M", -1);
				String dateShortKey = Globals.getInstance().getFormatedDateString(Globals.getInstance().addMonths(oldDate,  -1), "MM/yyyy");
				dictKeyOrdered.add(dateShortKey);
			}
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		} else if (selectIndex == 5) {
			for (int i = 0; i < 11; i++) {
				Date oldDate = fromDate;
				fromDate =  Globals.getInstance().getFromDate(oldDate,  "M", -1);
				String dateShortKey = Globals.getInstance().getFormatedDateString(Globals.getInstance().addMonths(oldDate,  -1), "MM/yyyy");
				dictKeyOrdered.add(dateShortKey);
			}
			rowsArrayGraph = dataLogDetail.getHistoryData(fromDate, toDate, DB);
		}

		// The database is released before the computations and view updates below, which use only
		// the loaded rows.
		DB.dispose();

		// Day periods key and label by full date, and month periods by month and year, so readings
		// in the same month merge into one point.
		String dateDefaultFormat = "MM/yyyy";
		if (selectIndex == 1 || selectIndex == 2)
			dateDefaultFormat = "MM/dd/yyyy";

		int currSys = 0, currDia = 0, currHr = 0;
		float currMaxValue = 0;
		float MaxValue = 0;

		int maxSys = 0, minSys = 0, maxDia = 0, minDia = 0, maxHr = 0, minHr = 0, totalSys = 0, totalDia = 0, totalHr = 0, uid = 0, InnerUId = 0;
		int rangeSys =0, rangeDia=0, rangeHr=0;
		// User-set inclusive bounds, used only to count readings that fall within range.
		int UpperSys = Globals.getInstance().getSysUpper(this.getParent());
		int LowerSys = Globals.getInstance().getSysLower(this.getParent());
		int UpperDia = Globals.getInstance().getDiaUpper(this.getParent());
		int LowerDia = Globals.getInstance().getDiaLower(this.getParent());
		int UpperHr = Globals.getInstance().getHrUpper(this.getParent());
		int LowerHr = Globals.getInstance().getHrLower(this.getParent());
		
		for (int i = 0; i < rowsArrayGraph.size(); i++) {
			DataLogBPTracker row = rowsArrayGraph.get(i);

			String currdate = Globals.getInstance().getFormatedDateString(row.reading_on, dateDefaultFormat);
			uid = row.log_bp_id;
			currSys = row.systole;
			currDia = row.diastole;
			currHr = row.hr;
			int counter = 1;
			
			if (currSys >= LowerSys && currSys <= UpperSys)
				rangeSys++;
			if (currDia >= LowerDia && currDia <= UpperDia)
				rangeDia++;
			if (currHr >= LowerHr && currHr <= UpperHr)
				rangeHr++;
			
			// The first row seeds every minimum and maximum, so they stay 0 only when no rows were
			// loaded.
			if (i < 1) {
				maxSys = currSys;
				minSys = currSys;
				maxDia = currDia;
				minDia = currDia;
				maxHr = currHr;
				minHr = currHr;
			} else {
				if (currSys > maxSys)
					maxSys = currSys;
				if (currSys < minSys)
					minSys = currSys;
				if (currDia > maxDia)
					maxDia = currDia;
				if (currDia < minDia)
					minDia = currDia;
				if (currHr > maxHr)
					maxHr = currHr;
				if (currHr < minHr)
					minHr = currHr;
			}

			// Totals are added before the inner loop below adds other rows into currSys, currDia
			// and currHr, so each reading is counted exactly once.
			totalSys += currSys;
			totalDia += currDia;
			totalHr += currHr;

			SysDiaHr ls = dicGraphvalue.get(currdate);
			// Only the first row seen for a key computes that key's average; later rows with the
			// same key skip this block because the key is already mapped.
			if (ls == null) {
				// average all readings that fall on the same date key
				for (int j = 0; j < rowsArrayGraph.size(); j++) {
					DataLogBPTracker rowInner = rowsArrayGraph.get(j);

					InnerUId = rowInner.log_bp_id;
					String InnerCurrDate =  Globals.getInstance().getFormatedDateString(rowInner.reading_on, dateDefaultFormat);

					// Other rows are matched by log_bp_id, so the current row is counted once
					// through counter, which starts at 1.
					if (uid != InnerUId
							&& currdate.equalsIgnoreCase(InnerCurrDate)) {
						currSys += rowInner.systole;
						currDia += rowInner.diastole;
						currHr += rowInner.hr;
						counter++;
					}
				}

				// The division is done in integers before widening to float, so readings of 121
				// and 124 on one day average to 122, not 122.5.
				currMaxValue = calculateMax(currSys / counter, currDia / counter, currHr / counter);
				if (MaxValue < currMaxValue)
					MaxValue = currMaxValue;
				dicGraphvalue.put(currdate, new SysDiaHr((currSys / counter), (currDia / counter),(currHr / counter)));
			}
		}

		

		Globals.getInstance().getTargetWeight(this.getParent());

		Date[] dates = new Date[dictKeyOrdered.size()];
		double[] sys = new double[dictKeyOrdered.size()];
		double[] dia = new double[dictKeyOrdered.size()];
		double[] hr = new double[dictKeyOrdered.size()];
		double[] ds = new double[dictKeyOrdered.size()];

		// The y-axis top is 10% above the largest per-key average (140 gives 154), or 100 when
		// nothing was loaded.
		if (MaxValue <= 0)
			MaxValue = 100;
		else
			MaxValue = (float) (MaxValue * 1.1);

		float MinValue = 0;

		// Walks the keys from oldest to newest, filling the arrays by key index; keys without
		// readings plot as 0 and pull the y-axis floor down to 0.
		for (int i = dictKeyOrdered.size() - 1; i >= 0; i--) {
			String key = dictKeyOrdered.get(i);
			SysDiaHr ls = dicGraphvalue.get(key);
			float mVal = 0;
			if (ls != null) {
				mVal = calculateMin(ls.Sys, ls.Dia,ls.Hr);

				// The oldest key seeds MinValue when it has data; otherwise the floor starts at 0.
				if (i == dictKeyOrdered.size() - 1)
					MinValue = mVal;
				else if (mVal < MinValue)
					MinValue = mVal;

				sys[i] = (ls.Sys);
				dia[i] = (ls.Dia);
				hr[i] = (ls.Hr);
			} else {
				if (MinValue > 0)
					MinValue = 0;

				sys[i] =  0;
				dia[i] =  0;
				hr[i] =  0;
			}

			// Each point's x value is parsed back from its key, so a month key yields one point
			// per month.
			dates[i] = Globals.getInstance().getDateFromString(key, dateDefaultFormat);
		}
		
		
		// Titles, value arrays and colors must stay in the same order, since series i takes color
		// i.
		String[] titles = new String[] { "sys", "dia", "hr" };
		List<Date[]> xValues = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		int length = titles.length;
		xValues.add(dates);
		values.add(sys);
		values.add(dia);
		values.add(hr);

		int[] colors = new int[] { Color.argb(255, 202, 41, 3),Color.argb(255, 182, 61, 208), Color.argb(255, 58, 110, 205)};

		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE,PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		setChartSettings(renderer, "", "", "", (double) (fromDate.getTime()), (double) (toDate.getTime()), MinValue, MaxValue,  Color.DKGRAY, Color.DKGRAY);

		length = renderer.getSeriesRendererCount();

		mChartView = ChartFactory.getTimeChartView(this.getParent(),
				buildDateDataset(titles, xValues, values), renderer,
				dateDefaultFormat);

		mChartView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		// The fixed tag lets the next redraw find and remove this view before adding its
		// replacement, keeping a single chart in layoutGraph.
		mChartView.setTag(101);
		if (layoutGraph.findViewWithTag(101) != null)
			layoutGraph.removeView(layoutGraph.findViewWithTag(101));
		layoutGraph.addView(mChartView,	new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

		// Float division over the raw row count; with no rows, 0/0 gives NaN, which is shown as 0.
		float aSys = (float) totalSys / rowsArrayGraph.size();
		if (Double.isNaN(aSys ))		
			aSys = 0;
		
		float aDia = (float) totalDia / rowsArrayGraph.size();
		if (Double.isNaN(aDia ))		
			aDia = 0;
		
		float aHr = (float) totalHr / rowsArrayGraph.size();
		if (Double.isNaN(aHr ))		
			aHr = 0;
		
		// Percentage of readings inside the user's bounds; for example, 3 of 4 gives 75.0.
		float rSys = (float)rangeSys/ rowsArrayGraph.size()* 100;
		if (Double.isNaN(rSys))
			rSys = 0;
		float rDia = (float)rangeDia/ rowsArrayGraph.size()* 100;
		if (Double.isNaN(rDia))
			rDia = 0;
		
		float rHr = (float)rangeHr/ rowsArrayGraph.size()* 100;
		if (Double.isNaN(rHr))
			rHr = 0;
		
		// Each label gets the shared Globals font; averages and range percentages print with one
		// decimal, and minimums and maximums as whole numbers.
		TextView lblavgsys = ((TextView) viewMain.findViewById(R.id.lbl_avg_sys));

		lblavgsys.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblavgsys.setText(String.format("%.1f", aSys));
		
		TextView lblavgdia = ((TextView) viewMain.findViewById(R.id.lbl_avg_dia));
		lblavgdia.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblavgdia.setText(String.format("%.1f", aDia));
		
		TextView lblavghr = ((TextView) viewMain.findViewById(R.id.lbl_avg_Hr));
		lblavghr.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblavghr.setText(String.format("%.1f", aHr));
		
		TextView lblminsys = ((TextView) viewMain.findViewById(R.id.lbl_min_sys));
		lblminsys.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblminsys.setText(String.format("%d", minSys));
		
		TextView lblmindia = ((TextView) viewMain.findViewById(R.id.lbl_min_dia));
		lblmindia.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblmindia.setText(String.format("%d", minDia));
		
		TextView lblminhr = ((TextView) viewMain.findViewById(R.id.lbl_min_hr));
		lblminhr.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblminhr.setText(String.format("%d", minHr));
		
		TextView lblmaxsys = ((TextView) viewMain.findViewById(R.id.lbl_max_sys));
		lblmaxsys.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblmaxsys.setText(String.format("%d", maxSys));
		

		TextView lblmaxdia = ((TextView) viewMain.findViewById(R.id.lbl_max_dia));
		lblmaxdia.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblmaxdia.setText(String.format("%d", maxDia));

		TextView lblmaxhr = ((TextView) viewMain.findViewById(R.id.lbl_max_hr));
		lblmaxhr.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblmaxhr.setText(String.format("%d", maxHr));
	
		
		TextView lblrgsys = ((TextView) viewMain.findViewById(R.id.lbl_range_sys));
		lblrgsys.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblrgsys.setText(String.format("%.1f", rSys));
		
		TextView lblrgdia = ((TextView) viewMain.findViewById(R.id.lbl_range_dia));
		lblrgdia.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblrgdia.setText(String.format("%.1f", rDia));
		
		TextView lblrghr = ((TextView) viewMain.findViewById(R.id.lbl_range_hr));
		lblrghr.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblrghr.setText(String.format("%.1f", rHr));
	}

	/**
	 * Averaged systolic, diastolic and heart-rate values for one date key in DrawGraph.
	 */
	public class SysDiaHr {
		float Sys = 0;
		float Dia = 0;
		float Hr = 0;

		SysDiaHr(float s, float d, float h) {
			Sys = s;
			Dia = d;
			Hr = h;
		}

	}

}
