/* Stand-in for Google Play services PendingResult, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/** A result that is already known when the call returns. */
public final class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await(long time, TimeUnit unit) {
		return result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
