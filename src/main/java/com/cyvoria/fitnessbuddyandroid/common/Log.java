/*
 * The app's own log: the tag-and-message forms pass to android.util.Log, and the one-argument form
 * logs under the app's tag.
 */
package com.cyvoria.fitnessbuddyandroid.common;

public class Log {
	private static final String TAG = "FitnessBuddy";

	public static void e(String msg) { android.util.Log.e(TAG, String.valueOf(msg)); }
	public static void e(String tag, String msg) { android.util.Log.e(tag, String.valueOf(msg)); }
	public static void i(String tag, String msg) { android.util.Log.i(tag, String.valueOf(msg)); }
	public static void d(String tag, String msg) { android.util.Log.d(tag, String.valueOf(msg)); }
	public static void v(String tag, String msg) { android.util.Log.v(tag, String.valueOf(msg)); }
}
