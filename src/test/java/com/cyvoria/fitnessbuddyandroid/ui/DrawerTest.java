/*
 * Drives MainActivity's navigation drawer under Robolectric, building the database tables before
 * the activity starts and draining the main looper after each UI action so queued work has run.
 * The helpers tap a drawer child the way a click does, read the fragment in the content frame, and
 * press the action bar's home button while stepping the drawer's slide. One test walks the drawer
 * entries, checking each screen's class, view and title, and checks the Pro message on the tracker
 * entries. The other checks that home toggles the drawer, and that it acts as back once a screen
 * has been pushed.
 */
package com.cyvoria.fitnessbuddyandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.DatabaseScript;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessByMuscleImgFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseBrowseCategory;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseLibraryFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessRecentFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FragmentExerciseBrowse;
import com.cyvoria.fitnessbuddyandroid.ui.overview.FitnessTimelineFragment;
import com.cyvoria.fitnessbuddyandroid.ui.overview.MonthViewFragment;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Plan_Overview_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.setting.SettingsFragment;
import com.cyvoria.fitnessbuddyandroid.ui.workout.builtin.FitnessWorkoutBrowseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.workout.custom.CustomWorkoutBrowseFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	MainActivity a;

	@Before
	public void setUp() {
		// The tables are generated before the activity is built, so the activity starts against a
		// schema that already exists.
		new DatabaseScript(RuntimeEnvironment.getApplication()).generateDBTables();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs whatever the activity's setup posted to the main looper before the first test step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the drawer entry (group, child) as a user does and lets its screen come up. */
	void tap(int group, int child) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.left_drawer);
		// performItemClick needs the flat position in the visible list, which depends on which
		// groups are expanded; the packed (group, child) pair is converted to it. For example,
		// with group 0 expanded to two children, (1, 0) sits further down than its indices alone
		// suggest.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, child);
		// Idling lets the fragment change made by the click commit before screen() reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Fragment screen() {
		return a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	/** Taps the action bar's home button and lets the drawer's slide finish. */
	void home() {
		// Sends android.R.id.home through the activity's menu handling, as a tap on the action
		// bar's home button would.
		shadowOf(a).clickMenuItem(android.R.id.home);
		DrawerLayout dl = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		// The drawer slides by scrolling, so each of the 50 steps advances the scroll and gives
		// the looper 20 ms. That adds up to one second of simulated time for the slide to finish
		// before isDrawerOpen is read.
		for (int i = 0; i < 50; i++) {
			dl.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@Test
	public void everyEntryOpensItsScreen() {
		// Four screens title themselves when their view is made ("Categories", "Body Map", ...), after
		// selectItem has set the drawer label.
		Object[][] entries = {
				{ 0, 0, FitnessTimelineFragment.class, "Timeline" }, { 0, 1, MonthViewFragment.class, "Month View" },
				{ 1, 0, FitnessExerciseLibraryFragment.class, "Exercise Library" },
				{ 1, 1, FitnessExerciseBrowseCategory.class, "Categories" },
				{ 1, 2, FitnessByMuscleImgFragment.class, "Body Map" },
				{ 1, 3, FitnessRecentFragment.class, "Recent Exercises" },
				{ 2, 0, FitnessWorkoutBrowseFragment.class, "Built-In" },
				{ 2, 1, CustomWorkoutBrowseFragment.class, "Custom Workouts" },
				{ 3, 0, Plan_Overview_Fragment.class, "Premium Plans" }, // not logged in: free play, no server reachable
				{ 5, 0, SettingsFragment.class, "Settings" } };
		for (Object[] e : entries) {
			tap((Integer) e[0], (Integer) e[1]);
			// assertSame on the Class objects requires the exact fragment class, so a subclass
			// would fail.
			assertSame(e[2], screen().getClass());
			assertNotNull(screen().getView());
			// The title is read after the screen's view exists, so screens that retitle themselves
			// when their view is made show their own label.
			assertEquals(e[3], a.getSupportActionBar().getTitle());
		}
		// The trackers are Pro: the free build shows the Pro message and stays on the screen it was on.
		for (int child = 0; child < 3; child++) {
			// Resetting ensures getLatestAlertDialog returns the dialog from this tap, not one
			// left over from an earlier tap.
			ShadowAlertDialog.reset();
			tap(4, child);
			assertEquals("This feature is available in Fitness Buddy Pro.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// Settings was the last entry opened in the loop above, so still seeing it shows that
			// the Pro entry did not navigate.
			assertSame(SettingsFragment.class, screen().getClass());
		}
	}

	@Test
	public void backArrowPopsAndHomeTogglesTheDrawer() {
		DrawerLayout dl = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		home();
		assertTrue(dl.isDrawerOpen(Gravity.START));
		home();
		assertFalse(dl.isDrawerOpen(Gravity.START));

		// Entry (1, 1) opens Categories; clicking its first row pushes the browse screen on top.
		tap(1, 1);
		ListView categories = (ListView) a.findViewById(R.id.listview_fitnessexercise);
		View row = categories.getAdapter().getView(0, null, categories);
		categories.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(FragmentExerciseBrowse.class, screen().getClass());
		assertTrue(a.isBack);
		// Once a screen is pushed, isBack is set and the up indicator is created from the
		// back-arrow drawable.
		assertEquals(R.drawable.ic_action_back, shadowOf(a.getHomeUpIndicator().getDrawable()).getCreatedFromResId());

		// With the back arrow showing, home pops to Categories and does not finish the activity.
		home();
		assertSame(FitnessExerciseBrowseCategory.class, screen().getClass());
		assertFalse(a.isFinishing());
		// After the pop, home opens the drawer again.
		home();
		assertTrue(dl.isDrawerOpen(Gravity.START));
	}
}
