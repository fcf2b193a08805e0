/*
 * Screen that creates a WeightMoreFragment and hands it to the inherited Push method, but only
 * after the base activity has run its own onCreate.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvoria.fitnessbuddyandroid.UI.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.UI.weight.more.WeightMoreFragment;

public class WeightFragmentActivityMore extends BaseFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Fragment newFragment = new WeightMoreFragment();
	    Push(newFragment);
	}
}
