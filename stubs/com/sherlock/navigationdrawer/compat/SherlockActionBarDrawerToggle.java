/* Stand-in for SherlockActionBarDrawerToggle (com.sherlock.navigationdrawer.compat), written for this app's callers. */
package com.sherlock.navigationdrawer.compat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Listens to a DrawerLayout and keeps the action bar's home indicator in step with it: the drawer
 * icon is shown as the home-as-up indicator, and its description says what a tap will do (open
 * the drawer while it is closed, close it while it is open).
 */
public class SherlockActionBarDrawerToggle implements DrawerLayout.DrawerListener {
	private final Activity activity;
	private final DrawerLayout drawerLayout;
	private final int drawerImageRes;
	private final int openDrawerContentDescRes;
	private final int closeDrawerContentDescRes;

	public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.drawerImageRes = drawerImageRes;
		this.openDrawerContentDescRes = openDrawerContentDescRes;
		this.closeDrawerContentDescRes = closeDrawerContentDescRes;
	}

	/** Shows the drawer icon and the description that fits the drawer's current state. */
	public void syncState() {
		ActionBar bar = activity.getActionBar();
		if (bar == null)
			return;
		bar.setHomeAsUpIndicator(drawerImageRes);
		bar.setHomeActionContentDescription(drawerLayout.isDrawerOpen(GravityCompat.START)
				? closeDrawerContentDescRes : openDrawerContentDescRes);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		syncState();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		syncState();
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
