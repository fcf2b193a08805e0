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

	/** The activities of the Log, History, Graph and More tabs. */
	protected Class<?>[] tabActivities() {
		return new Class<?>[] { WeightFragmentActivityLog.class, WeightFragmentActivityHistory.class,
				WeightFragmentActivityGraph.class, WeightFragmentActivityMore.class };
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

	    Resources res = getResources();
	    TabHost tabHost = getTabHost();
	    String[] labels = { "Log", "History", "Graph", "More" };
	    int[] icons = { R.drawable.ic_tab_log, R.drawable.ic_tab_history, R.drawable.ic_tab_graph, R.drawable.ic_tab_more };
	    Class<?>[] activities = tabActivities();
	    for (int i = 0; i < labels.length; i++) {
	    	tabHost.addTab(tabHost.newTabSpec(labels[i].toLowerCase()).setIndicator(labels[i], res.getDrawable(icons[i]))
	    			.setContent(new Intent().setClass(this, activities[i])));
	    }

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
