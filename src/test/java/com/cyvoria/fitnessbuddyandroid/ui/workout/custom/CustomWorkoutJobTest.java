/*
 * Robolectric tests of the custom workout screens, run as a free user. They cover creating,
 * reordering, favouriting, archiving and deleting workouts, editing a workout's exercises from the
 * library, and editing its name, description and photo. Each test first calls openCustomWorkouts,
 * which stores MainActivity's controller in main for the helpers and later resumes. A new
 * workout's editor is only recorded as an intent; the helper then resumes MainActivity so the list
 * is read after returning. Results are checked on screen and through one() against the database.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.custom;

import static com.cyvoria.fitnessbuddyandroid.ui.workout.AppDriver.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.workout.AppDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomWorkoutJobTest {

	/**
	 * Set by openCustomWorkouts and null until then, so every helper that reads it needs that call
	 * first.
	 */
	ActivityController<MainActivity> main;

	CustomWorkoutBrowseFragment openCustomWorkouts() {
		main = AppDriver.startMainController();
		AppDriver.openDrawer(main.get(), 2, 1);
		// Drawer group 2, child 1 makes the browse fragment the active one.
		return (CustomWorkoutBrowseFragment) main.get().getActiveFragment();
	}

	/** Taps +, types the name and saves; the new workout opens in edit mode, and the user comes back. */
	String create(String name) {
		// The uuid extra of the editor intent is the new workout's id.
		return createAndOpen(name).getStringExtra("uuid");
	}

	Intent createAndOpen(String name) {
		// Options item 0 is +; the name dialog's positive button saves the workout and starts the
		// editor, which Robolectric records but does not build.
		AppDriver.menu(main.get(), 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(303)).setText(name);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		Intent opened = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(CustomWorkoutExercisesActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("edit", false));
		// Pause then resume acts as the return from the editor, and the list checks that follow
		// rely on it.
		main.pause().resume();
		AppDriver.idle();
		return opened;
	}

	@Test
	public void createReorderAndDeleteWithinTheFreeCap() throws Exception {
		CustomWorkoutBrowseFragment frag = openCustomWorkouts();
		String alpha = create("Alpha");
		String beta = create("Legs (Heavy)");
		ListView list = (ListView) main.get().findViewById(R.id.sortlist_workouts);
		assertEquals(2, list.getAdapter().getCount());
		// Two workouts use up the free allowance shown in the footer.
		assertTrue(((TextView) main.get().findViewById(R.id.bottomtxt)).getText().toString().contains("you have 0 remaining"));

		// a third one is over the free cap
		AppDriver.menu(main.get(), 0);
		assertEquals("This feature is available in Fitness Buddy Pro.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The refused third leaves exactly two Custom rows.
		assertEquals("2", one("select count(*) from fitness_workout where workout_type='Custom'"));

		// Edit, drag Legs (Heavy) above Alpha, Done
		AppDriver.menu(main.get(), 1);
		// Menu item 1 above is Edit; row 1 is dragged up one row height onto row 0, then item 2
		// (Done) writes sort_order 0 and 1.
		AppDriver.drag(list, 1, 0, -list.getChildAt(1).getHeight());
		AppDriver.menu(main.get(), 2);
		assertEquals("0", one("select sort_order from fitness_workout where workout_uuid=?", beta));
		assertEquals("1", one("select sort_order from fitness_workout where workout_uuid=?", alpha));
		// The name with parentheses and a space is stored unchanged.
		assertEquals("Legs (Heavy)", one("select workout_name from fitness_workout where workout_uuid=?", beta));

		// favourite is Pro: the free user gets the Pro message
		list.getChildAt(0).findViewById(R.id.cell_gradient_workout_more).performClick();
		// Item 0 of the row's more menu is favourite.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("This feature is available in Fitness Buddy Pro.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// delete Legs (Heavy)
		list.getChildAt(0).findViewById(R.id.cell_gradient_workout_more).performClick();
		// Item 2 is delete, confirmed by the positive button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// Deleting marks the workout: deleted_on must no longer read 0.
		assertNotEquals("0", one("select deleted_on from fitness_workout where workout_uuid=?", beta));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.cell_gradient_workout_title)).getText().toString());
	}

	@Test
	public void favouriteAndArchiveBehindTheProCheckShowInTheirLists() throws Exception {
		CustomWorkoutBrowseFragment frag = openCustomWorkouts();
		String alpha = create("Alpha");
		String beta = create("Beta");
		ListView list = (ListView) main.get().findViewById(R.id.sortlist_workouts);

		// behind the Pro check: the options' favourite and archive actions
		frag.on_Favorite(0);
		// Calling on_Favorite and on_Archived directly on rows 0 and 1 skips the options menu;
		// once the archive is confirmed, Beta leaves the main list and one row remains.
		frag.on_Archived(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals(1, list.getAdapter().getCount());
		list.getChildAt(0).findViewById(R.id.cell_gradient_workout_more).performClick();
		// The favourite's menu now offers unfavourite as its first item.
		assertEquals("UnFavorite Workout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// the more menu's lists: archived, then favourites, where the user unfavourites it
		AppDriver.menu(main.get(), 3);
		// Options item 3 opens a choice of lists: item 0 is archived, item 1 favourites.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppDriver.idle();
		assertEquals("Archived Workouts", main.get().getSupportActionBar().getTitle());
		ListView labels = (ListView) main.get().getActiveFragment().getView().findViewById(R.id.sortlist_workouts);
		assertEquals(1, labels.getAdapter().getCount());
		assertEquals("Beta", ((TextView) labels.getChildAt(0).findViewById(R.id.cell_gradient_workout_title)).getText().toString());
		// Back returns to the main list before the next choice.
		main.get().onBackPressed();
		AppDriver.idle();

		AppDriver.menu(main.get(), 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppDriver.idle();
		labels = (ListView) main.get().getActiveFragment().getView().findViewById(R.id.sortlist_workouts);
		assertEquals("Alpha", ((TextView) labels.getChildAt(0).findViewById(R.id.cell_gradient_workout_title)).getText().toString());
		// Item 2 is pressed before the row's delete control is tapped.
		AppDriver.menu(main.get(), 2);
		labels.getChildAt(0).findViewById(R.id.cell_gradient_exercise_delete).performClick();
		AppDriver.idle();
		assertEquals(0, labels.getAdapter().getCount());
		// Unfavouriting marks Alpha's favourite label, so its deleted_on must no longer read 0.
		assertNotEquals("0", one("select deleted_on from object_labels where object_uuid=? and label_type='favorite'", alpha));
	}

	/** The group of the exercise library list whose row or header reads key. */
	static int group(WorkoutCreatorActivity creator, String key) {
		// Each group's map holds a key (an exercise name) or an index (a section or letter
		// heading); the first match wins, and -1 means no match.
		ArrayList<Map<String, Object>> data = creator.adapter.getData();
		for (int i = 0; i < data.size(); i++)
			if (key.equals(data.get(i).get("key")) || key.equals(data.get(i).get("index")))
				return i;
		return -1;
	}

	/** Taps the + of a library row (child -1: the group row itself). */
	static void add(WorkoutCreatorActivity creator, int group, int child) {
		ExpandableListView list = creator.mainMenu;
		// Rows are built fresh from the adapter with no recycled view, and the + inside is
		// clicked.
		View row = child < 0 ? creator.adapter.getGroupView(group, false, null, list) : creator.adapter.getChildView(group, child, false, null, list);
		row.findViewById(R.id.cell_add).performClick();
	}

	@Test
	public void editExercisesFromTheLibraryWithHeadersOrderAndParams() throws Exception {
		openCustomWorkouts();
		Database DB = new Database(main.get(), true);
		DataFitnessCustomExercises mine = new DataFitnessCustomExercises();
		// A fixed uuid lets the expected concat string below name the user's own exercise.
		mine.uuid = "7d1f0c2e-0000-4000-8000-00000000c0de";
		mine.exercise_name = "Kettlebell Swing";
		mine.params = "2";
		mine.created_on = mine.updated_on = new Date();
		DB.dataFitnessCustomExercises.add(mine);
		DB.submitChanges();
		DB.dispose();
		Intent opened = createAndOpen("Alpha");
		String alpha = opened.getStringExtra("uuid");
		// The recorded editor intent is built into a real activity so it can be paused and resumed
		// later.
		ActivityController<CustomWorkoutExercisesActivity> exc = Robolectric.buildActivity(CustomWorkoutExercisesActivity.class, opened).setup();
		CustomWorkoutExercisesActivity ex = exc.get();
		AppDriver.idle();

		// + opens the library
		AppDriver.menu(ex, 0);
		WorkoutCreatorActivity creator = AppDriver.follow(ex);
		// The test waits until the library adapter is set before reading it.
		AppDriver.waitFor(() -> creator.mainMenu.getExpandableListAdapter() != null);
		// the library, then the sections Stretches (~), Cardio (/) and the user's own (-)
		assertTrue(group(creator, "Bench Press") < group(creator, "~"));
		assertTrue(group(creator, "~") < group(creator, "Hamstring Stretch"));
		assertTrue(group(creator, "/") < group(creator, "Treadmill"));
		assertTrue(group(creator, "-") < group(creator, "Kettlebell Swing"));
		add(creator, group(creator, "Bench Press"), 1);                  // a variant: Bench Press (Dumbbell)
		add(creator, group(creator, "Treadmill"), -1);                   // cardio
		add(creator, group(creator, "Hamstring Stretch"), -1);           // stretches
		add(creator, group(creator, "Kettlebell Swing"), -1);            // the user's own
		// Four + taps give four selected.
		assertEquals("4 exercises selected", ((TextView) creator.findViewById(R.id.footer_title)).getText().toString());

		// search narrows the list (a letter row before each match), the equipment filter too
		((SearchView) creator.searchMenuItem.getActionView()).setQuery("press", false);
		// Each match brings a letter row: 3 letters + 3 exercises = 6 groups.
		assertEquals(6, creator.adapter.getGroupCount());      // B Bench Press, L Leg Press, S Shoulder Press
		((SearchView) creator.searchMenuItem.getActionView()).setQuery("", false);
		ViewGroup equipments = (ViewGroup) creator.findViewById(R.id.scrollview_equipments);
		((ViewGroup) equipments.getChildAt(0)).getChildAt(0).performClick();
		AppDriver.idle();
		// The first equipment chip, barbell, leaves 2 letters + 2 exercises = 4 groups.
		assertEquals(4, creator.adapter.getGroupCount());      // barbell: B Bench Press, S Squat

		// the footer lists the chosen ones: drop Treadmill by a swipe, move the stretch to the top
		creator.findViewById(R.id.footer_title).performClick();
		AppDriver.idle();
		CustomWorkoutExerciseListDialogue chosen = (CustomWorkoutExerciseListDialogue) creator.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView chosenList = (ListView) chosen.getView().findViewById(R.id.sort_list);
		// The chosen order is Bench Press (Dumbbell), Treadmill, Hamstring Stretch, Kettlebell
		// Swing. A full-width sideways drag on row 1 removes Treadmill, and the next drag moves
		// the new row 1, Hamstring Stretch, up to the top.
		AppDriver.drag(chosenList, 1, chosenList.getWidth(), 0);
		AppDriver.drag(chosenList, 1, 0, -chosenList.getChildAt(1).getHeight());
		chosen.getView().findViewById(R.id.buttonDone).performClick();
		AppDriver.idle();
		// Item 2 saves and closes the library, writing three rows with the stretch first.
		AppDriver.menu(creator, 2);
		assertTrue(creator.isFinishing());
		assertEquals("Hamstring Stretch", one("select e.exercise_name from fitness_workout_exercises w join fitness_exercises e on e.exercise_id=w.exercise_id where w.workout_uuid=? and w.deleted_on=0 order by w.sort_order", alpha));
		assertEquals("3", one("select count(*) from fitness_workout_exercises where workout_uuid=? and deleted_on=0", alpha));

		// back on the workout: a header, moved to the top; the sets of the first exercise; Done
		exc.pause().resume();
		AppDriver.idle();
		ListView list = (ListView) ex.findViewById(R.id.sort_list);
		// Item 2 of the workout's menu adds a header, named in the dialog.
		AppDriver.menu(ex, 2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(303)).setText("Warm up");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// The new header, at row 4, is dragged up three row heights to the top.
		AppDriver.drag(list, 4, 0, -3 * list.getChildAt(4).getHeight());
		// Row 2 is the first exercise after the header, and spinner position 5 gives it 5 sets.
		list.performItemClick(list.getChildAt(2), 2, 1);
		AppDriver.idle();
		EditParamDialog params = (EditParamDialog) ex.getSupportFragmentManager().findFragmentByTag("dialog");
		((Spinner) params.getView().findViewWithTag("sets")).setSelection(5);
		params.getView().findViewById(R.id.buttonDone).performClick();
		AppDriver.idle();
		// Item 3 is Done and writes the order and params.
		AppDriver.menu(ex, 3);
		assertEquals("header", one("select type from fitness_workout_exercises where workout_uuid=? and deleted_on=0 order by sort_order", alpha));
		// For each row the string uses exercise_id when it is non-empty, else type:hname, then
		// adds :sets from the JSON when there is any. The header reads header:Warm up, the stretch
		// has 5 sets and the other two keep 3.
		assertEquals("header:Warm up|16:5|2:3|" + mine.uuid + ":3", one("select group_concat(ifnull(nullif(exercise_id,''),type||':'||hname)||"
				+ "ifnull(':'||json_extract(nullif(workout_exercise_json,''),'$.params.sets'),''),'|') from (select * from fitness_workout_exercises where workout_uuid=? and deleted_on=0 order by sort_order)", alpha));

		// in edit mode a row swiped aside is removed at once
		AppDriver.menu(ex, 1);
		// In edit mode a sideways drag on row 4 removes one exercise at once, leaving two rows of
		// empty type.
		AppDriver.drag(list, 4, list.getWidth(), 0);
		assertEquals("2", one("select count(*) from fitness_workout_exercises where workout_uuid=? and deleted_on=0 and type=''", alpha));
	}

	@Test
	public void editNameDescriptionAndPhoto() throws Exception {
		openCustomWorkouts();
		Intent opened = createAndOpen("Alpha");
		String alpha = opened.getStringExtra("uuid");
		CustomWorkoutExercisesActivity ex = Robolectric.buildActivity(CustomWorkoutExercisesActivity.class, opened).setup().get();
		AppDriver.idle();
		ex.findViewById(R.id.image_workout_edit).performClick();
		WorkoutEditActivity edit = AppDriver.follow(ex);
		((EditText) edit.findViewById(R.id.txt_workout_name)).setText("Morning Legs");
		((EditText) edit.findViewById(R.id.txt_description)).setText("Before work");

		// Add Photo > Take Photo: the camera writes its picture where the app asked, and answers OK
		edit.findViewById(R.id.cell_workoutimage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT names the file the app expects, and the test writes a solid 600 × 400 PNG
		// there.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 40, 40));
		try (FileOutputStream out = new FileOutputStream(shot)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result is delivered as the camera would send it: RESULT_OK with no data.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		AppDriver.idle();
		// Item 1 saves and closes the editor.
		AppDriver.menu(edit, 1);
		assertTrue(edit.isFinishing());
		assertEquals("Morning Legs", one("select workout_name from fitness_workout where workout_uuid=?", alpha));
		assertEquals("Before work", one("select workout_description from fitness_workout where workout_uuid=?", alpha));
		String image = one("select workout_image from fitness_workout where workout_uuid=?", alpha);
		// workout_image holds the file name without .png.
		assertEquals(shot.getName(), image + ".png");
		Bitmap stored = BitmapFactory.decodeFile(shot.getPath());
		// The file is rewritten 256 pixels wide, and pixel (128, 128) keeps the fill colour
		// because the image is one colour.
		assertEquals(256, stored.getWidth());
		assertEquals(Color.rgb(200, 40, 40), stored.getPixel(128, 128));

		// the list shows the new name with the photo
		main.pause().resume();
		AppDriver.idle();
		ListView list = (ListView) main.get().findViewById(R.id.sortlist_workouts);
		assertEquals("Morning Legs", ((TextView) list.getChildAt(0).findViewById(R.id.cell_gradient_workout_title)).getText().toString());
		Bitmap icon = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.cell_gradient_workout_icon_image)).getDrawable()).getBitmap();
		assertEquals(Color.rgb(200, 40, 40), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
	}
}
