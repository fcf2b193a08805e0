/* Stand-in for Google Fit's Session, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/** A named, timed activity such as a workout. */
public final class Session {
	private String name;
	private String description;
	private String identifier;
	private String activity;
	private long startMillis;
	private long endMillis;

	public static final class Builder {
		private final Session session = new Session();

		public Builder setName(String name) { session.name = name; return this; }
		public Builder setDescription(String description) { session.description = description; return this; }
		public Builder setIdentifier(String identifier) { session.identifier = identifier; return this; }
		public Builder setActivity(String activity) { session.activity = activity; return this; }
		public Builder setStartTime(long time, TimeUnit unit) { session.startMillis = unit.toMillis(time); return this; }
		public Builder setEndTime(long time, TimeUnit unit) { session.endMillis = unit.toMillis(time); return this; }
		public Session build() { return session; }
	}
}
