/*
 * Hosts the graph tab. After the base setup in onCreate, it passes a new BPGraphFragment to the
 * inherited Push.
 */
package com.cyvoria.fitnessbuddyandroid.UI.bp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvoria.fitnessbuddyandroid.UI.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.UI.bp.graph.BPGraphFragment;

public class BPFragmentActivityGraph extends BaseFragmentActivity {
	
	// LIFECYCLE
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment newFragment = new BPGraphFragment();
		this.Push(newFragment);
	}

}
