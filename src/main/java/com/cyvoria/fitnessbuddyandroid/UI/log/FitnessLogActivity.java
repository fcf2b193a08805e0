/*
 * Runs the screen for logging one exercise. It builds the exercise from the intent extras, pushes
 * a FitnessAddLogFragment, and keeps the date header and the previous/next arrows in step with
 * that fragment's log date. The action bar offers a rest timer, history, units, graph and an edit
 * toggle. The rest length is picked from a context menu registered on the date bar. A
 * CountDownTimer then ticks once a second, and its remaining seconds replace the timer icon. When
 * it ends, it plays the alarm loaded into the shared SoundPool and vibrates if isInForeground is
 * set; otherwise it posts a notification.
 */
package com.cyvoria.fitnessbuddyandroid.ui.log;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.UserSettings;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.ui.common.DateTimePickerDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.common.IDatePicker;
import com.cyvoria.fitnessbuddyandroid.ui.graph.FitnessGraphActivity;

import java.util.ArrayList;
import java.util.Date;

public class FitnessLogActivity extends BaseFragmentActivity implements
		IFitnessLog {

	/**
	 * The fragment that owns the log date. After each date call on it, the header is re-read from
	 * Globals.getNEDateString, not from the fragment.
	 */
	FitnessAddLogFragment addLogFrag;

	/**
	 * One pool shared by both timer callbacks: soundBeepID plays on each of the last ten ticks,
	 * and soundID plays once when the countdown finishes.
	 */
	SoundPool spool;
	int soundID;
	int soundBeepID;

	/**
	 * Whole seconds left, written by onTick and shown as the title of menu item 16.
	 */
	long timerSeconds;
	/**
	 * Length of the chosen rest in seconds, used only in the notification text; for example, "90s"
	 * gives 90000 ms and so 90.
	 */
	long restSeconds;

	ImageButton btn_next;

	/**
	 * Null means no countdown is running, and onCreateOptionsMenu picks item 16 or item 10 on that
	 * basis.
	 */
	CountDownTimer timer = null;

	/**
	 * Loaded in onResume. onTick reads isRestTimer10sWarning from it, so the ticks rely on
	 * onResume having run.
	 */
	UserSettings settings = null;

	public DataFitnessExercise getExercise() {
		return exercise;
	}

	public void setExercise(DataFitnessExercise exercise) {
		this.exercise = exercise;
	}

	DataFitnessExercise exercise;

	View dateBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showBack();
		setTitle("");
		// Stays false unless the caller passed an "editing" extra.
		boolean isEditing = false;
		setContentView(R.layout.activity_fitness_log);
		dateBar = findViewById(R.id.date_bar);

		Bundle bundle = getIntent().getExtras();

		String uuid = bundle.getString("uuid");
		// Bundle.getInt gives 0 when the key is absent, so a missing category takes the
		// search-exercise branch below.
		Integer categoryId = bundle.getInt("categoryid");

		if (bundle.containsKey("editing")) {
			isEditing = bundle.getBoolean("editing");
		}

		addLogFrag = new FitnessAddLogFragment();
		addLogFrag.setListener(new FitnessAddLogFragment.ILogListener() {

			@Override
			public void log_updated(boolean editing) {

			}

		});

		final TextView lblHeadertxt = (TextView) findViewById(R.id.txt_date);
		// Lets openContextMenu(dateBar) in case 10 show the list of seconds built in
		// onCreateContextMenu.
		registerForContextMenu(dateBar);

		Database DB = new Database(this);
		// A category of -1 marks a custom exercise keyed by the uuid string. Any other value
		// treats uuid as a numeric id, and parseInt throws if uuid is not a number.
		if (categoryId == -1) {
			setExercise(new DataFitnessCustomExercises(uuid, DB));
		} else {
			setExercise(new DataFitnessSearchExercises(DB, Integer
					.parseInt(uuid)));
		}
		// The database is disposed right after the exercise is built, so both constructors must
		// finish their reads before this line.
		DB.dispose();
		// Allows up to 10 streams on the music stream. The load calls return the ids that play()
		// needs later.
		spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundID = spool.load(this, R.raw.alarm_fb, 1);
		soundBeepID = spool.load(this, R.raw.beep, 1);
		btn_next = (ImageButton) findViewById(R.id.right_button);
		ImageButton btn_previous = (ImageButton) findViewById(R.id.left_button);

		lblHeadertxt
				.setText(Globals.getInstance().getNEDateString(this));

		// Pick date
		lblHeadertxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickerDialogue newFragment = new DateTimePickerDialogue();
				newFragment.setStyle(DateTimePickerDialogue.STYLE_DATE);
				newFragment.setDatePickerListner(new IDatePicker() {

					@Override
					public void DatePicker_onSet(Date date) {

						// The fragment gets the date first, and only then is the header text
						// re-read.
						addLogFrag.DatePicker_onSet(date);
						lblHeadertxt.setText(Globals.getInstance()
								.getNEDateString(FitnessLogActivity.this));

						// Next-day stays unclickable while the shown date reads "today".
						if (Globals.getInstance()
								.getNEDateString(FitnessLogActivity.this)
								.equalsIgnoreCase("today")) {
							btn_next.setClickable(false);
						} else {
							btn_next.setClickable(true);
						}
					}

					@Override
					public void DatePicker_onCancel() {
					}

				});
				// The picker opens on the date of the fragment's current log.
				newFragment.setCurrentDate(addLogFrag
						.getDataLog().reading_on);
				showDialog(newFragment);

			}

		});

		// End Picker date

		// Previous Button
		btn_previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addLogFrag.previousDayPressed();
				lblHeadertxt
						.setText(Globals.getInstance().getNEDateString(FitnessLogActivity.this));

				if (Globals.getInstance()
						.getNEDateString(FitnessLogActivity.this)
						.equalsIgnoreCase("today")) {
					btn_next.setClickable(false);
				} else {
					btn_next.setClickable(true);
				}

			}
		});

		// Next Button
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				addLogFrag.nextDayPressed();
				lblHeadertxt
						.setText(Globals.getInstance().getNEDateString(FitnessLogActivity.this));
				// This listener only ever disables the button; the previous button, the picker and
				// onResume are what enable it again.
				if (Globals.getInstance()
						.getNEDateString(FitnessLogActivity.this)
						.equalsIgnoreCase("today")) {
					btn_next.setClickable(false);
				}
			}
		});

		addLogFrag.setExercise(getExercise());
		addLogFrag.setEditing(isEditing);

		Push(addLogFrag);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded on every resume, so the 10-second warning follows the latest saved settings.
		settings = UserSettings.getInstance();
		settings.load(this);

		// The shown date may have changed while the activity was away, so the next button state is
		// worked out again here.
		if (Globals.getInstance().getNEDateString(this)
				.equalsIgnoreCase("today")) {
			btn_next.setClickable(false);
		} else {
			btn_next.setClickable(true);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		spool.release();
	}

	@Override
	public void showDateBar() {
		dateBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideDateBar() {
		dateBar.setVisibility(View.GONE);
	}

	@Override
	public ArrayList<DataLogFitnessTracker> getHistoryData() {

		Date cdate = Globals.getInstance().getNELogDate(this);

		Database DB = new Database(this);
		Date toDate = Globals.getInstance().getToDate(cdate, this);
		// The window ends at getToDate of the current log date and starts at getFromDate(toDate,
		// "D", -1).
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -1);
		DataLogFitnessTracker log = new DataLogFitnessTracker();

		// Standard exercises are looked up by ex_id as a decimal string. Custom ones use uuid
		// instead, matching the class chosen in onCreate.
		String exId = String.format("%d", addLogFrag.getExercise().ex_id);

		if (addLogFrag.getExercise().category_id == -1)// custom
																		// exercise
																		// History
		{
			exId = exercise.uuid;
		}

		ArrayList<DataLogFitnessTracker> history = log.getHistoryDataEx(fromDate, toDate, exId, this
				.getExercise().category_id, DB);
		DB.dispose();
		return (history);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only the add-log fragment gets these items; every other fragment gets just the super
		// menu.
		if (getActiveFragment() == addLogFrag) // Check if Exercise Step 1 shows
												// then show specific menu
		{

			// While counting, item 16 shows the remaining seconds as text, and tapping it cancels
			// the timer; otherwise item 10 shows the timer icon.
			if (timer != null) {
				menu.add(0, 16, 0, "" + timerSeconds).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else
				menu.add(0, 10, 0, "").setIcon(R.drawable.icon_timer)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			menu.add(0, 11, 0, "").setIcon(R.drawable.icon_history)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, 12, 0, "").setIcon(R.drawable.settings_icon)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); // Icon
			// The graph item appears only for category ids 1 to 6.
			if (getExercise().category_id > 0
					&& getExercise().category_id < 7)
				menu.add(0, 13, 0, "").setIcon(R.drawable.icon_graphs)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); // graph
			// Edit and Done take turns based on the fragment's editing state, so only one of items
			// 14 and 15 exists at a time.
			if (!addLogFrag.isEditing())
				menu.add(0, 14, 0, "Edit")
						.setIcon(R.drawable.icon_edit)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); // Icon
			else
				menu.add(0, 15, 0, "Done").setIcon(R.drawable.icon_done)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); // Icon
		}

		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		int itemId = item.getItemId();
		switch (itemId) {
		// Cancels the countdown and clears it, so the rebuilt menu shows the timer icon again.
		case 16:
			if (timer != null)
				timer.cancel();
			timer = null;

			invalidateOptionsMenu();
			break;
		case 10: // starts Timer

			openContextMenu(dateBar);
			break;
		case 11: // History

			FitnessExerciseHistoryFragment frag = new FitnessExerciseHistoryFragment();
			frag.setHistoryListerner(new FitnessExerciseHistoryFragment.IExerciseHistory() {

				@Override
				public void HistoryPressed(DataLogFitnessTracker log) {

				}
			});

			frag.setExercise(getExercise());
			Push(frag, true);
			// The date bar is hidden while the history fragment is on top.
			hideDateBar();
			break;
		case 12:
			FitnessUnitsFragment frag2 = new FitnessUnitsFragment();
			frag2.setExercise(getExercise());

			frag2.setUnitListener(new FitnessUnitsFragment.IFitnessUnit() {

				@Override
				public void setCellData(String type, String typeData) {

					addLogFrag.setUnitsData(type, typeData);
				}
			});
			Push(frag2, true);
			// Unit choices made in this fragment are handed straight to addLogFrag through
			// setCellData.
			hideDateBar();
			break;
		case 13:
			Intent myIntent = new Intent(this, FitnessGraphActivity.class);
			Bundle b = new Bundle();

			b.putSerializable("data", getExercise());

			myIntent.putExtras(b);
			startActivity(myIntent);

			break;
		case 14:

			// Items 14 and 15 both flip the flag; rebuilding the menu swaps Edit for Done.
			addLogFrag.setEditing(!addLogFrag.isEditing());
			invalidateOptionsMenu();

			break;
		case 15:
			addLogFrag.setEditing(!addLogFrag.isEditing());
			invalidateOptionsMenu();

			break;
		// Home goes back and returns false without reaching super.
		case android.R.id.home:
			onBackPressed();
			return (result);
		default:
			break;
		}

		// The non-home items all end up here after their own handling.
		result = super.onOptionsItemSelected(item);
		return (result);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("Select Seconds");
		// Every item reuses the date bar's id, so onContextItemSelected tells them apart by title
		// only.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		long t = 0;

		// Maps each title to milliseconds, for example "3min" to 180000; a title that matches none
		// leaves t at 0.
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

		restSeconds = t / 1000;

		// Ticks every 1000 ms; each tick updates timerSeconds and rebuilds the menu so the title
		// counts down.
		if (timer != null)
			timer.cancel();
		timer = new CountDownTimer(t, 1000) {
			public void onTick(long millisUntilFinished) {

				// Integer division rounds down, so 9400 ms left shows as 9.
				timerSeconds = millisUntilFinished / 1000;

				// Warns only when isInForeground is set and the setting is on, and only while 1 to
				// 10 seconds remain; at 1 the text drops the plural "s".
				if (isInForeground && settings.isRestTimer10sWarning())
					if (Math.round(timerSeconds) <= 10
							&& Math.round(timerSeconds) > 0) {

						final Toast toast = Toast.makeText(
								FitnessLogActivity.this,
								String.format("%d second%s", timerSeconds,
										timerSeconds > 1 ? "s" : ""),
								Toast.LENGTH_SHORT);

						toast.show();
						// Cancels the toast after 500 ms, so each one shows for about half of the
						// one-second tick.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
						    @Override
						    public void run() {
						        toast.cancel();
						    }
						}, 500);						
						
						// The beep plays at full left and right volume with no loop.
						spool.play(soundBeepID, 1, 1, 1, 0, 1.0f);

					}

				invalidateOptionsMenu();
			}

			public void onFinish() {
				try {
					if (isInForeground) {
						// In the foreground, the alarm plays with the music stream's current
						// volume level, then the phone vibrates for one second.
						float volume = (float) ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
								.getStreamVolume(AudioManager.STREAM_MUSIC)
								/ ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						spool.play(soundID, volume, volume, 1, 0, 1.0f);
						// vibrate for 1s
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(1000);
					} else {
						// In the background, posts an auto-cancelling notification with default
						// sound, vibration and lights. It opens an empty intent and uses fixed id
						// 1001, so a later one replaces the earlier.
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

						Intent intent = new Intent();
						PendingIntent contentIntent = PendingIntent
								.getActivity(FitnessLogActivity.this, 0,
										intent, 0);
			
						Notification notification = new Notification(
								R.drawable.ic_launcher,
								"Your " + restSeconds
										+ " seconds rest time is up.",
								System.currentTimeMillis());
						notification.defaults |= Notification.DEFAULT_ALL;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;


						notification
								.setLatestEventInfo(
										FitnessLogActivity.this,
										"Fitness Buddy",
										"Your " + restSeconds
												+ " seconds rest time is up.",
										contentIntent);

						notificationManager.notify(1001, notification);
					}

				} catch (Exception e) {
					// Any failure is only logged; the timer is still cleared below.
					Log.e("", "prepare() failed", e);
				}

				// Clearing the timer makes the next menu rebuild show the timer icon instead of
				// the count.
				timer = null;
				invalidateOptionsMenu();
			}
		}.start();

		return true;
	}

}
