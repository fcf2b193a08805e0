/*
 * Shows either a welcome panel or a rating panel, chosen by the boolean "rating" extra set by
 * SplashActivity; every button then leaves for MainActivity. Each button sets the welcome-page
 * flag and stores BUNDLE_VERSION as the app-rate version before finishing. SplashActivity reads
 * both values on later launches to decide whether to show this screen again. The rate button also
 * opens the store listing.
 */
package com.cyvoria.fitnessbuddyandroid.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class WelcomeActivity extends Activity{

	View view1;
	View view2;
	View view3;
	Animation animEnter;
	Animation animExit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// getExtras must not be null here; getBoolean returns false when the "rating" key is
		// absent.
		boolean rating = extras.getBoolean("rating");
		
		
		setContentView(R.layout.activity_welcome);
		
		view1 = findViewById(R.id.layout1);
		view2 = findViewById(R.id.layout2);
		
		// rating=true shows only layout2; false shows only layout1.
		if (rating) {
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
		} else {
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
		}
		Button btn1 = (Button) findViewById(R.id.btnLets);
		btn1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// All three buttons write the same two values, so whichever is pressed, the next
				// launch sees identical state.
				Globals.getInstance().setWelcomePage(WelcomeActivity.this, true);
				Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(i);
				Globals.getInstance().setAppRateVersion(WelcomeActivity.this, Float.parseFloat(getString(R.string.BUNDLE_VERSION)));
				finish();
				
			}
			
		});
		
		Button btn2 = (Button) findViewById(R.id.btnRate);
		btn2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Globals.getInstance().setWelcomePage(WelcomeActivity.this, true);
				Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(i);
				Globals.getInstance().setAppRateVersion(WelcomeActivity.this, Float.parseFloat(getString(R.string.BUNDLE_VERSION)));
				// The market URI is built from this package's name and started after MainActivity,
				// so it sits on top of it and finish returns the user to MainActivity.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
			    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			    try {
			    	WelcomeActivity.this.startActivity(goToMarket);
			    } catch (ActivityNotFoundException e) {
			    	// No store app is installed; MainActivity has already been started.
			    }
				finish();				
			}
			
		});
		
		Button btn3 = (Button) findViewById(R.id.btnLater);
		btn3.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Globals.getInstance().setWelcomePage(WelcomeActivity.this, true);
				Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(i);
				Globals.getInstance().setAppRateVersion(WelcomeActivity.this, Float.parseFloat(getString(R.string.BUNDLE_VERSION)));
				finish();
			}
			
		});
		
		
	}
}
