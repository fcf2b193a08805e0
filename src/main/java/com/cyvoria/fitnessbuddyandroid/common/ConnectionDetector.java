package com.cyvoria.fitnessbuddyandroid.common;

import android.content.Context;

import com.cyvoria.fitnessbuddyandroid.global.Globals;

/**
 * Whether the device has a connected network before a server call.
 */
public class ConnectionDetector {

	public static boolean isConnectingToInternet(Context context) {
		return Globals.getInstance().checkInternetConnection(context);
	}
}
