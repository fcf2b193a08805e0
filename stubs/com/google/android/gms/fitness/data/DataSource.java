/* Stand-in for Google Fit's DataSource, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.fitness.data;

/** Where data points come from: app, data type, name and raw/derived type. */
public final class DataSource {
	public static final int TYPE_RAW = 0;
	private String appPackageName;
	private DataType dataType;
	private String name;
	private int type;

	public static final class Builder {
		private final DataSource source = new DataSource();

		public Builder setAppPackageName(String packageName) { source.appPackageName = packageName; return this; }
		public Builder setDataType(DataType dataType) { source.dataType = dataType; return this; }
		public Builder setName(String name) { source.name = name; return this; }
		public Builder setType(int type) { source.type = type; return this; }
		public DataSource build() { return source; }
	}
}
