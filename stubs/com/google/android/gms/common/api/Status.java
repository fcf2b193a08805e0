/* Stand-in for Google Play services Status, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.common.api;

/** Outcome of a call; code 0 is success. */
public final class Status {
	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return statusCode == 0;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
