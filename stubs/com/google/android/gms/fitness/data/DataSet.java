/* Stand-in for Google Fit's DataSet, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/** The data points of one data source. */
public final class DataSet {
	private final DataSource dataSource;
	private final List<DataPoint> dataPoints = new ArrayList<DataPoint>();

	private DataSet(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public static DataSet create(DataSource dataSource) {
		return new DataSet(dataSource);
	}

	public DataPoint createDataPoint() {
		return new DataPoint();
	}

	public void add(DataPoint dataPoint) {
		dataPoints.add(dataPoint);
	}
}
