/*
 * The manifest's application: it holds the activity on screen (BaseFragmentActivity records it on
 * resume and clears it on pause) and the main screen, which the workout player hands to Google Fit.
 */
package com.cyvoria.fitnessbuddyandroid;

import android.app.Activity;
import android.app.Application;

import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

public class FitnessBuddyApplication extends Application {
	private BaseFragmentActivity currentActivity = null;
	private Activity mainActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Globals.getInstance().init(this);
	}

	public BaseFragmentActivity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(BaseFragmentActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}
}
