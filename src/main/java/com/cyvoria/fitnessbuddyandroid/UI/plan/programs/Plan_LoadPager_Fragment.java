/*
 * Builds one page of the premium-plan pager: a card with three looping character animations and
 * the banner image for a single program. Tapping the banner opens the recommendation screen. The
 * owner must hand in the program with setValue before the view is created, because onCreateView
 * reads it to find the banner by name and to log the program on tap. The tap also passes the
 * stored page index as the "focusedPage" extra, which Plan_Recommendation_Activity reads.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgram;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import java.util.ArrayList;

public class Plan_LoadPager_Fragment extends BaseFragment {
	
	DataProgram DP;
	int focusdPage;
	String programName;

	public void setValue(DataProgram dp)
	{
		this.DP = dp;
	}
	public DataProgram getValue()
	{
		return this.DP;
	}
	public int getFocusdPage() {
		return focusdPage;
	}
	public void setFocusdPage(int focusdPage) {
		this.focusdPage = focusdPage;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.cell_plan_overview, null);
		
		// Set up Animation
		
			 ArrayList<String> boysList = TP_Global.getInstance().readCsv(getParent(), "csv/loop_list_boy.csv");
			 ArrayList<String> girlsList = TP_Global.getInstance().readCsv(getParent(), "csv/loop_list_girl.csv");
			 
				    // Set up Animation
			 	
					ImageView Iv1 = (ImageView) v.findViewById(R.id.imgGirl1);
					// getAnim is called once for each image, so each of the three ImageViews gets
					// its own AnimationDrawable. When getAnim returns null, the static play icon
					// is shown in its place.
					AnimationDrawable Anim = TP_Global.getInstance().getAnim(girlsList, getParent());
						if(Anim!=null)
						{
							Iv1.setImageDrawable(Anim);
							Anim.start();
						}
						else
						{
							Iv1.setImageDrawable(getResources().getDrawable(R.drawable.program_player_play));
						}
					
					 ImageView Iv = (ImageView) v.findViewById(R.id.imgBoy);
					 	Anim = TP_Global.getInstance().getAnim(boysList, getParent());
						if(Anim!=null)
						{
							Iv.setImageDrawable(Anim);
							Anim.start();
						}
						else
						{
							Iv.setImageDrawable(getResources().getDrawable(R.drawable.program_player_play));
						}
					
					// Set up Animation
					
					ImageView Iv2 = (ImageView) v.findViewById(R.id.imgGirl2);
					Anim = TP_Global.getInstance().getAnim(girlsList, getParent());
						if(Anim!=null)
						{
							Iv2.setImageDrawable(Anim);
							Anim.start();
						}
						else
						{
							Iv2.setImageDrawable(getResources().getDrawable(R.drawable.program_player_play));
						}
		
		final DataProgram dataprogram = getValue();
		// The banner is looked up as the program name with spaces turned into underscores plus
		// "-Banner.png", so "Core Blast" gives "Core_Blast-Banner.png". Plan_Overview_Fragment
		// saves downloaded banners under this same name. program_name comes from setValue, or
		// from the saved state or the last view when the fragment is recreated.
		programName = dataprogram != null ? dataprogram.program_name
				: savedInstanceState != null ? savedInstanceState.getString("program_name") : programName;
		Bitmap bm = TP_Global.getInstance().getBitmap(programName.replace(" ", "_") + "-Banner.png", (MainActivity) getParent());
		
		final ImageView mainImg = (ImageView) v.findViewById(R.id.mainImg);

		mainImg.setImageBitmap(bm);
		mainImg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent intent = new Intent(getParent(), Plan_Recommendation_Activity.class);
				// focusdPage holds whatever setFocusdPage last stored, or 0 if it was never
				// called.
				intent.putExtra("focusedPage", focusdPage);
				startActivity(intent);
				TP_Global.getInstance().addToLog("Plan Tab Program Pressed", true);
				TP_Global.getInstance().addToLog(String.format("Program:(%s)", programName), false);
			}
		});
		
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("program_name", DP != null ? DP.program_name : programName);
	}

}
