package com.cyvoria.fitnessbuddyandroid.ui.overview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.cyvoria.fitnessbuddyandroid.ui.workout.AppDriver;

import java.util.Date;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the job tests beside AppDriver's: a built database, logged sets, the log screen of a library exercise. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJobTest extends AppDriver {

	protected MainActivity main;

	@Before
	public void setUpDatabase() {
		new DatabaseScript(RuntimeEnvironment.getApplication()).generateDBTables();
		Globals.getInstance().exerciseLibrary1 = null;
	}

	/** Enters a logged set of an exercise as its own workout log on the given date, as the log screen stores it. */
	public static DataLogFitnessTracker logSet(int exerciseId, String values, Date on) {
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
		main = startMain();
		openDrawer(main, 1, 0);
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview_exercises_fitnessbrowse);
		assertTrue(waitFor(() -> list.getExpandableListAdapter() != null));
		int g = 0;
		while (!group.equals(((FitnessExerciseListAdapter) list.getExpandableListAdapter()).getData().get(g).get("key")))
			g++;
		// a tap on the group opens a lone exercise, else expands the group for a tap on the exercise
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
		if (shadowOf(main).peekNextStartedActivity() == null)
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, child)), child);
		ExerciseViewActivity view = follow(main);
		shadowOf(view).clickMenuItem(3);
		return follow(view);
	}
}
