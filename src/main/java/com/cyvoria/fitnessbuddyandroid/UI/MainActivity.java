/*
 * Hosts the app's main screen: a side drawer built from two parallel label arrays, plus a content
 * area where the chosen feature's fragment is pushed. A drawer tap goes to selectItem, which maps
 * the group and child indexes to a fragment, toggles the ad bar, logs an analytics event and sets
 * the title. The premium plan entry takes a longer path: showPlan records the active fragment in
 * frg and checks the subscription, then updateProgramMode reads frg to pick the plan screen.
 * Lifecycle methods start and stop the analytics session, the rating prompt and the optional
 * Google Fit integration.
 */
package com.cyvoria.fitnessbuddyandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyvoria.fitnessbuddyandroid.FitnessBuddyApplication;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.AppRater;
import com.cyvoria.fitnessbuddyandroid.common.UserProfile;
import com.cyvoria.fitnessbuddyandroid.common.UserSettings;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.global.GoogleFitIntegration;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.bm.BodyMetricTrackerFragment;
import com.cyvoria.fitnessbuddyandroid.ui.bp.BPAddLogFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessByMuscleImgFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseBrowseCategory;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseLibraryFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessRecentFragment;
import com.cyvoria.fitnessbuddyandroid.ui.overview.FitnessTimelineFragment;
import com.cyvoria.fitnessbuddyandroid.ui.overview.MonthViewFragment;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Plan_FreePlan_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Plan_Overview_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Plan_Subsciption_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.setting.SettingsFragment;
import com.cyvoria.fitnessbuddyandroid.ui.workout.builtin.FitnessWorkoutBrowseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.workout.custom.CustomWorkoutBrowseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.wt.AddWTEntryFragment;
import com.cyvoria.fitnessbuddyandroid.ui.wt.WTSettingsFragment;

public class MainActivity extends BaseFragmentActivity
{

	/**
	 * Drawer item labels; row i holds the items under groups[i], and selectItem's switch uses the
	 * same indexes, so reordering either array means updating that switch as well.
	 */
	private String[][] children;

	private ExpandableListView mDrawerList;


	private String[] groups;


    /**
     * A profile date of birth at or below this bound counts as unset when deciding whether the
     * weight tracker needs its setup screen first.
     */
    private static long MIN_DOB = -2208988800000L;
	int selectedIndex = 1;
	/**
	 * Text form of the fragment that was active when showPlan last ran; updateProgramMode reads it
	 * later, so showPlan must run before it.
	 */
	String frg ="";
	 AdView mAdView;

