/*
 * The rating prompt. Each launch counts up launch_count and records date_firstlaunch once; after
 * enough launches and days, and while neither "rated" nor "dontshowagain" is set, it asks the user
 * to rate the app. The keys live in the PREFS_NAME preferences, where MainActivity resets them
 * for each new version.
 */
package com.cyvoria.fitnessbuddyandroid.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cyvoria.fitnessbuddyandroid.R;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false) || prefs.getBoolean("rated", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		editor.commit();
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, editor);
		}
	}

	static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		new AlertDialog.Builder(context)
			.setTitle("Rate " + context.getString(R.string.app_name))
			.setMessage("If you enjoy using " + context.getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					editor.putBoolean("rated", true).commit();
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					} catch (ActivityNotFoundException e) {
					}
				}
			})
			.setNeutralButton("Remind me later", null)
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					editor.putBoolean("dontshowagain", true).commit();
				}
			})
			.show();
	}
}
