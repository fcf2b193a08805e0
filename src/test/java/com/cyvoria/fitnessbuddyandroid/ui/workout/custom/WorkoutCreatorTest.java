/*
 * Robolectric test that builds the database tables, opens an editable custom workout whose rows
 * include a header, follows the first menu item into WorkoutCreatorActivity and, once that
 * screen's list has an adapter, reads the Push Up row's count and the footer's total.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.custom;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.DatabaseScript;
import com.cyvoria.fitnessbuddyandroid.ui.workout.AppDriver;
import com.cyvoria.fitnessbuddyandroid.ui.workout.WorkoutPlayerJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The workout creator of a custom workout. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutCreatorTest {

	/** The library counts how often each exercise is in the workout; header rows, which carry no exercise, once crashed it. */
	@Test
	public void libraryCountsTheExercisesOfAWorkoutThatHasAHeader() throws Exception {
		// The tables must exist before customWorkout() can store the workout whose uuid it
		// returns.
		new DatabaseScript(RuntimeEnvironment.getApplication()).generateDBTables();
		String uuid = WorkoutPlayerJobTest.customWorkout();   // a header, Push Up, Crunch
		CustomWorkoutExercisesActivity ex = Robolectric.buildActivity(CustomWorkoutExercisesActivity.class,
				new Intent().putExtra("uuid", uuid).putExtra("edit", true)).setup().get();
		AppDriver.menu(ex, 0);
		final WorkoutCreatorActivity creator = AppDriver.follow(ex);
		// The creator's list gets its adapter later, so rows are read only after waitFor sees one.
		AppDriver.waitFor(() -> creator.mainMenu.getExpandableListAdapter() != null);
		// group() gives the Push Up row's group position, and its view is built fresh with no
		// recycled view.
		View pushUp = creator.adapter.getGroupView(CustomWorkoutJobTest.group(creator, "Push Up"), false, null, creator.mainMenu);
		assertEquals("x1", ((TextView) pushUp.findViewById(R.id.cell_exercise_count)).getText().toString());
		// The workout has three rows but only two exercises, because the header adds nothing to
		// the total.
		assertEquals("2 exercises selected", ((TextView) creator.findViewById(R.id.footer_title)).getText().toString());
	}
}
