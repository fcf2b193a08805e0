/*
 * One Robolectric run through the built-in workout flow as a free user: open the Built-In drawer
 * entry, pick a workout, copy it into the custom workouts, start it, log a set, step to the next
 * exercise and leave the player. Each activity the app starts is built from its intent by
 * AppDriver.follow. Results are checked on screen and, through one(), against the database rows
 * each step writes.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout;

import static com.cyvoria.fitnessbuddyandroid.ui.workout.AppDriver.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.workout.builtin.FitnessCircuitWorkoutDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuiltInWorkoutJobTest {

	@Test
	public void browseCopyDoAndLogWorkout() throws Exception {
		MainActivity main = AppDriver.startMain();
		// Drawer group 2, child 0 is the Built-In list.
		AppDriver.openDrawer(main, 2, 0);
		assertEquals("Built-In", main.getSupportActionBar().getTitle());
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
		// a free user sees the categories of the free workouts: Strength (2 workouts) and Cardio
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		// Child 1 of group 0 is the second Strength workout; a null view is enough for this click.
		list.performItemClick(null, flat, 1);

		FitnessCircuitWorkoutDetailActivity detail = AppDriver.follow(main);
		View header = detail.findViewById(R.id.cell_gradient_workout_duration);
		// The header counts the workout's exercises, here three.
		assertEquals("3 Ex.", ((TextView) header).getText().toString());

		// copy it to the user's own workouts
		shadowOf(detail).clickMenuItem(0);
		// Menu item 0, clicked above, asks for a name for the copy; the copy is stored as a Custom
		// workout with all three exercises.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(303)).setText("My Legs");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		String copy = one("select workout_uuid from fitness_workout where workout_name='My Legs' and workout_type='Custom'");
		assertNotNull(copy);
		assertEquals("3", one("select count(*) from fitness_workout_exercises where workout_uuid=?", copy));

		// Do Workout logs the session and opens the player on the first exercise
		detail.findViewById(R.id.btnDoWorkout).performClick();
		WorkoutPlayerActivity player = AppDriver.follow(detail);
		String logUuid = player.getIntent().getStringExtra("workout_log_uuid");
		// The session log carries the built-in workout's name, not the copy's.
		assertEquals("Leg Day", one("select workout_name from fitness_workout_logs where uuid=?", logUuid));
		assertEquals(3, player.exercise_list.size());

		View page = player.getAddLogFrag().getView();
		((EditText) page.findViewWithTag(1000)).setText("100");
		((EditText) page.findViewWithTag(1001)).setText("8");
		page.findViewById(R.id.btn_addlog).performClick();
		AppDriver.idle();
		// The weight is typed in pounds and stored in kilograms: 100 × 0.45359238 = 45.359238,
		// joined to the 8 reps with a pipe.
		assertEquals("45.359238|8", one("select fitness_values from log_fitness_tracker where workout_log_uuid=?", logUuid)); // 100 lbs kept in kg
		assertEquals(1, ((ListView) page.findViewById(R.id.listview_exercise)).getAdapter().getCount());

		// next exercise, then finish
		player.findViewById(R.id.btn_next).performClick();
		AppDriver.idle();
		// currentIndex is zero-based, so 1 is the second exercise.
		assertEquals(1, player.currentIndex);
		assertEquals("Leg Press", player.getAddLogFrag().getExercise().exercise_name);
		player.onBackPressed();
		// Back asks for confirmation, and the player finishes once its positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertTrue(player.isFinishing());
	}
}
