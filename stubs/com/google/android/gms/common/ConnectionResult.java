/* Stand-in for Google Play services ConnectionResult, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** Why a GoogleApiClient did not connect. These results carry no resolution. */
public class ConnectionResult {
	public static final int SERVICE_MISSING = 1;
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	/** There is no resolution to start. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + (errorCode == SERVICE_MISSING ? "SERVICE_MISSING" : errorCode) + "}";
	}
}
