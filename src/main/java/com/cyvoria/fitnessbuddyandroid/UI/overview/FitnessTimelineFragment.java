/*
 * Shows an expandable timeline of logged workouts read from the local Database, loaded in pages of
 * 10. refreshData reloads from offset 0 on a worker thread and replaces arrayData on the UI
 * thread. The first load (i == 0) also builds the adapter, whose end-of-list callback calls
 * refreshPartial to append the next page. onResume either shows sync progress or reloads, and the
 * sync receiver reloads once a sync ends. Child taps open the exercise detail or the log editor,
 * and the premium-plan buttons check the subscription before updateProgramMode chooses a plan
 * screen.
 */
package com.cyvoria.fitnessbuddyandroid.ui.overview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.cyvoria.fitnessbuddyandroid.FitnessBuddyApplication;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataTimeline;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.sync.SyncManager;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.ExerciseViewActivity;
import com.cyvoria.fitnessbuddyandroid.ui.log.FitnessLogActivity;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Plan_FreePlan_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Plan_Recommendation_Activity;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Plan_Subsciption_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.setting.LoginActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class FitnessTimelineFragment  extends BaseFragment {
	
	

	/**
	 * Inflated once and reused: later onCreateView calls detach it from its old parent and return
	 * it unchanged.
	 */
	View mainView;
	ExpandableListView listView;
	View bar;
	/**
	 * One map per group; its "value" entry holds the list of DataTimeline children shown under
	 * that group.
	 */
	private ArrayList<Map<String, Object>> arrayData;
	private Date currentDate;
	TimelineAdapter adapter;
	Button premiumPlans;
	/**
	 * Count of rows loaded so far, raised to at least 10 after each load; it is used as the next
	 * page offset and to size full reloads.
	 */
	Integer index = 0;
	/**
	 * Row total from getPagedData (result element 0); on_lastObject compares it with
	 * arrayData.size() to decide whether more pages exist.
	 */
	Integer total = 0;
	/**
	 * Set while a page is being appended, so repeated end-of-list callbacks do not start
	 * overlapping loads; it is cleared on the UI thread after the append.
	 */
	boolean loadingPartial = false;
	/**
	 * Registered for both "SyncComplete" and "SyncError", so any sync outcome hides the progress
	 * dialog and may trigger a reload.
	 */
	BroadcastReceiver syncReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// The cast assumes the receiver's context is the application object.
	    	FitnessBuddyApplication app = (FitnessBuddyApplication)context;
	    	if (app != null)
	    	{
	    		BaseFragmentActivity act = app.getCurrentActivity();
	    		if (act != null)
	    		{
	    			act.hideProgress();
	    		}
	    	}
	      
	      // Reloads only when this fragment is the parent's active fragment, re-reading as many
	      // rows as index says are loaded.
	      if (getParent().getActiveFragment().equals(FitnessTimelineFragment.this))
	      	{
	    		refreshData(index);
	      	}
	    }
	};
	
	public FitnessTimelineFragment() {
		super();
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		
		if(mainView != null){
			ViewGroup parent = (ViewGroup) mainView.getParent();
			if (parent != null)
				parent.removeView(mainView);
			return mainView;
		}
		mainView = inflater.inflate(R.layout.fragment_timeline_browse, null);
		setTitle("Timeline");
		
		bar = mainView.findViewById(R.id.bar_sync);
		// The same receiver is registered twice, once per action; the single unregister in
		// onDetach removes both registrations.
		LocalBroadcastManager.getInstance(getParent()).registerReceiver(syncReceiver,
			      new IntentFilter("SyncComplete"));
		LocalBroadcastManager.getInstance(getParent()).registerReceiver(syncReceiver,
				new IntentFilter("SyncError"));
		
		listView = (ExpandableListView) mainView.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
		premiumPlans = (Button) mainView.findViewById(R.id.premiumPlans);	
		// Non-pro users get a list header with upgrade and premium-plan buttons, and the
		// standalone premiumPlans button is hidden; pro users see only the standalone button.
		if (!Globals.getInstance().isPro(getParent()))
		{
			View header = getParent().getLayoutInflater().inflate(
					R.layout.fragment_premium_header, null);
			listView.addHeaderView(header);
			Button upgradePro = (Button)header.findViewById(R.id.upgardePro);
			upgradePro.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View arg0) {
		            Uri uri = Uri.parse("market://details?id=" + getParent().getString(R.string.getPackageName));
		            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		            startActivity(goToMarket);
		        }
			}); 
			Button btnpremiumPlans = (Button)header.findViewById(R.id.btnpremiumPlans);
			btnpremiumPlans.setOnClickListener(clickpremiumPlans);
			premiumPlans.setVisibility(View.GONE);
		}
		else
			premiumPlans.setVisibility(View.VISIBLE);
		
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				ArrayList<DataTimeline> data = (ArrayList<DataTimeline>) arrayData
						.get(groupPosition).get("value");

				DataTimeline log = data.get(childPosition);

				// Header rows open a read-only exercise detail view, and other rows open the
				// tracker for that entry in editing mode. Custom exercises are identified by their
				// custom uuid, all others by exercise_id.
				if (log.header) {
					// Show exercise detail view;

					Intent i = new Intent(getParent(), ExerciseViewActivity.class);
					if(log.exercise_type.equalsIgnoreCase("custom")){
						i.putExtra("uuid",log.custom_exericse_uuid );
						i.putExtra("custom", true);
					}
					else
						i.putExtra("uuid", log.exercise_id.toString());
					i.putExtra("hidecontrols", true);
					startActivity(i);

				} else {
					// Show fitness Tracker;

					Globals.getInstance().setNELogDate(log.reading_on,getParent());

					Intent i = new Intent(getParent(), FitnessLogActivity.class);
					if(log.exercise_type.equalsIgnoreCase("custom"))
						i.putExtra("uuid",log.custom_exericse_uuid );
					else
						i.putExtra("uuid", log.exercise_id.toString());
					i.putExtra("editing", true);
					i.putExtra("categoryid", log.exercise.category_id);
					startActivity(i);
				}

				// Returning true marks the click as handled.
				return true;
				
			}
		});
		
		return mainView;
	}
	@Override
	public void onDetach()
	{
		LocalBroadcastManager.getInstance(getParent()).unregisterReceiver(syncReceiver);
		super.onDetach();
	
	}
	public void onResume(){
		super.onResume();
		// The sync bar appears only when the user is logged out. Tapping it opens login and zeroes
		// index and total, so the next onResume loads just the first page.
		if (AZUser.isLoggedIn(getParent()))
		{
			bar.setVisibility(View.GONE);
		}
		else
		{
			bar.setVisibility(View.VISIBLE);
			bar.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View arg0) {
		        Intent intent = new Intent(getParent(),LoginActivity.class);
				startActivity(intent);

				index = 0;
				total = 0;
		        }
			}); 
		}
		// No reload happens during a sync; the sync receiver refreshes once the sync completes or
		// fails.
		if (SyncManager.getInstance().isSyncing)
		{
			if(SyncManager.getInstance().showSyncAlerts)
				getParent().showProgress("Syncing", "Syncing data please wait...",false );
		}
		else
		{
			// With index 0 the first page loads. Otherwise index+1 is passed: for index 20,
			// refreshData(21) rounds up and reloads 30 rows.
			refreshData(index == 0 ? index : index + 1);
		}
		premiumPlans.setOnClickListener(clickpremiumPlans);
	}
	View.OnClickListener clickpremiumPlans = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        	TP_Global.fromTimeline = true;
        	if(AZUser.isLoggedIn((MainActivity)getParent()))
        	{
        		// A successful check that returns true turns free play off. A false result or a
        		// failure turns it on. In every case updateProgramMode then chooses the screen.
        		ProgramEngine.getInstance().getSubscription(new ProgramEngine.subscriptionListerner()
                {

                        public void success(boolean success )
                        {
                                if (success)
                                {
                                	TP_Global.getInstance().setFreePlayMode(getParent(),false);
                                }
                                else
                                {
                                	TP_Global.getInstance().setFreePlayMode(getParent(),true);
                                }
                                updateProgramMode();
                                
                        }
                        public void failure(Exception error)

                        {
                        		TP_Global.getInstance().setFreePlayMode(getParent(),true);
                        		updateProgramMode();
                        }

                }, getParent());
        	}
        	else
        	{
        		// Logged-out users lose the stored "subscribed" flag and are put straight into
        		// free play mode.
        		SharedPreferences prefs =  getParent().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
				prefs.edit().remove("subscribed").commit();
				TP_Global.getInstance().setFreePlayMode(getParent(),true);
				updateProgramMode();
        	}
        }
	}; 
	
	/**
	 * In free play mode, subscribed users get the free plan fragment and others get the
	 * recommendation activity. Outside free play mode, the subscription fragment titled "Premium
	 * Plans" is pushed.
	 */
	public void updateProgramMode( ){
		if(TP_Global.getInstance().isFreePlayMode((MainActivity)getParent())){
			if(TP_Global.getInstance().isSubscribed((MainActivity)getParent()))
			{
				Plan_FreePlan_Fragment frag = new Plan_FreePlan_Fragment();
				getParent().Push(frag, true);
				TP_Global.fromTimeline = true;
			}
			else
			 {
				Intent intent = new Intent(getParent(),Plan_Recommendation_Activity.class);
				startActivity(intent);
			 }
		}
		else{
			Plan_Subsciption_Fragment frag = new Plan_Subsciption_Fragment();
			frag.setValue("Premium Plans");
			getParent().Push(frag, true);
			TP_Global.fromTimeline = true;
		}
	}

	/**
	 * Appends one page of up to 10 groups starting at offset i, querying on a worker thread and
	 * merging the results on the UI thread.
	 */
	private void refreshPartial(final Integer i) {
		final MainActivity parent = (MainActivity) getParent();

		// refresh the data from DB.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Database DB = new Database(parent);
				DataTimeline log = new DataTimeline();
				Object[] data = null; 
				// Offsets of 1 or less load nothing here; the first page always comes from
				// refreshData.
				if(Integer.valueOf(i) > 1)
				{
					Log.e("value of i", i.toString());
					 data = log.getPagedData(i, 10, new ArrayList<String>(),Globals.getInstance().isPro(getParent()),
								DB);
					DB.dispose();
					
					// getPagedData returns the group list in element 1 and the total count in
					// element 0.
					final ArrayList<Map<String, Object>> dx =  (ArrayList<Map<String, Object>>) data[1];
					
					parent.runOnUiThread(new Runnable() {

						@Override
						public void run() {
			
							arrayData.addAll(dx);
							adapter.setData(arrayData);
							adapter.notifyDataSetChanged();
							Log.e("value of index before", index.toString());
							// index advances by the page size, counted as at least 10: index 10
							// with 7 groups returned becomes 20.
							int cnt = dx.size();
							if(cnt < 10) cnt = 10;
							index = index + cnt;
							loadingPartial = false;
							Log.e("value of index", index.toString());
						}
					});
					// total is written from the worker thread after the UI update has been posted.
					total = Integer.parseInt((data[0].toString()));
				}
			}
		});
		t.start();

	}
	/**
	 * i of 0 or less loads the first 10 rows. Any other value reloads from offset 0 up to i
	 * rounded up to a multiple of 10.
	 */
	private synchronized void refreshData(final Integer i) {

		// refresh the data from DB.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Database DB = new Database(getParent());
				DataTimeline log = new DataTimeline();
				Object[] data = null;
				if(i <= 0)
					data = log.getPagedData(0, 10, new ArrayList<String>(),Globals.getInstance().isPro(getParent()),
							DB);
				else {
					// reload everything loaded so far, rounded up to whole pages of 10
					int ii = (int)(10 * Math.ceil(i / 10f));
					// For example, i = 15 gives ceil(1.5) = 2, so 20 rows are loaded from offset
					// 0.
					data = log.getPagedData(0, ii, new ArrayList<String>(), Globals.getInstance().isPro(getParent()), DB);
				}
				
				DB.dispose();
				
				// If the fragment lost its parent while the query ran, the result is dropped
				// without touching the views.
				if (getParent() != null)
				{
				final Object[] os = data;
				((MainActivity) getParent()).runOnUiThread(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						ArrayList<Map<String, Object>> dx = (ArrayList<Map<String, Object>>) os[1];
						// A copy is taken, so later addAll calls in refreshPartial grow this list
						// rather than the query's own list.
						arrayData = new ArrayList<Map<String, Object>>(dx);
						int cnt = dx.size();
						if(cnt < 10) cnt = 10;
						// index is reset to the number of groups loaded, counted as at least 10: 4
						// groups still set index to 10.
						index = cnt;
						total = Integer.parseInt((os[0].toString()));
						// Only a call with i exactly 0 builds a new adapter and installs the
						// end-of-list listener; other reloads reuse the existing adapter.
						if (i == 0) {
							adapter = new TimelineAdapter(arrayData, getParent());
							adapter.setListener(new TimelineAdapter.ITimelineListener() {
								@Override
								public void on_lastObject() {
									
									// A further page is requested only while more rows exist and
									// no partial load is running; it is fetched from offset
									// index+1.
									if(total > arrayData.size() && !loadingPartial){
									loadingPartial = true;
									refreshPartial(index + 1); }
								}
							});
							listView.setAdapter(adapter);
						} else {
							adapter.setData(arrayData);
							adapter.notifyDataSetChanged();
						}
					}
				});
				}
			}
		});
		t.start();
	}

}
