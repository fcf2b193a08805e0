package com.cyvoria.fitnessbuddyandroid.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataObjectLabel;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
	public void firstRunCreatesEveryTableAndLoadsMasterDataOnce() throws Exception {
		new DatabaseScript(context).generateDBTables();

		BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("DB_Scripts/DB_script.txt"), "UTF-8"));
		Pattern table = Pattern.compile("CREATE TABLE IF NOT EXISTS (\\w+)");
		int tables = 0;
		String line;
		while ((line = br.readLine()) != null) {
			Matcher m = table.matcher(line);
			if (m.find()) {
				tables++;
				assertEquals(m.group(1), 1, count("select count(*) from sqlite_master where type='table' and name='" + m.group(1) + "'"));
			}
		}
		br.close();
		assertTrue(tables > 20);

		int exercises = count("select count(*) from fitness_exercises");
		int workoutExercises = count("select count(*) from fitness_workout_exercises");
		int tags = count("select count(*) from tags_default");
		assertTrue(exercises > 0 && workoutExercises > 0 && tags > 0);
		assertEquals(Float.parseFloat(context.getString(R.string.BUNDLE_VERSION)), Globals.getInstance().getCurrentDBVersion(context), 0f);

		// A second start finds the master data and loads nothing again.
		new DatabaseScript(context).generateDBTables();
		assertEquals(exercises, count("select count(*) from fitness_exercises"));
		assertEquals(workoutExercises, count("select count(*) from fitness_workout_exercises"));
		assertEquals(tags, count("select count(*) from tags_default"));
	}

	private ArrayList<DataLogFitnessTracker> history() {
		Database DB = new Database(context);
		ArrayList<DataLogFitnessTracker> logs = new DataLogFitnessTracker().getHistoryData(new Date(0), new Date(), DB);
		DB.dispose();
		return logs;
	}

	@Test
	public void submitChangesInsertsNewLogAndUpdatesOnlyDirtyOnes() {
		new DatabaseScript(context).generateDBTables();
		Date before = new Date(System.currentTimeMillis() - 60000);

		Database DB = new Database(context, true);
		DataLogFitnessTracker log = new DataLogFitnessTracker();
		log.uuid = Globals.getInstance().getUUID();
		log.exercise_id = 1;
		log.values = "50|10";
		log.workout_log_uuid = "workout-log-1";
		log.reading_on = log.reading_on_utc = log.created_on = log.updated_on = before;
		DB.dataLogFitnessTrackers.add(log);
		DB.submitChanges();
		DB.dispose();

		ArrayList<DataLogFitnessTracker> logs = history();
		assertEquals(1, logs.size());
		DataLogFitnessTracker saved = logs.get(0);
		assertTrue(saved.log_fitness_id > 0);
		assertEquals("workout-log-1", saved.workout_log_uuid);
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
		saved.dirty = true;
		DB = new Database(context, true);
		DB.dataLogFitnessTrackers.add(saved);
		DB.submitChanges();
		DB.dispose();
		logs = history();
		assertEquals(1, logs.size());
		assertEquals("60|8", logs.get(0).values);
		assertEquals("8", logs.get(0).exercise.param_Details.get(1).param_value);
	}

	@Test
	public void submitChangesSavesCustomWorkoutWithItsFavoriteLabel() {
		new DatabaseScript(context).generateDBTables();
		Database DB = new Database(context, true);
		DataFitnessWorkout workout = new DataFitnessWorkout();
		workout.uuid = Globals.getInstance().getUUID();
		workout.workout_name = "My Workout";
		workout.workout_type = "Custom";
		workout.sort_order = workout.getMaxSortOrder(DB) + 1;
		workout.created_on = workout.updated_on = new Date();
		DB.dataFitnessWorkouts.add(workout);
		DataObjectLabel label = new DataObjectLabel();
		label.uuid = Globals.getInstance().getUUID();
		label.object_uuid = workout.uuid;
		label.object_type = "workout";
		label.label_type = "favorite";
		label.deleted_on = null;
		DB.dataObjectLabels.add(label);
		DB.submitChanges();
		DB.dispose();

		DB = new Database(context);
		ArrayList<DataFitnessWorkout> custom = new DataFitnessWorkout().getWorkoutByType("Custom", DB);
		DB.dispose();
		assertEquals(1, custom.size());
		assertEquals("My Workout", custom.get(0).workout_name);
		assertEquals(1, (int) custom.get(0).sort_order);
		assertTrue(custom.get(0).favorite);
	}
}
