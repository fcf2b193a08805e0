/* Stand-in for Google Fit's DataType, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.fitness.data;

public final class DataType {
	public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended");
	private final String name;

	private DataType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
