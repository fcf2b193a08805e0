/*
 * Robolectric tests run against the app's local SQLite database. One checks that the first run's
 * table script loads master data and records the bundle version, and that running it again adds no
 * rows. The other checks that submitChanges inserts a new fitness log and rewrites a stored one
 * only when it is marked dirty. Each read opens and disposes its own Database, so every assertion
 * sees what earlier steps wrote.
 */
package com.cyvoria.fitnessbuddyandroid.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the first column of the first row, so sql must be a single-value query such as
	 * count(*).
	 */
	private int count(String sql) {
		Database DB = new Database(context);
		Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		DB.dispose();
		return n;
	}

	@Test
	public void firstRunLoadsMasterDataOnce() throws Exception {
		new DatabaseScript(context).generateDBTables();
		int exercises = count("select count(*) from fitness_exercises");
		int workoutExercises = count("select count(*) from fitness_workout_exercises");
		int tags = count("select count(*) from tags_default");
		assertTrue(exercises > 0 && workoutExercises > 0 && tags > 0);
		// The stored version must equal the BUNDLE_VERSION string resource parsed as a float, with
		// no tolerance.
		assertEquals(Float.parseFloat(context.getString(R.string.BUNDLE_VERSION)), Globals.getInstance().getCurrentDBVersion(context), 0f);

		// A second start finds the master data and loads nothing again.
		new DatabaseScript(context).generateDBTables();
		assertEquals(exercises, count("select count(*) from fitness_exercises"));
		assertEquals(workoutExercises, count("select count(*) from fitness_workout_exercises"));
		assertEquals(tags, count("select count(*) from tags_default"));
	}

	private ArrayList<DataLogFitnessTracker> history() {
		Database DB = new Database(context);
		// Reads every log from the epoch to now, with its exercise and parameters attached.
		ArrayList<DataLogFitnessTracker> logs = new DataLogFitnessTracker().getHistoryData(new Date(0), new Date(), DB);
		DB.dispose();
		return logs;
	}

	@Test
	public void submitChangesInsertsNewLogAndUpdatesOnlyDirtyOnes() {
		new DatabaseScript(context).generateDBTables();
		// A minute in the past, so the log falls inside the history range, which ends at the
		// moment of reading.
		Date before = new Date(System.currentTimeMillis() - 60000);

		Database DB = new Database(context, true);
		DataLogFitnessTracker log = new DataLogFitnessTracker();
		log.uuid = Globals.getInstance().getUUID();
		log.exercise_id = 1;
		// Values are pipe-separated and map in order onto the exercise's parameters: 50 to the
		// first, 10 to the second.
		log.values = "50|10";
		log.workout_log_uuid = "workout-log-1";
		log.reading_on = log.reading_on_utc = log.created_on = log.updated_on = before;
		DB.dataLogFitnessTrackers.add(log);
		DB.submitChanges();
		DB.dispose();

		ArrayList<DataLogFitnessTracker> logs = history();
		assertEquals(1, logs.size());
		DataLogFitnessTracker saved = logs.get(0);
		// The row id is given by the insert; the new log carries none.
		assertTrue(saved.log_fitness_id > 0);
		assertEquals("workout-log-1", saved.workout_log_uuid);
		// Exercise id 1 in the master data is this exercise.
		assertEquals("Bench Press (Barbell)", saved.exercise.exercise_name);
		assertEquals("50", saved.exercise.param_Details.get(0).param_value);
		assertEquals("10", saved.exercise.param_Details.get(1).param_value);

		// A stored entry that changed but is not dirty is left as it is.
		saved.values = "70|5";
		DB = new Database(context, true);
		DB.dataLogFitnessTrackers.add(saved);
		DB.submitChanges();
		DB.dispose();
		assertEquals("50|10", history().get(0).values);

		saved.values = "60|8";
		// Only a dirty entry is written back; the count staying at 1 shows it was updated, not
		// inserted again.
		saved.dirty = true;
		DB = new Database(context, true);
		DB.dataLogFitnessTrackers.add(saved);
		DB.submitChanges();
		DB.dispose();
		logs = history();
		assertEquals(1, logs.size());
		assertEquals("60|8", logs.get(0).values);
		// The parameters are rebuilt from the new values, so the second one now reads 8.
		assertEquals("8", logs.get(0).exercise.param_Details.get(1).param_value);
	}
}
