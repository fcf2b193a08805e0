/*
 * Checks the graph screen opened from an exercise's log. Four sets of exercise 1 are logged at
 * known offsets from now, the log is opened through openLogFromLibrary, and the chart's dataset is
 * read by reflection to assert per-day averages and maxima.
 */
package com.cyvoria.fitnessbuddyandroid.ui.graph;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ui.log.FitnessLogActivity;
import com.cyvoria.fitnessbuddyandroid.ui.overview.AppJobTest;

import java.lang.reflect.Field;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GraphJobTest extends AppJobTest {

	/**
	 * Milliseconds in one day, used to place sets whole days back.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	static XYMultipleSeriesDataset drawn(FitnessGraphActivity graph) throws Exception {
		// The chart is the view tagged 101 inside the content view, and its private dataset field
		// is read by reflection.
		GraphicalView chart = (GraphicalView) graph.findViewById(R.id.content).findViewWithTag(101);
		Field f = GraphicalView.class.getDeclaredField("dataset");
		f.setAccessible(true);
		return (XYMultipleSeriesDataset) f.get(chart);
	}

	@Test
	public void graphShowsDailyAverageWeightAndMaxRepsOverTheChosenDays() throws Exception {
		long now = System.currentTimeMillis();
		// Two sets today, 50 and 60, give an average weight of 55 and a max of 10 reps at index 0;
		// 55 × 2.2046 ≈ 121.3 lbs.
		logSet(1, "50|8", new Date(now - 60000));
		logSet(1, "60|10", new Date(now - 120000));
		logSet(1, "40|12", new Date(now - 3 * DAY));
		logSet(1, "45|5", new Date(now - 10 * DAY));
		FitnessLogActivity log = openLogFromLibrary("Bench Press", 0);
		shadowOf(log).clickMenuItem(13);
		FitnessGraphActivity graph = Robolectric.buildActivity(FitnessGraphActivity.class, shadowOf(log).getNextStartedActivity()).setup().get();

		XYMultipleSeriesDataset d = drawn(graph);
		TimeSeries weight = d.getSeriesAt(0), reps = d.getSeriesAt(1);
		assertEquals("Average Weight", weight.getTitle());
		assertEquals(7, weight.getItemCount());
		// index 0 is today, shown in the default unit (lbs)
		assertEquals(55 * 2.2046, weight.getY(0), 0.2);
		assertEquals(10, reps.getY(0), 0);
		assertEquals(40 * 2.2046, weight.getY(3), 0.2);
		// Index 1, a day with no sets, holds Double.MAX_VALUE rather than zero.
		assertEquals(Double.MAX_VALUE, weight.getY(1), 0);

		// With 14 items the set from ten days back falls at index 10 and supplies its 5 reps.
		shadowOf(graph).clickMenuItem(14);
		d = drawn(graph);
		assertEquals(14, d.getSeriesAt(0).getItemCount());
		assertEquals(5, d.getSeriesAt(1).getY(10), 0);
	}
}
