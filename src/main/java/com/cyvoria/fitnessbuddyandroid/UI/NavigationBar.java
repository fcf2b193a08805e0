/*
 * Keeps the left, right and center slots of a navigation bar layout, so callers can read them or
 * add views to the right slot.
 */
package com.cyvoria.fitnessbuddyandroid.UI;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvoria.fitnessbuddyandroid.R;

public class NavigationBar {
	
	private LinearLayout leftItem;
	private LinearLayout RightItem;
	private LinearLayout CenterItem;
	
	
	/**
	 * navBar must hold leftItem, rightItem and centerItem as LinearLayouts; a missing id leaves
	 * that slot null.
	 */
	public NavigationBar(RelativeLayout navBar)
	{
		leftItem = (LinearLayout) navBar.findViewById(R.id.leftItem);
		RightItem = (LinearLayout) navBar.findViewById(R.id.rightItem);
		CenterItem = (LinearLayout) navBar.findViewById(R.id.centerItem);
	}
	/////////LEFT ITEM
	public LinearLayout getLeftItem() {
		return leftItem;
	}
	
	/////////RIGHT ITEM
	public LinearLayout getRightItem() {
		return RightItem;
	}
	
	/**
	 * Each call appends v, so repeated calls stack views rather than replace them.
	 */
	public void setRightItem(View v) {
		RightItem.addView(v);
	}
	/////////CENTER ITEM
	public LinearLayout getCenterItem() {
		return CenterItem;
	}
	
	
}
