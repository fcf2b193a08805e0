package com.cyvoria.fitnessbuddyandroid.UI.weight;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.cyvoria.fitnessbuddyandroid.R;

/**
 * The Weight tracker's tabs (Log, History, Graph, More), each hosting its fragment activity, as
 * FitnessTabActivity does for the fitness screens; opened from the More tab's trackers.
 */
public class WeightTabActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

	    Resources res = getResources();
	    TabHost tabHost = getTabHost();
	    TabHost.TabSpec spec;
	    Intent intent;

	    intent = new Intent().setClass(this,WeightFragmentActivityLog.class);
	    spec = tabHost.newTabSpec("log").setIndicator("Log", res.getDrawable(R.drawable.ic_tab_log)).setContent(intent);
	    tabHost.addTab(spec);

	    intent = new Intent().setClass(this,WeightFragmentActivityHistory.class);
	    spec = tabHost.newTabSpec("history").setIndicator("History", res.getDrawable(R.drawable.ic_tab_history)).setContent(intent);
	    tabHost.addTab(spec);

	    intent = new Intent().setClass(this,WeightFragmentActivityGraph.class);
	    spec = tabHost.newTabSpec("graph").setIndicator("Graph", res.getDrawable(R.drawable.ic_tab_graph)).setContent(intent);
	    tabHost.addTab(spec);

	    intent = new Intent().setClass(this,WeightFragmentActivityMore.class);
	    spec = tabHost.newTabSpec("more").setIndicator("More", res.getDrawable(R.drawable.ic_tab_more)).setContent(intent);
	    tabHost.addTab(spec);

	    initTabsAppearance(tabHost.getTabWidget());
	}

	private void initTabsAppearance(TabWidget tab_widget)
	{
		for(int ii=0; ii< tab_widget.getChildCount() ; ii++)
		{
			tab_widget.getChildAt(ii).setBackgroundResource(R.drawable.tab_bg_selector);
		}
	}
}
