/*
 * Robolectric tests that drive the exercise screens the way a user would: the library list with
 * its equipment strip and search, the category list, custom exercises, the muscle map, recent and
 * favourite exercises, the exercise view and a Pro video download. Each test starts the app with
 * startMain and openDrawer from the shared base. It then acts on views and checks either the
 * exercise names the list adapter holds or rows read back from the database. The helpers screen,
 * exerciseList, search and tapEquipment all work on main's active fragment, so main must be set
 * before any of them is called. Most actions are followed by idle() before the next check.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ServerReplacement;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataObjectLabel;
import com.cyvoria.fitnessbuddyandroid.ui.overview.AppJobTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExerciseJobsTest extends AppJobTest {

	/** Names of the exercises the list shows, in order. */
	@SuppressWarnings("unchecked")
	static List<String> shown(ExpandableListView list) {
		List<String> names = new ArrayList<String>();
		// Maps that contain an "index" key add no names. Every other map holds its exercises as a
		// list under "value", so a group of two exercises adds both names in stored order.
		for (Map<String, Object> m : ((FitnessExerciseListAdapter) list.getExpandableListAdapter()).getData())
			if (!m.containsKey("index"))
				for (DataFitnessExercise e : (ArrayList<DataFitnessExercise>) m.get("value"))
					names.add(e.exercise_name);
		return names;
	}

	ExpandableListView exerciseList() throws Exception {
		final ExpandableListView list = (ExpandableListView) screen(R.id.listview_exercises_fitnessbrowse);
		// The adapter may be set only after the screen appears, so the helper polls for it; the
		// assertion fails the test if waitFor gives up.
		assertTrue(waitFor(() -> list.getExpandableListAdapter() != null));
		return list;
	}

	/** A view of the screen on top. */
	View screen(int id) {
		// The id is looked up in the active fragment's view rather than in the activity, so an id
		// that also exists on a screen lower in the back stack is found on the top screen only.
		return main.getActiveFragment().getView().findViewById(id);
	}

	void search(String text) {
		Object f = main.getActiveFragment();
		// Each of the two library screens keeps its own searchMenuItem field, so the active
		// fragment is cast to whichever one it is; any other fragment makes the cast throw
		// ClassCastException.
		com.actionbarsherlock.view.MenuItem item = f instanceof FitnessExerciseLibraryFragment ? ((FitnessExerciseLibraryFragment) f).searchMenuItem : ((FragmentExerciseBrowse) f).searchMenuItem;
		((SearchView) item.getActionView()).setQuery(text, false);
		idle();
	}

	void tapEquipment(int index) {
		// Each child of the equipment strip is a group whose first child takes the click, so the
		// index counts equipment in strip order; the test comments show that a second tap on the
		// same index switches the filter off again.
		ViewGroup strip = (ViewGroup) screen(R.id.scrollview_equipments);
		((ViewGroup) strip.getChildAt(index)).getChildAt(0).performClick();
		idle();
	}

	@Test
	public void libraryListsFreeExercisesFiltersByEquipmentAndSearches() throws Exception {
		main = startMain();
		openDrawer(main, 1, 0);
		ExpandableListView list = exerciseList();
		// On the freshly built database the library shows 14 free exercises, counted across all
		// groups.
		assertEquals(14, shown(list).size());
		assertTrue(shown(list).contains("Treadmill"));

		tapEquipment(0); // Barbell
		assertEquals(List.of("Bench Press (Barbell)", "Squat (Barbell)"), shown(list));
		// Search narrows within the equipment filter: "squ" leaves only the barbell squat, while
		// "sq" gives two names, which are checked only by count.
		search("squ");
		assertEquals(List.of("Squat (Barbell)"), shown(list));
		search("sq");
		assertEquals(2, shown(list).size());
	}

	@Test
	public void categoriesOpenACategoryAndGateProOnes() throws Exception {
		main = startMain();
		openDrawer(main, 1, 1);
		ListView categories = (ListView) main.findViewById(R.id.listview_fitnessexercise);
		// The row view is built straight from the adapter, so no layout pass is needed to read the
		// last category's title.
		assertEquals(9, categories.getAdapter().getCount());
		View last = categories.getAdapter().getView(8, null, categories);
		assertEquals("Custom Exercises", ((TextView) last.findViewById(R.id.cell_gradient_exercise_title)).getText().toString());

		// The dialog shadow is reset on each pass so that getLatestAlertDialog reports the dialog
		// from this click and not from the one before.
		for (int pro : new int[] { 6, 8 }) { // Stretches, Custom Exercises
			ShadowAlertDialog.reset();
			categories.performItemClick(null, pro, pro);
			assertEquals("This feature is available in Fitness Buddy Pro.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}

		categories.performItemClick(null, 0, 0); // Chest
		idle();
		assertTrue(main.getActiveFragment() instanceof FragmentExerciseBrowse);
		ExpandableListView list = exerciseList();
		assertEquals(List.of("Bench Press (Barbell)", "Bench Press (Dumbbell)", "Push Up"), shown(list));
		tapEquipment(3); // Dumbbell
		assertEquals(List.of("Bench Press (Dumbbell)"), shown(list));
		// With Dumbbell switched off, the search that follows runs over all three chest exercises
		// again.
		tapEquipment(3); // off again
		search("push");
		assertEquals(List.of("Push Up"), shown(list));
	}

	/** Behind the Pro check: what the "Custom Exercises" row of the category list pushes for a Pro user. */
	void openCustomExercises() {
		// The fragment is pushed directly so the custom exercise screens can be reached without
		// the Pro dialog that the category row shows.
		FragmentCustomExerciseBrowse frag = new FragmentCustomExerciseBrowse();
		frag.setCategoryId(-1);
		frag.setCategoryName("Custom Exercises");
		main.Push(frag, true);
		idle();
	}

	@Test
	public void customExercisesAreCreatedEditedAndDeleted() throws Exception {
		main = startMain();
		openCustomExercises();
		shadowOf(main).clickMenuItem(1); // "+"
		idle();
		((EditText) screen(R.id.txt_exercise_name)).setText("Farmer Walk");
		((EditText) screen(R.id.txt_notes)).setText("Carry two weights.");
		ExpandableListView params = (ExpandableListView) screen(R.id.listview_params);
		View weight = params.getExpandableListAdapter().getChildView(0, 0, false, null, params);
		// Only the first child of the first parameter group is checked, and after saving, the
		// stored params column reads "1".
		weight.findViewById(R.id.cell_gradient_exercise_checkbox).performClick();
		shadowOf(main).clickMenuItem(2); // Save
		idle();
		ExpandableListView list = exerciseList();
		assertEquals(List.of("Farmer Walk"), shown(list));
		// A separate Database instance reads the saved row back to confirm that the list reflects
		// what was stored.
		Database DB = new Database(RuntimeEnvironment.getApplication());
		DataFitnessCustomExercises saved = new DataFitnessCustomExercises().getCustomExercises(DB).get(0);
		DB.dispose();
		assertEquals("1", saved.params);

		shadowOf(main).clickMenuItem(2); // Edit
		idle();
		list.performItemClick(null, 1, 1); // row 0 is the letter header
		idle();
		((EditText) screen(R.id.txt_exercise_name)).setText("Farmer Carry");
		// Update rewrites the same exercise: the list still holds one name, now the new one.
		shadowOf(main).clickMenuItem(3); // Update
		idle();
		assertEquals(List.of("Farmer Carry"), shown(exerciseList()));

		// still in edit mode ("Done" shows): a tap opens the exercise for editing again
		exerciseList().performItemClick(null, 1, 1);
		idle();
		shadowOf(main).clickMenuItem(1); // trash can
		// Deleting asks for confirmation, and only the positive button removes the exercise; both
		// the list and the table are then checked to be empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, shown(exerciseList()).size());
		DB = new Database(RuntimeEnvironment.getApplication());
		assertEquals(0, new DataFitnessCustomExercises().getCustomExercises(DB).size());
		DB.dispose();
	}

	@Test
	public void byMuscleShowsPrimaryAndSecondaryExercisesFromBodyMapAndList() throws Exception {
		// The expected order is Triceps Pushdown first, followed by four exercises that work the
		// triceps as a secondary muscle; the same list is checked on all three routes to it.
		List<String> triceps = List.of("Triceps Pushdown", "Bench Press (Barbell)", "Bench Press (Dumbbell)", "Push Up", "Shoulder Press (Dumbbell)");
		main = startMain();
		openDrawer(main, 1, 2);
		ViewGroup back = (ViewGroup) main.findViewById(R.id.layout_muscle_back);
		back.findViewWithTag("3").performClick(); // Triceps pin
		TextView label = (TextView) main.findViewById(R.id.muscle_text);
		assertEquals("Triceps", label.getText().toString());
		label.performClick();
		idle();
		assertEquals(triceps, shown(exerciseList()));
		// a tap on the label's box outside its text lists the same muscle
		main.onBackPressed();
		idle();
		main.findViewById(R.id.layout_muscle_name).performClick();
		idle();
		assertEquals(triceps, shown(exerciseList()));

		openDrawer(main, 1, 2);
		shadowOf(main).clickMenuItem(0); // "Muscle List"
		idle();
		ListView muscles = (ListView) screen(R.id.listview_exercises);
		// The Triceps row is found by the first string of each adapter item rather than by a fixed
		// position; if no row matches, getItem runs past the end and the test fails with an
		// exception.
		int row = 0;
		while (!"Triceps".equals(((String[]) muscles.getAdapter().getItem(row))[0]))
			row++;
		muscles.performItemClick(null, row, row);
		idle();
		assertEquals(triceps, shown(exerciseList()));
	}

	@Test
	public void recentListsLoggedExercisesAndFavoriteToggledFromExerciseView() throws Exception {
		// One set of exercise 7 logged today gives the Recent screen exactly one row.
		logSet(7, "12|10", new Date());
		main = startMain();
		openDrawer(main, 1, 3);
		ListView recent = (ListView) main.findViewById(R.id.listview_exercises);
		assertEquals(1, recent.getAdapter().getCount());
		recent.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// The row opens the exercise view with the exercise id passed as the "uuid" string extra.
		assertEquals("7", open.getStringExtra("uuid"));

		// Robolectric records startActivity without launching anything, so the exercise view is
		// built by hand from the captured intent.
		ExerciseViewActivity view = Robolectric.buildActivity(ExerciseViewActivity.class, open).setup().get();
		idle();
		shadowOf(view).clickMenuItem(1); // favourite
		idle();
		Database DB = new Database(RuntimeEnvironment.getApplication());
		assertTrue(new DataObjectLabel().exerciseExistsInFavorite("7", DB));
		DB.dispose();

		// main's Favorites list shows exercise 7 by name, so the favourite flag set in the other
		// activity was read back from the database.
		shadowOf(main).clickMenuItem(0); // Favorites
		idle();
		assertEquals(List.of("Biceps Curl (Dumbbell)"), shown(exerciseList()));

		// A second click on the same item removes the favourite, and the database is checked
		// directly afterwards.
		shadowOf(view).clickMenuItem(1); // and off again
		DB = new Database(RuntimeEnvironment.getApplication());
		assertFalse(new DataObjectLabel().exerciseExistsInFavorite("7", DB));
		DB.dispose();
	}

	@Test
	public void exerciseViewShowsStepsWithImagesDetailsAndAddsToCustomWorkout() throws Exception {
		// A custom workout is inserted before main starts so that the add-to-workout picker has
		// exactly one row, at position 0.
		Database DB = new Database(RuntimeEnvironment.getApplication(), true);
		DataFitnessWorkout workout = new DataFitnessWorkout();
		workout.uuid = "my-workout";
		workout.workout_name = "My Workout";
		workout.workout_type = "Custom";
		workout.sort_order = 1;
		workout.created_on = workout.updated_on = new Date();
		DB.dataFitnessWorkouts.add(workout);
		DB.submitChanges();
		DB.dispose();
		main = startMain();
		openDrawer(main, 1, 0);
		ExpandableListView list = exerciseList();
		// Groups are matched on their "key" value. performItemClick takes a flat list index, which
		// also counts expanded children, so the packed group position is converted first.
		int group = 0;
		while (!"Push Up".equals(((FitnessExerciseListAdapter) list.getExpandableListAdapter()).getData().get(group).get("key")))
			group++;
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		ExerciseViewActivity view = Robolectric.buildActivity(ExerciseViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();

		// two steps: an opening page, then one page per step, each with its step image
		ViewGroup pages = (ViewGroup) view.findViewById(R.id.scrollview_exercise);
		assertEquals(3, pages.getChildCount());
		// Page index 2 is the second step; its child 1 is the step image, which must have a
		// drawable loaded.
		ViewGroup step2 = (ViewGroup) pages.getChildAt(2);
		assertNotNull(((ImageView) step2.getChildAt(1)).getDrawable());
		assertTrue(texts(step2).contains("Step: 2 of 2"));
		assertTrue(texts(step2).contains("Lower your chest to the floor and push back up."));

		shadowOf(view).clickMenuItem(0); // details
		idle();
		assertEquals("Chest", ((TextView) view.findViewById(R.id.txt_primary_muscle)).getText().toString());
		assertEquals("Triceps,Shoulders", ((TextView) view.findViewById(R.id.txt_secondary)).getText().toString());
		assertEquals("Difficulty: Easy", ((TextView) view.findViewById(R.id.txt_difficulty)).getText().toString());
		view.onBackPressed();
		idle();

		shadowOf(view).clickMenuItem(4); // add to custom workout
		idle();
		// The picker is a DialogFragment added under the tag "dialog", so its list and Add button
		// are found on the dialog and not on the activity.
		Dialog picker = ((DialogFragment) view.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		ListView workouts = (ListView) picker.findViewById(R.id.listview_workout);
		workouts.performItemClick(null, 0, 0);
		picker.findViewById(R.id.btn_add).performClick();
		idle();
		DB = new Database(RuntimeEnvironment.getApplication());
		// The link table is queried directly. Id 3 is the exercise that OverviewJobsTest logs as
		// Push Up.
		Cursor c = DB.getReadableDatabase().rawQuery("select exercise_id from fitness_workout_exercises where workout_uuid='my-workout'", null);
		assertTrue(c.moveToFirst());
		assertEquals("3", c.getString(0));
		c.close();
		DB.dispose();
	}

	@Test
	public void proVideoDownloadsFromTheServerAndPlays() throws Exception {
		// ServerReplacement serves the video file, and stopping it in finally releases it even
		// when an assertion fails.
		ServerReplacement server = ServerReplacement.start();
		try {
			// behind the Pro check: the exercise view of a Pro exercise with a video, its video item picked
			Intent open = new Intent(RuntimeEnvironment.getApplication(), ExerciseViewActivity.class).putExtra("uuid", "4").putExtra("hidecontrols", false);
			final ExerciseViewActivity view = Robolectric.buildActivity(ExerciseViewActivity.class, open).setup().get();
			idle();
			// The fragment's options menu is inflated into a fresh MenuBuilder so the test can
			// check which item ids it offers.
			MenuBuilder menu = new MenuBuilder(view);
			view.getActiveFragment().onCreateOptionsMenu(menu, view.getSupportMenuInflater());
			assertNotNull(menu.findItem(3));
			assertNull(menu.findItem(2)); // a free user is not offered the video
			shadowOf(view).clickMenuItem(2);
			// The play intent appears only once the download has finished, so the test polls for
			// it with waitFor instead of checking at once.
			assertTrue(waitFor(() -> shadowOf(view).peekNextStartedActivity() != null));
			Intent play = shadowOf(view).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals("video/*", play.getType());
			File video = new File(play.getData().getPath());
			assertEquals("Cable Crossover.mp4", video.getName());
			// The downloaded file must match the server's copy byte for byte, and the file name
			// must be kept.
			assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/files/fb_app_videos_android/fitness_video_v1.0/Cable Crossover.mp4").toPath()),
					Files.readAllBytes(video.toPath())));
		} finally {
			server.stop();
		}
	}

	@Test
	public void customExerciseRowInAGroupOpensThatExercise() throws Exception {
		// Each custom exercise uses its name as its uuid, so the uuid extra of the started intent
		// shows which row was opened; the test expects child 1 of group 1 to be Curl (Cable).
		Database DB = new Database(RuntimeEnvironment.getApplication(), true);
		for (String name : new String[] { "Curl (Band)", "Curl (Cable)" }) {
			DataFitnessCustomExercises ex = new DataFitnessCustomExercises();
			ex.uuid = name;
			ex.user_id = 0L;
			ex.exercise_name = name;
			ex.exercise_desc = "-";
			ex.params = "2";
			ex.img = "";
			ex.created_on = ex.updated_on = new Date();
			DB.dataFitnessCustomExercises.add(ex);
		}
		DB.submitChanges();
		DB.dispose();
		main = startMain();
		openCustomExercises();
		ExpandableListView list = exerciseList();
		list.expandGroup(1);
		// The group is expanded first because a child has a flat position only while its group is
		// open.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 1);
		assertEquals("Curl (Cable)", shadowOf(main).getNextStartedActivity().getStringExtra("uuid"));
	}

	/**
	 * Collects the text of every TextView under v depth first, with parents before children;
	 * EditTexts count as TextViews, and a view that is neither kind adds nothing.
	 */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
