package com.cyvoria.fitnessbuddyandroid.ui.overview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.DatabaseScript;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutLog;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.ExerciseViewActivity;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseListAdapter;
import com.cyvoria.fitnessbuddyandroid.ui.log.FitnessLogActivity;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the job tests: a built database, MainActivity with its drawer, waiting for background loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJobTest {

	protected MainActivity main;

	@Before
	public void setUpDatabase() {
		new DatabaseScript(RuntimeEnvironment.getApplication()).generateDBTables();
		Globals.getInstance().exerciseLibrary1 = null;
	}

	protected MainActivity startMain() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Taps the drawer entry as the user does. */
	protected void openDrawer(int group, int child) throws Exception {
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
		int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		drawer.performItemClick(null, flat, child);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs posted work and lets background threads finish until the condition holds, up to 20 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			idle();
			try {
				if (Boolean.TRUE.equals(condition.call()))
					return;
			} catch (RuntimeException notYet) {
			}
			Thread.sleep(50);
		}
		assertTrue("timed out waiting", condition.call());
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Enters a logged set of an exercise as its own workout log on the given date, as the log screen stores it. */
	protected static DataLogFitnessTracker logSet(int exerciseId, String values, Date on) {
		Database DB = new Database(RuntimeEnvironment.getApplication(), true);
		DataFitnessWorkoutLog wl = new DataFitnessWorkoutLog();
		wl.uuid = Globals.getInstance().getUUID();
		wl.user_id = 0L;
		wl.workout_name = "Workout " + on.getTime();
		wl.workout_uuid = "";
		wl.time_zone = "0";
		wl.reading_on = wl.reading_on_utc = wl.created_on = wl.updated_on = on;
		DB.dataFitnessWorkoutLogs.add(wl);
		DataLogFitnessTracker log = new DataLogFitnessTracker();
		log.uuid = Globals.getInstance().getUUID();
		log.exercise_id = exerciseId;
		log.exercise = new DataFitnessSearchExercises(DB, exerciseId);
		log.values = values;
		log.notes = "";
		log.time_zone = "0";
		log.workout_log_uuid = wl.uuid;
		log.reading_on = log.reading_on_utc = log.created_on = log.updated_on = on;
		DB.dataLogFitnessTrackers.add(log);
		DB.submitChanges();
		DB.dispose();
		return log;
	}

	/** Drawer > Exercise Library > the exercise (a group's child) > log ("+"), as the user goes. */
	protected FitnessLogActivity openLogFromLibrary(String group, int child) throws Exception {
		startMain();
		openDrawer(1, 0);
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview_exercises_fitnessbrowse);
		waitFor(() -> list.getExpandableListAdapter() != null);
		int g = 0;
		while (!group.equals(((FitnessExerciseListAdapter) list.getExpandableListAdapter()).getData().get(g).get("key")))
			g++;
		// a tap on the group opens a lone exercise, else expands the group for a tap on the exercise
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
		if (shadowOf(main).peekNextStartedActivity() == null)
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, child)), child);
		ExerciseViewActivity view = Robolectric.buildActivity(ExerciseViewActivity.class, nextStarted(main)).setup().get();
		idle();
		shadowOf(view).clickMenuItem(3);
		FitnessLogActivity log = Robolectric.buildActivity(FitnessLogActivity.class, nextStarted(view)).setup().get();
		idle();
		return log;
	}
}
