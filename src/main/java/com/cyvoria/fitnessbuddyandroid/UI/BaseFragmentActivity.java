/*
 * Base of the older version's tab screens (package UI). It is the current ui.BaseFragmentActivity
 * (Push, Pop, showDialog, progress) with what only the old screens use: its own fragment host
 * layout, PopToRoot and the tab host of the TabActivity it runs in.
 */
package com.cyvoria.fitnessbuddyandroid.UI;

import android.app.TabActivity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.TabHost;

import com.cyvoria.fitnessbuddyandroid.R;

public class BaseFragmentActivity extends com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_new);
	}

	public void PopToRoot(){
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public TabHost getTabHost(){
		return ((TabActivity) getParent()).getTabHost();
	}
}
