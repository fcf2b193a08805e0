/* Stand-in for the Flurry analytics FlurryAgent, written for this app's callers: analytics is not rebuilt, so the calls do nothing. */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
