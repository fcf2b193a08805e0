/* Stand-in for AChartEngine's XYMultipleSeriesDataset, written for this app's callers. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of one chart, in the order they were added. */
public class XYMultipleSeriesDataset {
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
