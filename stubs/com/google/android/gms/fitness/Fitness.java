/* Stand-in for Google Fit's Fitness entry point, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.SessionInsertRequest;

/**
 * The History and Sessions calls. A stand-in client is never connected, so every insert
 * answers with an unsuccessful Status.
 */
public final class Fitness {
	public static final Api API = new Api("Fitness.API");
	public static final Fitness HistoryApi = new Fitness();
	public static final Fitness SessionsApi = HistoryApi;

	private static PendingResult<Status> notConnected() {
		return new PendingResult<Status>(new Status(4, "GoogleApiClient is not connected"));
	}

	public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
		return notConnected();
	}

	public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
		return notConnected();
	}
}
