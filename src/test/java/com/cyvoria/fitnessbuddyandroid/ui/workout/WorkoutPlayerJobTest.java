/*
 * Builds a custom workout directly in the database and plays it end to end. The checks cover the
 * player's pages and bars, a logged set starting the rest timer, the timer's warnings under the
 * main looper's clock, switching exercise by bar, and moving the whole session a day back.
 * customWorkout writes the rows so the workout can be opened from the custom list like any other.
 * idleFor advances the looper, so the 30 s rest runs without real waiting.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout;

import static com.cyvoria.fitnessbuddyandroid.ui.workout.AppDriver.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.workout.custom.CustomWorkoutExercisesActivity;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkoutPlayerJobTest {

	/** A custom workout of the user's: a header, Push Up (reps, rest 30s) and Crunch (reps, no rest). */
	public static String customWorkout() {
		// The workout and its rows are written at submitChanges; dispose follows it, and the
		// workout's uuid is returned.
		Database DB = new Database(org.robolectric.RuntimeEnvironment.getApplication(), true);
		DataFitnessWorkout w = new DataFitnessWorkout();
		w.uuid = Globals.getInstance().getUUID();
		w.workout_name = "Quick Core";
		w.workout_type = "Custom";
		w.created_on = w.updated_on = new Date();
		DB.dataFitnessWorkouts.add(w);
		// Each row is type, exercise id and rest: the header has type "header" with no id or rest,
		// and the two exercises have an empty type.
		String[][] rows = { { "header", "", "" }, { "", "3", "30s" }, { "", "14", "0s" } };
		for (int i = 0; i < rows.length; i++) {
			DataFitnessWorkoutExercise e = new DataFitnessWorkoutExercise();
			e.uuid = Globals.getInstance().getUUID();
			e.workout_uuid = w.uuid;
			e.type = rows[i][0];
			// Only the header gets a heading name; exercise rows get an empty string, not null.
			e.hname = e.type.length() > 0 ? "Core" : "";
			e.exercise_id = rows[i][1];
			// sort_order follows the array index, so the header is at 0.
			e.sort_order = i;
			// Exercise rows carry params JSON whose param_order (sets, reps, rest) matches the
			// recommended text checked below; the header's JSON is empty.
			e.workout_exercise_json = e.type.length() > 0 ? "" : "{\"param_order\":\"sets,reps,rest\",\"params\":{\"sets\":\"2\",\"reps\":\"12\",\"rest\":\"" + rows[i][2] + "\"}}";
			e.created_on = e.updated_on = new Date();
			DB.dataFitnessWorkoutExercises.add(e);
		}
		DB.submitChanges();
		DB.dispose();
		return w.uuid;
	}

	@Test
	public void playLogsSetsRestsAndMovesTheSessionToAnotherDay() throws Exception {
		MainActivity main = AppDriver.startMain();
		String uuid = customWorkout();
		// Drawer group 2, child 1 is the custom workout list, and the new workout is its first
		// row.
		AppDriver.openDrawer(main, 2, 1);
		ListView workouts = (ListView) main.findViewById(R.id.sortlist_workouts);
		workouts.performItemClick(workouts.getChildAt(0), 0, 0);
		CustomWorkoutExercisesActivity detail = AppDriver.follow(main);
		detail.findViewById(R.id.btnDoWorkout).performClick();
		WorkoutPlayerActivity player = AppDriver.follow(detail);
		String logUuid = player.getIntent().getStringExtra("workout_log_uuid");
		assertEquals(uuid, one("select workout_uuid from fitness_workout_logs where uuid=?", logUuid));

		// a page and a bar per exercise, the header left out
		LinearLayout bars = (LinearLayout) player.findViewById(R.id.scrollview_bars);
		// Three rows minus the header leave two bars.
		assertEquals(2, bars.getChildCount());
		assertEquals("recommended: sets 2, reps 12, rest 30s", ((TextView) player.findViewById(R.id.textRecommended)).getText().toString());

		// a set logged starts the 30 s rest: the count shows, beeps in the last ten seconds, rings at the end
		View page = player.getAddLogFrag().getView();
		((EditText) page.findViewWithTag(1000)).setText("15");
		page.findViewById(R.id.btn_addlog).performClick();
		AppDriver.idle();
		// Only the first field was filled, so the stored value is the single count with no pipe.
		assertEquals("15", one("select fitness_values from log_fitness_tracker where workout_log_uuid=? and exercise_id=3", logUuid));
		assertNotNull(player.timer);
		// 25 s of the 30 s rest pass, leaving 30 − 25 = 5 seconds; that is inside the last ten, so
		// a beep has played but not the alarm.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertEquals("5 seconds", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(player.spool).wasResourcePlayed(R.raw.beep));
		assertFalse(shadowOf(player.spool).wasResourcePlayed(R.raw.alarm_fb));
		// Six more seconds reach 31 s, past the end, so the alarm has played and the timer is
		// cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(shadowOf(player.spool).wasResourcePlayed(R.raw.alarm_fb));
		assertNull(player.timer);

		// the second bar; the first is now marked done
		bars.getChildAt(1).performClick();
		AppDriver.idle();
		assertEquals("Crunch", player.getAddLogFrag().getExercise().exercise_name);

		// the session moves to the day before: the workout log and its set with it
		long before = Long.parseLong(one("select reading_on from fitness_workout_logs where uuid=?", logUuid));
		player.findViewById(R.id.left_button).performClick();
		AppDriver.idle();
		assertEquals("Yesterday", ((TextView) player.findViewById(R.id.txt_date)).getText().toString());
		long after = Long.parseLong(one("select reading_on from fitness_workout_logs where uuid=?", logUuid));
		// The millisecond difference is rounded to whole days and must come to 1 for a one-day
		// move.
		assertEquals(1, Math.round((before - after) / 86400000.0));
		// The set's tracker row moves with the log and holds the same reading_on.
		assertEquals(String.valueOf(after), one("select reading_on from log_fitness_tracker where workout_log_uuid=?", logUuid));
	}
}
