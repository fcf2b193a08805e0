/* Stand-in for Google Fit's SessionInsertRequest, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;

/** A session and the data sets to store with it. */
public final class SessionInsertRequest {
	private Session session;
	private final List<DataSet> dataSets = new ArrayList<DataSet>();

	public static final class Builder {
		private final SessionInsertRequest request = new SessionInsertRequest();

		public Builder setSession(Session session) { request.session = session; return this; }
		public Builder addDataSet(DataSet dataSet) { request.dataSets.add(dataSet); return this; }
		public SessionInsertRequest build() { return request; }
	}
}
