/*
 * An activity group that lays out the shared activity_base screen when created and gives
 * subclasses a helper for turning dp values into pixels.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.NavigationBar;

import java.util.ArrayList;

public class FitnessBaseActivity extends ActivityGroup {

	private ArrayList<String> mIdList;
	NavigationBar navigationBar;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (mIdList == null)

		{
			mIdList = new ArrayList<String>();

		}

		setContentView(R.layout.activity_base);
		LinearLayout layout = (LinearLayout) findViewById(R.id.content);
		
		

	}
	
	

	/**
	 * Converts dp to pixels with the screen's display metrics, and the int cast truncates: 10 dp
	 * at density 1.5 gives 15, and 3 dp gives 4.
	 */
	public int convertToPixels(int DPI) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DPI, getResources().getDisplayMetrics());
	}

}
