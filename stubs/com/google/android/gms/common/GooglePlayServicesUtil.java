/* Stand-in for Google Play services GooglePlayServicesUtil, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
	/** A dialog telling the user that Google Play services, which the feature needs, is missing. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("This feature needs Google Play services, which is not available on this device.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
