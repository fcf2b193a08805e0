/*
 * Shows the premium programs one per page, opening at the page that was tapped on the plans
 * overview. "Start Program" asks a logged-out user to log in first (the choice goes on in
 * onActivityResult when LoginActivity returns 1002); a user without a subscription gets the premium
 * feature page; a subscriber's choice is stored as the "program" plan setting and
 * Program_Settings_Fragment is pushed to configure it.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgram;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.setting.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plan_Recommendation_Fragment extends BaseFragment {

	View view;
	ViewPager vPager;
	ArrayList<DataProgram> arrProg = new ArrayList<DataProgram>();
	int focusedPage = 0;
	DataProgram chosen;

	public void setFocusedPage(int focusedPage) {
		this.focusedPage = focusedPage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setTitle("Premium Plans");
		showBack();
		if (view != null)
		{
			if (view.getParent() != null)
				((ViewGroup)view.getParent()).removeView(view);
			return view;
		}
		view = inflater.inflate(R.layout.fragment_plan_recommendation, null);
		vPager = (ViewPager) view.findViewById(R.id.viewpager);
		getPrograms();
		return view;
	}

	void getPrograms() {
		getParent().showProgress();
		AZHCIApi.asyncJsonCallAPI("programs/v1/programs/", "GET", null, new AZHCIApi.IProtocolAZHCIApi() {
			public void onSuccess(AZHCIApiResponse resp) {
				getParent().hideProgress();
				try {
					JSONArray arr = resp.json.getJSONArray("data");
					for (int i = 0; i < arr.length(); i++)
					{
						DataProgram prog = new DataProgram();
						prog.InitWithJSONObject(arr.getJSONObject(i));
						arrProg.add(prog);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				vPager.setAdapter(new ProgramAdapter());
				vPager.setCurrentItem(focusedPage);
			}

			public void onError(Exception error) {
				getParent().hideProgress();
				TP_Global.getInstance().failedConnection(getParent());
			}
		}, getParent());
	}

	void startProgram(DataProgram prog) {
		chosen = prog;
		if (!AZUser.isLoggedIn(getParent()))
		{
			Intent intent = new Intent(getParent(), LoginActivity.class);
			intent.putExtra("_fromPrograms", "1");
			// Started by the activity, which hands the result on to onActivityResult here.
			getParent().startActivityForResult(intent, 1002);
			return;
		}
		if (!TP_Global.getInstance().isSubscribed(getParent()))
		{
			startActivity(new Intent(getParent(), Programm_Detail_Activity.class));
			return;
		}
		// a chosen program ends free play (cancelling the program turns it back on), so that its settings post a schedule
		TP_Global.getInstance().setFreePlayMode(getParent(), false);
		try {
			JSONObject dicSettings = TP_Global.getInstance().getTPUserSettings(getParent());
			dicSettings.put("program", prog.toJSONObject().toString());
			TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Program_Settings_Fragment frag = new Program_Settings_Fragment();
		frag.setPlannedProgram(true);
		getParent().Push(frag, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LoginActivity returns 1002 once the user has logged in from here.
		if (requestCode == 1002 && resultCode == 1002 && chosen != null)
			startProgram(chosen);
	}

	class ProgramAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return arrProg.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final DataProgram prog = arrProg.get(position);
			View page = getParent().getLayoutInflater().inflate(R.layout.cell_plan_recommendation, container, false);
			((TextView) page.findViewById(R.id.lblProgramName)).setText(prog.program_name);
			((TextView) page.findViewById(R.id.txtProgramDescription)).setText(prog.program_description);
			((TextView) page.findViewById(R.id.txtProgramFeatures)).setText("• " + TextUtils.join("\n• ", prog.program_features));
			page.findViewById(R.id.btnStartProgram).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startProgram(prog);
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
