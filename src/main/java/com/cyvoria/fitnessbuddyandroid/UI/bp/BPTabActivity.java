package com.cyvoria.fitnessbuddyandroid.UI.bp;

import com.cyvoria.fitnessbuddyandroid.UI.weight.WeightTabActivity;

/**
 * The BP tracker's tabs (Log, History, Graph, More), each hosting its fragment activity, laid out
 * as the Weight tracker's; opened from the More tab's trackers.
 */
public class BPTabActivity extends WeightTabActivity {

	@Override
	protected Class<?>[] tabActivities() {
		return new Class<?>[] { BPFragmentActivityLog.class, BPFragmentActivityHistory.class,
				BPFragmentActivityGraph.class, BPFragmentActivityMore.class };
	}
}
