/*
 * Runs a guided workout: it loads a workout and its log from the database and shows one
 * exercise-logging fragment per exercise in a swipeable pager, with a tappable progress strip
 * under it. Paging, the strip and the prev/next buttons all go through loadExercise, which keeps
 * currentIndex and the strip colours in step with the page. A date bar moves the whole workout log
 * and its exercise logs to another day. A rest countdown can be started from a menu of durations
 * or, after saving a set, from the exercise's "rest" parameter; it is shown in the action bar and
 * alerts when it ends.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.UserSettings;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutLog;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.ui.common.DateTimePickerDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.common.IDatePicker;
import com.cyvoria.fitnessbuddyandroid.ui.graph.FitnessGraphActivity;
import com.cyvoria.fitnessbuddyandroid.ui.log.FitnessAddLogFragment;
import com.cyvoria.fitnessbuddyandroid.ui.log.FitnessExerciseHistoryFragment;
import com.cyvoria.fitnessbuddyandroid.ui.log.FitnessUnitsFragment;
import com.cyvoria.fitnessbuddyandroid.ui.log.IFitnessLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the IFitnessLog host for its FitnessAddLogFragment pages and supplies their history
 * data. Many helpers here reach the page currently shown through getAddLogFrag().
 */
public class WorkoutPlayerActivity extends BaseFragmentActivity implements
		IFitnessLog {

	ImageButton leftButton;
	ImageButton rightButton;
	View dateBar;
	TextView lblHeadertxt;
	TextView lblMessage;
	ImageButton btn_next;
	RelativeLayout layoutBottom;
	HorizontalScrollView hsv;
	LinearLayout scrollView;

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;

	DataFitnessWorkout workout;
	DataFitnessWorkoutLog workout_log;

	/**
	 * Exercise logs already saved under this workout log. It is empty until log_updated reloads
	 * it, and it decides which progress bars are drawn silver.
	 */
	ArrayList<DataLogFitnessTracker> exerciseLogs = new ArrayList<DataLogFitnessTracker>();

	ArrayList<DataFitnessWorkoutExercise> exercise_list;

	int HRFirst = 0;
	int HRLast = 0;

		
	/**
	 * Asks the pager adapter for the current page and caches it in the inherited currentFragment,
	 * which onBackPressed later inspects. The cast assumes every pager page is a
	 * FitnessAddLogFragment, which holds because getItem builds only that type.
	 */
	public FitnessAddLogFragment getAddLogFrag() {
		currentFragment = (BaseFragment) ((ScreenSlidePagerAdapter) mPagerAdapter).getCurrentFragment();
		FitnessAddLogFragment f = null;
		if(currentFragment!=null)
		   f = (FitnessAddLogFragment) currentFragment;
		else
		 Log.v("workoutPlayerActivity", "workoutplayeractivity");
		
		return f;
	}
	
	
	DataFitnessExercise exercise;

	public DataFitnessWorkout getWorkout() {
		return workout;
	}

	public void setWorkout(DataFitnessWorkout workout) {
		this.workout = workout;
	}

	public DataFitnessWorkoutLog getWorkout_log() {
		return workout_log;
	}

	public void setWorkout_log(DataFitnessWorkoutLog workout_log) {
		this.workout_log = workout_log;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showBack();

		setContentView(R.layout.activity_workout_player);

		dateBar = findViewById(R.id.date_bar);

		Bundle bundle = getIntent().getExtras();
		// Both extras are required, because the workout and its log are looked up by these uuids.
		String workout_uuid = bundle.getString("workout_uuid");
		String log_uuid = bundle.getString("workout_log_uuid");

		layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		scrollView = (LinearLayout) findViewById(R.id.scrollview_bars);
		hsv = (HorizontalScrollView) findViewById(R.id.hsv);

		leftButton = (ImageButton) findViewById(R.id.btn_previous);
		leftButton.setOnClickListener(prevPressed);
		rightButton = (ImageButton) findViewById(R.id.btn_next);
		rightButton.setOnClickListener(nextPressed);

		lblHeadertxt = (TextView) findViewById(R.id.txt_date);
		lblMessage = (TextView) findViewById(R.id.textRecommended);

		// Registering the date bar lets the timer menu item (id 10) open the rest-duration context
		// menu on it.
		registerForContextMenu(dateBar);

		Database DB = new Database(this);

		setWorkout(new DataFitnessWorkout(workout_uuid, DB));
		setWorkout_log(new DataFitnessWorkoutLog(DB, log_uuid));

		// Only non-header rows are kept, so a pager position, a progress-bar tag minus 100 and an
		// exercise_list index all refer to the same exercise.
		exercise_list = new ArrayList<DataFitnessWorkoutExercise>();

		ArrayList<DataFitnessWorkoutExercise> allCategories = new DataFitnessWorkoutExercise()
				.getWorkoutExercisesOnWorkout(workout, DB);

		for (DataFitnessWorkoutExercise dataFitnessWorkoutExercise : allCategories) {
			if (!dataFitnessWorkoutExercise.type.equalsIgnoreCase("header"))
				exercise_list.add(dataFitnessWorkoutExercise);
		}

		// The database is needed only for this initial load, so it is closed before the UI is
		// wired.
		DB.dispose();

		btn_next = (ImageButton) findViewById(R.id.right_button);

		// Sounds are loaded once here and reused by the rest timer: soundID for the finish alarm
		// and soundBeepID for the last-ten-seconds beep.
		spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundID = spool.load(this, R.raw.alarm_fb, 1);

		soundBeepID = spool.load(this, R.raw.beep, 1);

		lblHeadertxt.setText(Globals.getInstance().getNEDateString(this));

		// Tapping the header date opens a date picker that starts from the current page's log
		// date.
		lblHeadertxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				DateTimePickerDialogue newFragment = new DateTimePickerDialogue();
				newFragment.setStyle(DateTimePickerDialogue.STYLE_DATE);

				newFragment.setDatePickerListner(new IDatePicker() {

					@Override
					public void DatePicker_onSet(Date date) {
						// The picked date goes to the page first. The header is then re-read from
						// Globals, and updateDate copies that date onto the workout log and all
						// its exercise logs.
						getAddLogFrag().DatePicker_onSet(date);
						lblHeadertxt.setText(Globals.getInstance()
								.getNEDateString(WorkoutPlayerActivity.this));
						updateDate();
						// Moving forward past today is blocked by making the next-day button
						// unclickable while the shown date is "today".
						if (Globals.getInstance()
								.getNEDateString(WorkoutPlayerActivity.this)
								.equalsIgnoreCase("today"))
							btn_next.setClickable(false);
						else
							btn_next.setClickable(true);
					}

					@Override
					public void DatePicker_onCancel() {

					}
				});

				newFragment.setCurrentDate(getAddLogFrag().getDataLog() != null
						? getAddLogFrag().getDataLog().reading_on
						: Globals.getInstance().getNELogDate(WorkoutPlayerActivity.this));

				showDialog(newFragment);

			}
		});
		
		final ImageButton btn_previous = (ImageButton) findViewById(R.id.left_button);
		btn_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// done() runs before the day changes so the page commits what it holds under the
				// old date before previousDayPressed moves it.
				getAddLogFrag().done();
				
				getAddLogFrag().previousDayPressed();
				lblHeadertxt.setText(Globals.getInstance().getNEDateString(WorkoutPlayerActivity.this));
				
				updateDate();
				if (Globals.getInstance().getNEDateString(WorkoutPlayerActivity.this).equalsIgnoreCase("today"))
					btn_next.setClickable(false);
				else
					btn_next.setClickable(true);
			}
		});
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Same order as the previous-day button: commit first, then move one day forward
				// and re-date the logs.
				getAddLogFrag().done();
				
				getAddLogFrag().nextDayPressed();
				lblHeadertxt.setText(Globals.getInstance().getNEDateString(WorkoutPlayerActivity.this));
				
				updateDate();
				if (Globals.getInstance().getNEDateString(WorkoutPlayerActivity.this).equalsIgnoreCase("today"))
					btn_next.setClickable(false);
				else
					btn_next.setClickable(true);
			}
		});

		// The adapter gets one slot per exercise_list entry, so exercise_list must be fully built
		// before this line.
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(),
				exercise_list);
		mPager.setAdapter(mPagerAdapter);
		// Every page change, whether from a swipe, a button or a progress-bar tap, ends up in
		// loadExercise, which updates the recommendation text and the strip.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				loadExercise(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// setCurrentItem does not report the first page, so page 0 is loaded by hand before the
		// strip is built.
		loadExercise(0);
		generateProgressBar();
	}
	
	/**
	 * Copies the date now selected in Globals onto the current page's log, the workout log and
	 * every exercise log under this workout log. Each one is marked dirty with fresh UTC
	 * timestamps so that submitChanges writes it, and then the header and page are refreshed.
	 */
	void updateDate(){
		// The page may not have a log yet, so its date is set only when one exists.
		if (getAddLogFrag().getDataLog()!=null)
			getAddLogFrag().getDataLog().reading_on = Globals.getInstance().getNELogDate(WorkoutPlayerActivity.this);
		
		Database DB = new Database(this,true);		

		// reading_on_utc is derived from reading_on, so reading_on has to be set first.
		workout_log.reading_on = Globals.getInstance().getNELogDate(this);
		workout_log.dirty = true;
		workout_log.reading_on_utc = Globals.getInstance().convertToUTC(workout_log.reading_on,this);
		workout_log.updated_on = Globals.getInstance().convertToUTC(new Date(),this);
		DB.dataFitnessWorkoutLogs.add(workout_log);
		
		DataLogFitnessTracker log =new DataLogFitnessTracker();
		
		// Finds every exercise log tied to this workout log so the whole session moves to the new
		// day together.
		ArrayList<DataLogFitnessTracker> logs = log.getHistoryForWorkoutLog(workout_log.uuid, false, DB);
		
		// reading_on_date is re-formatted in each log's own time zone, so the stored display date
		// matches the new reading_on.
		for (DataLogFitnessTracker l : logs) {
			l.reading_on = workout_log.reading_on;
			l.dirty = true;
			l.reading_on_date = Globals.getInstance().getFormatedDateString(l.reading_on, "MMM dd, yyyy", l.time_zone);
			l.reading_on_utc = Globals.getInstance().convertToUTC(l.reading_on,this);
			l.updated_on = Globals.getInstance().convertToUTC(new Date(),this);
			DB.dataLogFitnessTrackers.add(l);
		}
		// The queued workout log and exercise logs are written together in a single submit.
		DB.submitChanges();
		DB.dispose();
		
		refreshData();
	}

	/**
	 * Resets the header from the date in Globals and asks the current page to reload its data.
	 */
	void refreshData() {
		lblHeadertxt.setText(Globals.getInstance().getNEDateString(this));
		getAddLogFrag().refreshData();
	}

	/**
	 * Builds one FitnessAddLogFragment per exercise, each bound to that exercise and to this
	 * workout log's uuid, and remembers built pages by position.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Weak references let the state adapter drop pages it destroys; destroyItem clears a slot
		 * so that the next getItem builds a fresh page.
		 */
		final WeakReference<Fragment>[] m_fragments;

		public ScreenSlidePagerAdapter(FragmentManager fm,
				ArrayList<DataFitnessWorkoutExercise> exercise_list) {
			super(fm);
			m_fragments = new WeakReference[exercise_list.size()];
		}

		@Override
		public Fragment getItem(int position) {
			// A page already built for this position is handed back rather than created again.
			if (m_fragments[position] != null)
				return m_fragments[position].get();

			DataFitnessWorkoutExercise ex = exercise_list.get(position);

			FitnessAddLogFragment frag = new FitnessAddLogFragment();
			frag.setExercise(ex.exercise);
			frag.setWorkout_log_uuid(getWorkout_log().uuid);
			frag.setDataLog(null);
			frag.setListener(addlogListener);

			// The new page is cached before being returned, so getCurrentFragment sees the same
			// instance the pager shows.
			m_fragments[position] = new WeakReference<Fragment>(frag);

			return frag;
		}

		@Override
		public int getCount() {
			return exercise_list.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The slot is cleared after the fragment manager has removed the page, so the next
			// request for this position builds a new fragment.
			super.destroyItem(container, position, object);
			m_fragments[position] = null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			m_fragments[position] = new WeakReference<Fragment>(f);
			return f;
		}

		/**
		 * Routes through getItem, so it returns the cached page for the current position, or
		 * builds and caches one if the slot is empty.
		 */
		public Fragment getCurrentFragment() {
			return getItem(mPager.getCurrentItem());
		}
	}

	/**
	 * Adds one coloured bar per exercise to the horizontal strip. Bars are tagged 100 + index so
	 * click and refresh code can map a bar back to its exercise, and the first bar starts green as
	 * the selected one.
	 */
	@SuppressWarnings("deprecation")
	void generateProgressBar() {
		int i = 0;

		// With 14 or more exercises each bar has a fixed converted width of 15 and the strip
		// scrolls.
		int width = Globals.getInstance().convertToPixels(15, this);

		// With fewer than 14, the bars share a converted width of 180: for 6 exercises, each bar
		// is 180/6 = 30 converted units wide.
		if (exercise_list.size() > 0 && exercise_list.size() < 14) {
			width = Math.round(Globals.getInstance().convertToPixels(180, this)
					/ exercise_list.size());
		}

		for (DataFitnessWorkoutExercise exercise : exercise_list) {
			View iv = new View(this);
			if (i == 0)
				iv.setBackgroundResource(R.drawable.ic_wp_green);
			else
				iv.setBackgroundResource(R.drawable.ic_wp_blue);

			iv.setOnClickListener(progressPressed);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width, Globals.getInstance().convertToPixels(29, this));
			layoutParams.setMargins(Globals.getInstance().convertToPixels(5,
					this), 0, Globals.getInstance()
					.convertToPixels(5, this), 0);

			iv.setTag(100 + (i++));
			scrollView.addView(iv, layoutParams);
		}
	}

	/**
	 * Index of the exercise now shown. loadExercise sets it, and the prev/next buttons, the
	 * progress bars and the auto rest timer read it.
	 */
	int currentIndex;

	/**
	 * Selects the exercise at index: it sets currentIndex, fills the "recommended" label from the
	 * exercise's parameters and recolours the strip. It returns true only for an in-range index;
	 * out-of-range values just clamp currentIndex and return false without touching the UI.
	 */
	boolean loadExercise(Integer index) {
		// A negative index clamps to 0, and one past the end clamps to the last exercise.
		if (index < 0)
			currentIndex = 0;
		else if (index >= exercise_list.size())
			currentIndex = exercise_list.size() - 1;
		else {
			currentIndex = index;

			DataFitnessWorkoutExercise ex = exercise_list.get(index);

			// Exercises of type "Custom" get the pro flag on their exercise object before the page
			// uses it.
			if (ex.exercise_type.equalsIgnoreCase("Custom"))
				ex.exercise.pro = true;

			// Parameter details are built on demand, using a short-lived database, the first time
			// the shown page's exercise needs them.
			if (getAddLogFrag().getExercise().param_Details == null) {
				Database DB = new Database(this);
				getAddLogFrag().getExercise().generateParamDetails(DB);
				DB.dispose();
			}

			// Colons become spaces and commas gain a space, so "sets:3,reps:10" becomes "sets 3,
			// reps 10". Results of one character or less clear the label.
			String _p = ex.getParams().replace(":", " ").replace(",", ", ");
			if (_p.length() > 1)
				lblMessage.setText("recommended: " + _p);
			else
				lblMessage.setText("");

			refreshProgressButton(index);

			return true;
		}

		return false;
	}

	/**
	 * Converts the tapped bar's tag back to an index (tag 103 gives index 3) and pages there;
	 * tapping the bar already shown does nothing.
	 */
	View.OnClickListener progressPressed = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int tag = Integer.parseInt(view.getTag().toString()) - 100;
			if (tag != currentIndex)
				mPager.setCurrentItem(tag);
		}
	};

	View.OnClickListener hrPressed = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	/**
	 * Recolours every bar: green for the selected index, silver for an exercise that already has a
	 * log in exerciseLogs, blue otherwise. It also scrolls the strip so the selected bar sits in
	 * the middle.
	 */
	void refreshProgressButton(Integer index) {

		for (int i = 0; i < scrollView.getChildCount(); i++) {
			View iv = scrollView.getChildAt(i);
			if (iv instanceof View) {
				if (Integer.parseInt(iv.getTag().toString()) - 100 == index) {
					iv.setBackgroundResource(R.drawable.ic_wp_green);
					// centre the selected bar in the scroll view
					int scrollX = (Integer.parseInt(iv.getTag().toString()) - 100)
							* iv.getWidth() - hsv.getWidth() / 2 
							+ iv.getWidth()/2;

					// For index 4, bar width 60 and strip width 300: 4*60 - 300/2 + 60/2 = 120, so
					// the strip scrolls 120 pixels.
					hsv.smoothScrollTo(scrollX, 0);
				} else {
					// The tag minus 100 indexes exercise_list directly, which relies on bars being
					// built in the same order as the list.
					DataFitnessWorkoutExercise wex = exercise_list
							.get(Integer.parseInt(iv.getTag().toString()) - 100);
					if (exerciseExists(wex.exercise))
						iv.setBackgroundResource(R.drawable.ic_wp_silver);
					else
						iv.setBackgroundResource(R.drawable.ic_wp_blue);
				}
			}
		}
	}

	/**
	 * Reports whether exerciseLogs has a log for this exercise. Logs with a non-empty
	 * custom_exericse_uuid are matched by exercise uuid, all others by the numeric ex_id.
	 */
	boolean exerciseExists(DataFitnessExercise ex) {
		for (DataLogFitnessTracker e : exerciseLogs) {
			if (e.custom_exericse_uuid.length() > 0) {
				if (e.exercise.uuid
						.equalsIgnoreCase(ex.uuid))
					return true;
			} else {
				if (e.exercise.ex_id.intValue() == ex.ex_id.intValue())
					return true;
			}
		}
		return false;
	}

	/**
	 * Moves back one exercise, stopping at 0. The pager callback then runs loadExercise for the
	 * new page.
	 */
	View.OnClickListener prevPressed = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			currentIndex--;
			if (currentIndex < 0)
				currentIndex = 0;
			
			Log.v("prev pressed Current Index ", currentIndex + "<><>");

			mPager.setCurrentItem(currentIndex);
		}
	};

	/**
	 * Moves forward one exercise, stopping at the last index, and lets the pager callback load it.
	 */
	View.OnClickListener nextPressed = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			currentIndex++;
			
			
			if (currentIndex >= exercise_list.size())
				currentIndex = exercise_list.size() - 1;
			
			Log.v("next pressed Current Index ", currentIndex + "<><>");

			mPager.setCurrentItem(currentIndex);

		}
	};

	/**
	 * While the exercise pager is showing, back asks for confirmation before ending the workout.
	 * When a history or units fragment has been pushed over it, back pops that fragment and
	 * restores the pager view. When currentFragment is null, back does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (currentFragment != null) {
			if (currentFragment instanceof FitnessAddLogFragment) {
				new AlertDialog.Builder(this)
						.setTitle("End Workout")
						.setMessage("Are you sure you want to end this workout ?")
						.setPositiveButton("YES",	new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,	int which) {
													// A running rest timer is stopped first so it cannot
													// fire after the activity is left.
													if (timer != null) {
														timer.cancel();
														timer = null;
													}
													
													Database DB = new Database(
															WorkoutPlayerActivity.this,
															true);
						
													// Ending the workout only stamps updated_on in UTC
													// and marks the log dirty so that submitChanges
													// saves it.
													workout_log.updated_on = Globals.getInstance().convertToUTC(new Date(),WorkoutPlayerActivity.this);
													workout_log.dirty = true;
						
													DB.dataFitnessWorkoutLogs
															.add(workout_log);
													DB.submitChanges();
													DB.dispose();
						
													// The activity's own back override would show the
													// dialog again, so the base class's onBackPressed is
													// called to leave.
													WorkoutPlayerActivity.super.onBackPressed();
												}
											})
									.setNegativeButton("NO", null).create()
									.show();

			} else {
				// After the pushed fragment is popped, currentFragment points back at the exercise
				// page, and the date bar, pager and menu are restored for it.
				super.onBackPressed();
				currentFragment = getAddLogFrag();
				showDateBar();
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Called by an exercise page after it saves. It reloads this session's exercise logs for the
	 * strip colours and may start the rest timer. Any failure, including bad JSON or a non-numeric
	 * rest value, is caught and ignored, so a save never crashes here.
	 */
	FitnessAddLogFragment.ILogListener addlogListener = new FitnessAddLogFragment.ILogListener() {

		@Override
		public void log_updated(boolean editing) {
			try {
				Database DB = new Database(WorkoutPlayerActivity.this);
				DataLogFitnessTracker log = new DataLogFitnessTracker();
				exerciseLogs = log.getHistoryForWorkoutLog(
						getWorkout_log().uuid, false, DB);
				DB.dispose();
				
				// Settings are reloaded so a change to the auto rest timer setting takes effect at
				// once.
				settings.load(WorkoutPlayerActivity.this);

				// Edits to existing entries never start a rest timer; only new, non-editing saves
				// do.
				if (!editing) {
					if (settings.isAutoRestTimer()) {
						DataFitnessWorkoutExercise workoutEx = exercise_list
								.get(currentIndex);
						// The rest value is read from params.rest in the current exercise's JSON,
						// and an empty JSON string skips it.
						if(workoutEx.workout_exercise_json.length()>0)
						{

						JSONObject dic = new JSONObject(
								workoutEx.workout_exercise_json);
						if (dic.has("params")) {
							dic = dic.getJSONObject("params");
							if (dic.has("rest")) {
								String r = dic.getString("rest");

								// A value in seconds such as "90s" becomes 90 * 1000 = 90000 ms,
								// and "0s" starts no timer.
								if (r.endsWith("s")) {
									r = r.replace("s", "");
									int s = Integer.parseInt(r);
									if (s > 0)
										setTimer(Integer.parseInt(r) * 1000);
								} else if (r.endsWith("min")) {
									// A value in minutes such as "2min" becomes 2 * 1000 * 60 =
									// 120000 ms.
									r = r.replace("min", "");
									setTimer(Integer.parseInt(r) * 1000 * 60);
								}
							}
						}
					}
				}
				}

			} catch (Exception e1) {
			}
		}
	};

	/**
	 * Supplies the current page's history: logs for its exercise under this workout log, between a
	 * date derived from the selected log date and one built from it by getFromDate with "D" and
	 * -1.
	 */
	@Override
	public ArrayList<DataLogFitnessTracker> getHistoryData() {

		Date cdate = Globals.getInstance().getNELogDate(this);
		Database db = new Database(this);

		Date toDate = Globals.getInstance().getToDate(cdate, this);
		
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -1);

		DataLogFitnessTracker vital = new DataLogFitnessTracker();

		// Standard exercises are looked up by their numeric ex_id formatted as text.
		String exId = String.format("%d", getAddLogFrag().getExercise().ex_id);
		// custom exercises are identified by their uuid
		if (getAddLogFrag().getExercise().category_id.intValue() == -1)
			exId = getAddLogFrag().getExercise().uuid;

		ArrayList<DataLogFitnessTracker> history = vital.getHistoryDataForWorkoutEx(
				fromDate,
				toDate,
				exId,
				getAddLogFrag().getExercise().category_id,
				getWorkout_log().uuid, db);
		db.dispose();
		return history;
	}
	
	
	/**
	 * Stays null until onResume loads it; the timer callbacks and log_updated read it after that.
	 */
	UserSettings settings=null;

	@Override
	protected void onResume() {
		super.onResume();
		settings = UserSettings.getInstance();
		settings.load(this);
		
		// Re-checks the next-day button on return, because the selected date may have changed
		// elsewhere.
		if (Globals.getInstance().getNEDateString(WorkoutPlayerActivity.this)
				.equalsIgnoreCase("today"))
			btn_next.setClickable(false);
		else
			btn_next.setClickable(true);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (spool != null)
			spool.release();
		super.onDestroy();
	}

	@Override
	public void fragmentBackPressed() {
		super.fragmentBackPressed();
	}

	@Override
	public void showDateBar() {
		dateBar.setVisibility(View.VISIBLE);
		mPager.setVisibility(View.VISIBLE);
		lblMessage.setVisibility(View.VISIBLE);
		layoutBottom.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideDateBar() {
		dateBar.setVisibility(View.GONE);
		mPager.setVisibility(View.GONE);
		lblMessage.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);
	}

	long timerSeconds;
	CountDownTimer timer=null;
	SoundPool spool;
	int soundID;
	int soundBeepID;

	/**
	 * Builds action items for the exercise page only. Id 16 shows the running timer's remaining
	 * seconds and id 10 shows the timer icon, 11 is history, 12 units, 13 graph, and 14 or 15
	 * toggle editing. onOptionsItemSelected dispatches on these same ids.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getActiveFragment() instanceof FitnessAddLogFragment) {
			// While a countdown runs, its remaining seconds replace the timer icon; onTick
			// rebuilds the menu each second to keep it current.
			if (timer != null) // Timer...
			{
				MenuItem menu_timer_settings = menu.add(0,
						16, 0, ""
								+ timerSeconds);
				menu_timer_settings.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				MenuItem menu_timer = menu.add(0, 10, 0, "");
				menu_timer.setIcon(R.drawable.icon_timer);
				menu_timer.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			MenuItem menu_history = menu.add(0, 11, 0, "");
			menu_history.setIcon(R.drawable.icon_history);
			menu_history.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			MenuItem menu_units = menu.add(0, 12, 0, "");
			menu_units.setIcon(R.drawable.settings_icon);
			menu_units.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// The graph item appears only for exercises whose category_id is between 1 and 6.
			if (getAddLogFrag().getExercise().category_id > 0
					&& getAddLogFrag().getExercise().category_id < 7) {
				MenuItem menu_graph = menu.add(0, 13, 0, "");
				menu_graph.setIcon(R.drawable.icon_graphs);
				menu_graph.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			// Edit and Done are mutually exclusive, so exactly one of them is shown depending on
			// the page's editing state.
			if (!getAddLogFrag().isEditing()) {
				MenuItem menu_edit = menu.add(0, 14, 0, "Edit");
				menu_edit.setIcon(R.drawable.icon_edit);
				menu_edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				MenuItem menu_save = menu.add(0, 15, 0,
						"Done");
				menu_save.setIcon(R.drawable.icon_done);
				menu_save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles the menu ids from onCreateOptionsMenu. Most cases fall through to the base class
	 * after acting; home returns false once back handling is done.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return false;

		case 13: {
			Intent myIntent = new Intent(this,	FitnessGraphActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("data", getAddLogFrag().getExercise());

			myIntent.putExtras(b);
			startActivity(myIntent);
			break;
		}

		// Edit (14) and Done (15) both flip the page's editing flag, and the menu is rebuilt to
		// show the other one.
		case 14: {
			getAddLogFrag().setEditing(!getAddLogFrag().isEditing());
			invalidateOptionsMenu();
			break;
		}

		case 15: {
			getAddLogFrag().setEditing(!getAddLogFrag().isEditing());
			invalidateOptionsMenu();
			break;
		}

		// History is pushed over the pager, so the date bar and pager are hidden; onBackPressed
		// shows them again when the fragment pops.
		case 11: {
			FitnessExerciseHistoryFragment frag = new FitnessExerciseHistoryFragment();
			frag.setHistoryListerner(new FitnessExerciseHistoryFragment.IExerciseHistory() {

				@Override
				public void HistoryPressed(DataLogFitnessTracker log) {

				}
			});
			frag.setExercise(getAddLogFrag().getExercise());
			Push(frag, true);
			
			hideDateBar();
			break;
		}
		case 12: {
			FitnessUnitsFragment frag = new FitnessUnitsFragment();
			frag.setExercise(getAddLogFrag().getExercise());

			// A unit change is written into the current page and the page is refreshed at once.
			frag.setUnitListener(new FitnessUnitsFragment.IFitnessUnit() {

				@Override
				public void setCellData(String unit , String value) {
					
					getAddLogFrag().setUnitsData(unit ,value);
					getAddLogFrag().refreshData();

				}
			});
			Push(frag, true);
			hideDateBar();
			break;
		}

		// The timer icon opens the rest-duration menu on the date bar that was registered in
		// onCreate.
		case 10: {
			openContextMenu(dateBar);
			break;
		}

		// Tapping the countdown cancels it and brings the timer icon back.
		case 16: {
			if (timer != null)
				timer.cancel();
			timer = null;
			invalidateOptionsMenu();
			break;
		}

		default:
			return super.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lists rest durations for the timer. Every item carries the date bar's id, so
	 * onContextItemSelected tells them apart only by title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("Select Seconds");
		menu.add(0, v.getId(), 0, "15s");
		menu.add(0, v.getId(), 0, "20s");
		menu.add(0, v.getId(), 0, "30s");
		menu.add(0, v.getId(), 0, "45s");
		menu.add(0, v.getId(), 0, "60s");
		menu.add(0, v.getId(), 0, "75s");
		menu.add(0, v.getId(), 0, "90s");
		menu.add(0, v.getId(), 0, "105s");
		menu.add(0, v.getId(), 0, "120s");
		menu.add(0, v.getId(), 0, "135s");
		menu.add(0, v.getId(), 0, "150s");
		menu.add(0, v.getId(), 0, "175s");
		menu.add(0, v.getId(), 0, "3min");
		menu.add(0, v.getId(), 0, "4min");
		menu.add(0, v.getId(), 0, "5min");
	}

	/**
	 * Maps the chosen title to milliseconds, for example "3min" to 180000, and starts the rest
	 * timer with it.
	 */
	@Override
	public boolean onContextItemSelected(
			android.view.MenuItem item) {
		// t stays 0 when no title matches, and setTimer is then called with 0.
		long t = 0;
		if (item.getTitle() == "30s")
			t = 30000;

		else if (item.getTitle() == "15s")
			t = 15000;

		else if (item.getTitle() == "20s")
			t = 20000;

		else if (item.getTitle() == "45s")
			t = 45000;

		else if (item.getTitle() == "60s")
			t = 60000;

		else if (item.getTitle() == "75s")
			t = 75000;

		else if (item.getTitle() == "90s")
			t = 90000;

		else if (item.getTitle() == "105s")
			t = 105000;

		else if (item.getTitle() == "120s")
			t = 120000;

		else if (item.getTitle() == "135s")
			t = 135000;

		else if (item.getTitle() == "150s")
			t = 150000;

		else if (item.getTitle() == "175s")
			t = 175000;

		else if (item.getTitle() == "3min")
			t = 180000;

		else if (item.getTitle() == "4min")
			t = 240000;

		else if (item.getTitle() == "5min")
			t = 300000;

		setTimer(t);

		return true;
	}
	
	/**
	 * Rest length in whole seconds, kept only for the notification text when the timer ends in the
	 * background.
	 */
	long restSeconds;

	/**
	 * Starts a rest countdown of t milliseconds, replacing any running one. It ticks once a second
	 * to update timerSeconds for the action bar, warns in the last ten seconds, and alerts at the
	 * end.
	 */
	public void setTimer(long t) {

		// Only one countdown may run, so the previous one is cancelled before a new one starts.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		restSeconds = t/1000;
		
		// An interval of 1000 ms makes one tick per second; millisUntilFinished / 1000 truncates,
		// so 9500 ms shows as 9.
		timer = new CountDownTimer(t, 1000) {
			public void onTick(long millisUntilFinished) {
				timerSeconds = millisUntilFinished / 1000;

				// isInForeground comes from the base activity; toasts and beeps are skipped while
				// the activity is not in front.
				if(isInForeground){
				
				// The warning runs only when the user setting allows it and between 10 and 1
				// remaining seconds.
				if (settings.isRestTimer10sWarning() && Math.round(timerSeconds) <= 10 && Math.round(timerSeconds) > 0) {

					Toast toast = Toast.makeText(WorkoutPlayerActivity.this,
							String.format("%d second%s",
									timerSeconds,
									timerSeconds > 1 ? "s" : ""),
							Toast.LENGTH_SHORT);

					toast.show();
					// Each warning toast is cancelled after 500 ms so the once-per-second toasts
					// do not stack up.
					final Handler handler = new Handler();
					final Toast toastHandler = toast;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							toastHandler.cancel();
						}
					}, 500);
					spool.play(soundBeepID, 1, 1, 1, 0, 1);

				}
				}

				// Rebuilding the menu every tick refreshes the seconds shown on item 16.
				invalidateOptionsMenu();

			}

			// At the end, a foreground activity gets the alarm sound and a one-second vibration,
			// and a background one gets a status-bar notification. Errors are logged, and the
			// timer is cleared either way.
			public void onFinish() {
				try {

					// Alarm volume follows the current music-stream volume read from AudioManager.
					if (isInForeground) {
						AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						float volume = (float) audioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC)
								/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						spool.play(soundID, volume, volume, 1, 0, 1);

						Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						// Vibrate for one second
						v.vibrate(1000);
						
					}
					else
					{
						// Notification id 1001 is fixed, so a new rest-over notice replaces the
						// previous one.
						NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
						PendingIntent contentIntent = PendingIntent.getActivity(WorkoutPlayerActivity.this, 0,
						      new Intent(), 0);
						Notification notif = new Notification(R.drawable.ic_launcher, "Your "+ restSeconds + " seconds rest time is up.", System.currentTimeMillis());
						notif.flags |= Notification.FLAG_AUTO_CANCEL;
						notif.defaults = Notification.DEFAULT_ALL;
						notif.setLatestEventInfo(WorkoutPlayerActivity.this, "Fitness Buddy", "Your "+restSeconds + " seconds rest time is up.", contentIntent);
						nm.notify(1001, notif);
					}
					
				} catch (Exception e) {
					Log.e("", "prepare() failed", e);
				}
				// Clearing timer makes onCreateOptionsMenu show the timer icon again instead of
				// the countdown.
				timer = null;
				invalidateOptionsMenu();
			}

		}.start();
	}
}
