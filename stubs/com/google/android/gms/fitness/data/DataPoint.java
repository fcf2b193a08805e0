/* Stand-in for Google Fit's DataPoint, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/** One reading: a time interval and its float values. */
public final class DataPoint {
	private long startMillis;
	private long endMillis;
	private float[] values;

	public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit unit) {
		startMillis = unit.toMillis(startTime);
		endMillis = unit.toMillis(endTime);
		return this;
	}

	public DataPoint setFloatValues(float... values) {
		this.values = values;
		return this;
	}
}
