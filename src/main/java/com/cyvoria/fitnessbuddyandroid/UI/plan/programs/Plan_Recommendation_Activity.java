/*
 * Hosts Plan_Recommendation_Fragment and hands it the "focusedPage" intent extra, or 0 when the
 * intent carries no extras. Every activity result is passed on to that fragment after the base
 * handling, so the fragment's own onActivityResult sees results that arrive at this activity.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.content.Intent;
import android.os.Bundle;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

public class Plan_Recommendation_Activity extends BaseFragmentActivity {
	
	Plan_Recommendation_Fragment frag;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_new);
		
		Bundle b = getIntent().getExtras();
		int focusedPage = 0;
		
		if(b != null)
			focusedPage = b.getInt("focusedPage");
		
		frag = new Plan_Recommendation_Fragment();
		frag.setFocusedPage(focusedPage);
		Push(frag);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    frag.onActivityResult(requestCode, resultCode, data);
	}
	
}
