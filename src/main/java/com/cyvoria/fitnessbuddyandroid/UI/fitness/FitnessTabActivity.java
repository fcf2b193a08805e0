/*
 * Main tabbed screen: onCreate builds four tabs (Overview, Exercises, Workouts, More), each
 * launching its own activity, and styles their indicators. On first run it also shows a welcome
 * dialog that can lead to an image download. onStart and onStop bracket an analytics session
 * whenever the enable_analytics string reads "true", and onStart also drives the app rating
 * prompt, resetting its saved counters after a version upgrade. Download results come back through
 * onActivityResult, which offers a retry dialog on failure. The retry starts the same download
 * again, so the cycle repeats until a success or a NO.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.flurry.android.FlurryAgent;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.AppRater;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.more.FitnessDownloadImagesActivity;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class FitnessTabActivity extends TabActivity {

	@Override
	protected void onStart() {
		super.onStart();
		if (getString(R.string.enable_analytics).equalsIgnoreCase("true"))
			FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
		
		
		// The rater runs only once the welcome flag is set and the enable_rater resource reads
		// "true", case ignored.
		if (Globals.getInstance().getWelcomePage(this) && getString(R.string.enable_rater).equalsIgnoreCase("true"))
			{
			 try {
			      PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			      int versionNumber = pinfo.versionCode;
			      // An installed versionCode above the stored one, e.g. 12 over a stored 11,
			      // clears the rated, don't-show-again, launch count and first-launch keys. It
			      // then stores 12, so the reset happens once per upgrade.
			      if(versionNumber>Globals.getInstance().getCurrentVersionCode(this))
			      {
			          // new version installed: reset the rating prompt state
			          SharedPreferences prefs =this.getSharedPreferences(this.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
			          SharedPreferences.Editor editor = prefs.edit();
			          editor.putBoolean("rated", false);
			          editor.putBoolean("dontshowagain", false);
			          editor.putLong("launch_count", 0);
			          editor.putLong("date_firstlaunch", 0);
			          editor.commit();
			          Globals.getInstance().setCurrentVersionCode(this, versionNumber);
			      }
			  } catch (PackageManager.NameNotFoundException e) {
			      // If the package lookup fails, the reset is skipped, but app_launched below
			      // still runs because it sits outside the try.
			      e.printStackTrace();
			  }
			 
				 AppRater.app_launched(this);
			}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the session only under the same flag check used in onStart, so start and end calls
		// stay paired.
		if (getString(R.string.enable_analytics).equalsIgnoreCase("true"))
			FlurryAgent.onEndSession(this);
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
// Window features must be requested before setContentView adds content, or Android throws; the
// icon itself is set once the layout is in place.
this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		setContentView(R.layout.main);
		
		this.setFeatureDrawableResource(
				Window.FEATURE_LEFT_ICON, R.drawable.fb_status_icon);
		
	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab

	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent =new Intent().setClass(this,FitnessFragmentActivityOverView.class);   

	   // Each spec pairs a tag, label and icon with the intent whose activity fills the tab. Tabs
	   // appear in addTab order, and the first one added starts selected.
	   spec = tabHost.newTabSpec("overview").setIndicator("Overview", res.getDrawable(R.drawable.ic_tab_overview)).setContent(intent);
	    tabHost.addTab(spec);

	    // Do the same for the other tabs
	    intent = new Intent().setClass(this,FitnessFragmentActivityExercise.class);
	    spec = tabHost.newTabSpec("exercises").setIndicator("Exercises", res.getDrawable(R.drawable.ic_tab_exercise)).setContent(intent);
	    tabHost.addTab(spec);

	    intent = new Intent().setClass(this,FitnessFragmentActivityWorkout.class);
	    spec = tabHost.newTabSpec("workouts").setIndicator("Workouts", res.getDrawable(R.drawable.ic_tab_workout)).setContent(intent);
	    tabHost.addTab(spec);
	    
	    intent = new Intent().setClass(this,FitnessFragmentActivityMore.class);
	    spec = tabHost.newTabSpec("more").setIndicator("More", res.getDrawable(R.drawable.ic_tab_more)).setContent(intent);
	    tabHost.addTab(spec);
	
	    // Styling runs after all four addTab calls, so every indicator view already exists in the
	    // widget.
	    initTabsAppearance(tabHost.getTabWidget());
	    
	    // The welcome dialog is shown only while the stored welcome flag is false.
	    if(!Globals.getInstance().getWelcomePage(this))
	    	checkWelcome();
	}
	
	private void initTabsAppearance(TabWidget tab_widget)
	{
		// Gives each indicator child the same selector background, replacing the default tab
		// background.
		for(int ii=0; ii< tab_widget.getChildCount() ; ii++) 
		{
			tab_widget.getChildAt(ii).setBackgroundResource(R.drawable.tab_bg_selector);
		}
	}
	
	void checkWelcome()
    {   
		// The flag is set before the dialog is shown, so it stays set even if the dialog is
		// dismissed without pressing OK.
		Globals.getInstance().setWelcomePage(this, true);

		String messageString =  "Thank you for downloading Fitness Buddy for Android, the ultimate fitness journal with tons of amazing new content: 1700+ exercises, 75+ tailored workouts, 1000+ HD videos, 4000+ retina display images and animations, all in the palm of your hands!\n\nAs always, please consult your physician before making any changes to the way you manage your health. The usage of the Fitness Buddy application also constitutes agreement to the license found within the More tab.\n\nIf you have any comments/suggestions/feedback feel free to email us at support@mail.example";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Welcome!");
		builder.setMessage(messageString);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Only OK leads to the download question; dismissing the welcome dialog any other way,
		// such as with Back, skips it.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				//  ask for download
				AlertDialog.Builder builder = new AlertDialog.Builder(FitnessTabActivity.this);
				builder.setTitle("Download");
				builder.setMessage("Fitness Buddy  now contains over 4000+ HD images and animations. Would you like to download them all now? If not, you can always download them later from the More tab.");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

				//  download images

						Intent i = new Intent(FitnessTabActivity.this,
								FitnessDownloadImagesActivity.class);

						// Request code 101 is also used for retries; onActivityResult does not
						// check it.
						startActivityForResult(i, 101);
					}
				});

				// A null listener makes NO simply close the dialog without starting a download.
				builder.setNegativeButton("NO", null);
				builder.show();
			}
		});	
		builder.show();

    }
	
	 /**
	  * Shown after a download returns without success. YES starts the download activity again, and
	  * its result comes back through onActivityResult, which can reopen this dialog.
	  */
	 void downloadFailed()
	 {
		 //  check retry 
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(FitnessTabActivity.this);
			builder.setTitle("Download");
			builder.setMessage("There was an issue with the download. Please ensure that you have a stable WiFi/3G connection. Would you like to try again?");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

			//  download images

					Intent i = new Intent(FitnessTabActivity.this,
							FitnessDownloadImagesActivity.class);

					startActivityForResult(i, 101);
				}
			});

			builder.setNegativeButton("NO", null);
			builder.show();
	 }
	 
	 
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			// A missing data intent, e.g. when the download activity closes through Back with no
			// result set, counts as failure, just like a false or absent "result" extra.
			boolean value = data != null && data.getBooleanExtra("result", false); // 2nd para is default value
			
			// Every returned result is judged this way, whatever its requestCode or resultCode.
			if (!value)
				downloadFailed();
		}

}