    /**
     * Set only when the premium plan entry was chosen; onResume uses it to rerun the plan check
     * after the user returns to the activity.
     */
    Boolean planSelected;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		((FitnessBuddyApplication) getApplication()).setMainActivity(this);
		planSelected = false;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_main);

		groups = new String[] { "Overview", "Exercises", "Workouts", "Plan", "Other Trackers", "More" };

		children = new String[][] {
				{ "Timeline", "Month View" },
				{ "Exercise Library", "Exercise Library by Categories", "Exercises by Muscle", "Recent & Favorites" },
				{ "Built-In", "Create Your Own" },
				{ "Premium Workout Plans" },
				{ "Weight Tracker", "Body Metrics Tracker", "Blood Pressure Tracker" }, { "Settings" } };


		// Shows the drawer set up by the base activity; this has to happen before the list and
		// drawer toggle below are used.
		super.showDrawer();

		mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);
		mDrawerList.setVerticalFadingEdgeEnabled(true);
		mDrawerList.setAdapter(new MenuAdapter());
		mDrawerList.setTextFilterEnabled(true);
		mDrawerList.setOnGroupClickListener(new OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition,
					final long id)
			{
				// Returning true consumes the click, so an expanded group never collapses, while a
				// collapsed group still opens normally.
				return parent.isGroupExpanded(groupPosition);
			}
		});

		mDrawerList.setOnChildClickListener(new OnChildClickListener()
		{

			@Override
			public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition,
					final int childPosition, final long id)
			{
				selectItem(groupPosition, childPosition);
				return true;
			}
		});

		// Starts with every group expanded, which the group click handler then keeps open.
		for (int i = 0; i < groups.length; i++)
		{
			mDrawerList.expandGroup(i);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setHomeButtonEnabled(true);

		// A pushed screen turns the home button into a back arrow; once back has popped every
		// pushed screen, the root screen gets the drawer toggle again.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
		{

			@Override
			public void onBackStackChanged()
			{
				if (isBack && getSupportFragmentManager().getBackStackEntryCount() == 0)
				{
					showDrawer();
				}
			}
		});

		// Shows the Timeline on a fresh start only; on re-creation the fragment manager restores
		// the earlier content.
		if (savedInstanceState == null)
		{
			selectItem(0, 0);

		}

	}
	protected void onResume()
	{
		super.onResume();
		// Reruns the subscription check so the plan screen matches any change made while the
		// activity was in the background.
		if(planSelected)
			showPlan();
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.mainLayout);
		// The ad container is hidden on every resume, whatever the user's status; a fragment has
		// to call displayAds to show it again.
		parent.setVisibility(android.widget.RelativeLayout.GONE);
	}
	protected void onResumeFragments()
	{
	     super.onResumeFragments();
	}
	public void showPlan()
	{
        frg = getActiveFragment()==null ? "" : getActiveFragment().toString();
		
		// Without a connection nothing is pushed; the user only sees a toast.
		if(TP_Global.getInstance().checkInternetConnection (MainActivity.this))
		{
			// Reloads only if nothing is shown, a plan-related screen or the placeholder is
			// active, or a reload was requested elsewhere, so other screens are not replaced.
			if(frg=="" ||  getActiveFragment().toString().contains("Plan_Overview_Fragment") || getActiveFragment().toString().contains("Plan_Subsciption_Fragment")
           || getActiveFragment().toString().contains("Plan_LoadPager_Fragment") || getActiveFragment().toString().contains("Plan_FreePlan_Fragment")
           || getActiveFragment().toString().contains("BaseFragment") || TP_Global.reloadPlan)
			{
                TP_Global.reloadPlan = false;
                if (AZUser.isLoggedIn(this))
                {
                    // A placeholder fragment fills the screen while the asynchronous subscription
                    // check runs.
                    Push(new BaseFragment());
                    ProgramEngine.getInstance().getSubscription(new ProgramEngine.subscriptionListerner() {
                        @Override
                        public void success(boolean success) {
                            // An active subscription turns free-play mode off; a failed or
                            // negative check turns it on. Either way updateProgramMode then picks
                            // the screen.
                            if (success) {
                                TP_Global.getInstance().setFreePlayMode(MainActivity.this, false);
                            } else {
                                TP_Global.getInstance().setFreePlayMode(MainActivity.this, true);
                            }

                            updateProgramMode();
                        }

                        @Override
                        public void failure(Exception error) {
                            TP_Global.getInstance().setFreePlayMode(MainActivity.this, true);
                            updateProgramMode();
                        }
                    }, MainActivity.this);
                }
                else
                {
                    SharedPreferences prefs = getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // A logged-out user loses any stored subscription flag and always gets
                    // free-play mode.
                    editor.remove("subscribed").commit();

                    TP_Global.getInstance().setFreePlayMode(MainActivity.this, true);

                    updateProgramMode();
                }

			}
			
		}else {
			Toast.makeText(MainActivity.this, "No Internet connection", Toast.LENGTH_LONG).show();
		}
		
	}

	protected void onStart() {
		super.onStart();
		// Analytics runs only when the string resource is exactly "true", ignoring case; onStop
		// ends the session under the same test.
		if(getString(R.string.enable_analytics).equalsIgnoreCase("true")) {
			FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
		}

		if (Globals.getInstance().getWelcomePage(this) && getString(R.string.enable_rater).equalsIgnoreCase("true"))
		{
			try {

			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			int versionNumber = pinfo.versionCode;

			// A newer installed version code resets the rating counters and flags, so the rating
			// prompt can appear again for each update.
			if(versionNumber > Globals.getInstance().getCurrentVersionCode(this))
			{

				// launch rating dialog again if the version has been changed

				SharedPreferences prefs = getSharedPreferences(getString(R.string.PREFS_NAME)
						, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("rated", false);
				editor.putBoolean("dontshowagain", false);
				editor.putLong("launch_count", 0);
				editor.putLong("date_firstlaunch", 0);
				editor.commit();

				//save version code

				Globals.getInstance().setCurrentVersionCode(this, versionNumber);
			}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Runs even when the version lookup failed, using whatever counters are stored.
			AppRater.app_launched(this);

		}

		SharedPreferences settings = getSharedPreferences(getString(R.string.PREFS_NAME),
				Context.MODE_PRIVATE);

		boolean googleFitEnabled = settings.getBoolean("GoogleFitEnabled", false);

		// Google Fit is started only when the user turned it on in preferences; onStop checks the
		// same preference before stopping it.
		if (googleFitEnabled)
		{
			GoogleFitIntegration.instance().initInstance(this);
			GoogleFitIntegration.instance().onStart();
		}
	}

    /**
     * Stop method
     */
	protected void onStop() {
		super.onStop();
		if(getString(R.string.enable_analytics).equalsIgnoreCase("true")) {
			FlurryAgent.onEndSession(this);
		}

		SharedPreferences settings = getSharedPreferences(getString(R.string.PREFS_NAME),
				Context.MODE_PRIVATE);

		boolean googleFitEnabled = settings.getBoolean("GoogleFitEnabled", false);

		if (googleFitEnabled)
		{
			GoogleFitIntegration.instance().onStop();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{

			// In back mode the home button does not toggle the drawer; the event is always passed
			// on to the base class either way.
			if (!isBack)
			{
				if (mDrawerLayout.isDrawerOpen(mDrawerList))
				{
					mDrawerLayout.closeDrawer(mDrawerList);
				}
				else
				{
					mDrawerLayout.openDrawer(mDrawerList);
				}

			}

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pushes the fragment for a drawer position and titles the screen with its label, e.g. (1, 2)
	 * shows the muscle image screen titled "Exercises by Muscle". For a non-pro user, the tracker
	 * items return early with only the pro message, leaving the title and the open drawer as they
	 * were.
	 */
	private void selectItem(final int groupPos, final int childPos)
	{
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		hideKeybord();
		// Cleared on every selection so onResume reruns the plan check only while the plan entry
		// is the current one.
		planSelected = false;
		switch (groupPos)
		{
		case 0:
			if (childPos == 0)
			{
				FitnessTimelineFragment frag = new FitnessTimelineFragment();
				Push(frag);
				hideAds();
			}
			else if (childPos == 1)
			{
				MonthViewFragment frag = new MonthViewFragment();
				Push(frag);
				hideAds();
			}
			break;
		case 1:
			if (childPos == 0)
			{
				FitnessExerciseLibraryFragment frag = new FitnessExerciseLibraryFragment();
				frag.setshowads(true);
				Push(frag);
				TP_Global.getInstance().LogEvent("Exercise Library");
				
			}
			else if (childPos == 1)
			{
				FitnessExerciseBrowseCategory frag = new FitnessExerciseBrowseCategory();
				 Push(frag);
				 TP_Global.getInstance().LogEvent("Exercise Library by Categories");
				
			}
			else if (childPos == 2)
			{
				FitnessByMuscleImgFragment frag = new FitnessByMuscleImgFragment();
				 Push(frag);
				 hideAds();
				 TP_Global.getInstance().LogEvent("Exercises by Muscle");
			}
			else if (childPos == 3)
			{
				FitnessRecentFragment frag = new FitnessRecentFragment();
				Push(frag);
				hideAds();
			}
			break;
		case 2:
			if (childPos == 0)
			{
				FitnessWorkoutBrowseFragment frag = new FitnessWorkoutBrowseFragment();
				Push(frag);
				TP_Global.getInstance().LogEvent("Built-In");
			}
			else if (childPos == 1)
			{
				
				CustomWorkoutBrowseFragment frag = new CustomWorkoutBrowseFragment();
				Push(frag);
				hideAds();
				TP_Global.getInstance().LogEvent("Create Your Own");
				
			}
			break;
		case 3:
			if (childPos == 0)
			{
                planSelected = true;
				// Pushes a placeholder, then showPlan replaces it once the subscription state is
				// known.
				BaseFragment frag = new BaseFragment();
                getSupportActionBar().setDisplayShowCustomEnabled(false);
				Push(frag);
                showPlan();
				hideAds();
			}
        	break;
			
		case 4:
			if (childPos == 0)
			{
				if (!Globals.getInstance().isPro(this))
				{
					Globals.getInstance().showProMessage(this);
					return;
				}
			
				
				UserProfile up=UserProfile.getInstance();
				up.load(MainActivity.this);
				UserSettings st=UserSettings.getInstance();
				st.load(MainActivity.this);

				// Any missing profile item (unset birth date, gender -1, empty height, target
				// weight below 1) opens the settings screen with a prompt instead of the entry
				// screen.
				if (up.getDob()<=MIN_DOB || up.getGender()==-1 || up.getHeight().length()<1 || st.getTargetWT()<1)
				{
					WTSettingsFragment frag = new WTSettingsFragment();
					frag.setShowMessage(true);
					// Marks that the settings screen was opened from here rather than from inside
					// the tracker.
					TP_Global.fromMainActivity=true;
					Push(frag);
				}
				else
				{
					AddWTEntryFragment frag = new AddWTEntryFragment();
					
					Push(frag);
				}
				
				TP_Global.getInstance().LogEvent("Weight Tracker");
			}
			else if (childPos == 1)
			{
				if (!Globals.getInstance().isPro(this))
				{
					Globals.getInstance().showProMessage(this);
					return;
				}
				BodyMetricTrackerFragment frag = new BodyMetricTrackerFragment();
				Push(frag);
				
				TP_Global.getInstance().LogEvent("Body Metrics Tracker");
			}
			else if (childPos == 2)
			{
				if (!Globals.getInstance().isPro(this))
				{
					Globals.getInstance().showProMessage(this);
					return;
				}
				BPAddLogFragment frag = new BPAddLogFragment();
				 Push(frag);
				 TP_Global.getInstance().LogEvent("Blood Pressure Tracker");
				
			}
			break;
			
		// The only child is Settings, so the child position is not checked.
		case 5:
			SettingsFragment frag = new SettingsFragment();
			 Push(frag);
			 hideAds();
			
			break;

		}

		// The plan entry is titled "Premium Plans" instead of its drawer label "Premium Workout
		// Plans".
		if (planSelected) {
			setTitle("Premium Plans");
		} else {
			setTitle(children[groupPos][childPos]);
		}
		mDrawerLayout.closeDrawer(mDrawerList);

	}

	@Override
	public void setTitle(final CharSequence title)
	{
		getSupportActionBar().setTitle(title);
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Brings the drawer toggle icon in line with the drawer state after the base class has set
		// up.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// request code used by the Google Fit integration
		if (requestCode == GoogleFitIntegration.REQUEST_OAUTH)
		{
			GoogleFitIntegration.instance().onActivityResult(requestCode, resultCode, data);
		}

		Fragment fragment  = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Serves the drawer contents straight from groups and children, with positions as ids; since
	 * those arrays never change after onCreate, the ids stay stable.
	 */
	class MenuAdapter extends BaseExpandableListAdapter
	{

		@Override
		public Object getChild(final int groupPosition, final int childPosition)
		{
			return children[groupPosition][childPosition];
		}

		@Override
		public long getChildId(final int groupPosition, final int childPosition)
		{
			return childPosition;
		}

		@Override
		public int getChildrenCount(final int groupPosition)
		{
			return children[groupPosition].length;
		}

		@Override
		public Object getGroup(final int groupPosition)
		{
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount()
		{
			return groups.length;
		}

		@Override
		public long getGroupId(final int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
				final ViewGroup parent)
		{
			View row = convertView;

			if (row == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				// Inflates only when there is no recycled row; the title and font are set again on
				// every call because recycled rows carry another group's text.
				row = inflater.inflate(R.layout.cell_menu_header, null);

			}

			TextView title = (TextView) row.findViewById(R.id.group_header_simple_title);

			title.setTypeface(Globals.getInstance().getFont(title.getContext()), Typeface.BOLD);
			title.setText(groups[groupPosition]);
			return (row);
		}

		@Override
		public boolean isChildSelectable(final int groupPosition, final int childPosition)
		{
			return true;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
				View convertView, final ViewGroup parent)
		{
			View row = convertView;
			MenuItemWrapper wrapper;

			if (row == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.cell_menu_child, null);
				wrapper = new MenuItemWrapper(row);
				row.setTag(wrapper);
			}
			else
			{
				wrapper = (MenuItemWrapper) row.getTag();
			}

			wrapper.populateFrom(children[groupPosition][childPosition]);
			// Only the plan group shows the icon; its title is indented by 16 dp, converted to
			// pixels for the screen density (e.g. 32 px at density 2.0).
			if (groupPosition == 3) {
				wrapper.getIcon().setVisibility(View.VISIBLE);
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
				wrapper.getTitle().setPadding(px,0,0,0);

				wrapper.getIcon().setBackground(getResources().getDrawable(R.drawable.btn_fav_selected_drawer));
			} else {
				wrapper.getIcon().setVisibility(View.GONE);
				wrapper.getTitle().setPadding(wrapper.titlePadding[0], wrapper.titlePadding[1], wrapper.titlePadding[2], wrapper.titlePadding[3]);
			}


			return (row);
		}
	}

	/**
	 * Kept in the row's tag so that recycled rows reuse their view lookups; title and icon are
	 * found on first use and cached.
	 */
	class MenuItemWrapper
	{
		private TextView title = null;
		private ImageView icon = null;
		private View row = null;
		private int[] titlePadding = null;

		public MenuItemWrapper(final View r)
		{
			row = r;
		}

		public void populateFrom(final String r)
		{
			getTitle().setText(r);

		}

		TextView getTitle()
		{
			if (title == null)
			{
				title = (TextView) row.findViewById(R.id.cell_gradient_simple_title);
				titlePadding = new int[] { title.getPaddingLeft(), title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom() };
				title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			}
			return title;
		}

		ImageView getIcon()
		{
			if (icon == null)
			{
				icon = (ImageView) row.findViewById(R.id.cell_gradient_simple_icon);
			}
			return (icon);
		}
	}
	
	public void updateProgramMode()
	{
		// Acts only if the screen captured by showPlan was empty or plan-related, so a screen
		// opened while the check ran is not replaced.
		if(frg=="" ||  getActiveFragment().toString().contains("Plan_Overview_Fragment") || getActiveFragment().toString().contains("Plan_Subsciption_Fragment")
                       || getActiveFragment().toString().contains("Plan_LoadPager_Fragment") || getActiveFragment().toString().contains("Plan_FreePlan_Fragment")
                       || getActiveFragment().toString().contains("BaseFragment"))
		{
			// Free play with a stored subscription leads to the free plan screen, free play
			// without one to the plan overview; otherwise the subscription screen is shown.
			if (TP_Global.getInstance().isFreePlayMode(this))
			{
                if (TP_Global.getInstance().isSubscribed(this))
                {
					Plan_FreePlan_Fragment frag = new Plan_FreePlan_Fragment();
					Push(frag);
					TP_Global.fromTimeline = false;
                }
				else
				{

                    Plan_Overview_Fragment frag = new Plan_Overview_Fragment();
                    Push(frag);
                    TP_Global.fromTimeline = false;
                }
			}
			else
			{
				Plan_Subsciption_Fragment frag = new Plan_Subsciption_Fragment();
				frag.setValue("Premium Plans");
				Push(frag);
				TP_Global.fromTimeline = false;
			}
		}	
	}
	public void tabIndex(int value)
	{
		selectedIndex = value;
	}

    /**
     * Call this method for displaying ads
     */
    public void  displayAds(){
		if (!Globals.getInstance().isPro(this)) {
			RelativeLayout parent = (RelativeLayout) findViewById(R.id.mainLayout);
			parent.setVisibility(android.widget.RelativeLayout.VISIBLE);

			// Look up the AdView as a resource and load a request.
			mAdView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

    /**
     * Only changes the container for non-pro users; for pro users it stays in whatever state it
     * was in.
     */
    public void  hideAds(){

		if (!Globals.getInstance().isPro(this)) {
			RelativeLayout parent = (RelativeLayout) findViewById(R.id.mainLayout);
			parent.setVisibility(android.widget.RelativeLayout.GONE);
		}
	}
}
