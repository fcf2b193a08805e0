/*
 * Decides on each resume whether the user gets free play or premium plans, then shows the matching
 * screen. For a logged-in user, onResume sets the free-play flag from the server subscription
 * check. Otherwise it removes the stored "subscribed" preference and forces free play. Every path
 * then calls updateProgramMode, which reads the flags back and pushes a fragment or hands off to
 * another activity.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

public class Plan_Subscription_Activity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		showBack();
		setContentView(R.layout.activity_base_new);
		
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
		
		// Check if they're subscribed to a package
		if (AZUser.isLoggedIn(this))
		{
			// They have an account, check if they are subscribed.
			ProgramEngine.getInstance().getSubscription(new ProgramEngine.subscriptionListerner() {
				
				@Override
				public void success(boolean success) {

					// Free play is turned off only when the check reports true. A false result and
					// a server error both fall back to free play.
					if(success)
					{
						// They're subscribed
						TP_Global.getInstance().setFreePlayMode(Plan_Subscription_Activity.this, false);
					}
					else
					{
						// They are not subscribed
						TP_Global.getInstance().setFreePlayMode(Plan_Subscription_Activity.this, true);
					}
					updateProgramMode();
				}
				
				@Override
				public void failure(Exception error) {
					
					// There was an error talking with the server
					TP_Global.getInstance().setFreePlayMode(Plan_Subscription_Activity.this, true);
					updateProgramMode();
				}
			}, this);
		}
		else
		{
			// They didn't log in yet, assume they're not subscribed.
			
			SharedPreferences prefs = this.getSharedPreferences(this.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
			prefs.edit().remove("subscribed").commit();
			
			TP_Global.getInstance().setFreePlayMode(this, true);
			updateProgramMode();
		}
	}
	
	public void updateProgramMode()
	{
		
		// Free play with a subscription shows Plan_FreePlan_Fragment. Free play without one starts
		// Plan_Recommendation_Activity and finishes this activity, so Back does not return here.
		// Otherwise the subscription fragment is pushed and TP_Global.fromTimeline is set.
		if(TP_Global.getInstance().isFreePlayMode(this))
		{
			// They are in play mode
			if(TP_Global.getInstance().isSubscribed(this))
			{
				// They have subscribed to their plan

				Plan_FreePlan_Fragment frag = new Plan_FreePlan_Fragment();
				this.Push(frag, true);
			}
			else
			{
				Intent intent = new Intent(this, Plan_Recommendation_Activity.class);
				startActivity(intent);
				finish();
			}
		}
		else
		{
			// They're not in play mode
			Plan_Subsciption_Fragment frag = new Plan_Subsciption_Fragment();
			frag.setValue("Premium Plans");

			this.Push(frag, true);
			TP_Global.fromTimeline = true;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
