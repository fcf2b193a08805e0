/*
 * Exercises the body-metrics screens through MainActivity under Robolectric with native graphics,
 * driving them through the statically imported tracker helpers and checking the results in the
 * database. One test saves measurements with a gallery photo, then edits them from the history,
 * also with inches as the length unit. Another picks, through the filter screen, which metrics the
 * history rows show. The third opens the compare screen from the history menu. paramValue reads
 * one labelled value out of a history row and is used by the first two tests.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bm;

import static com.cyvoria.fitnessbuddyandroid.ui.wt.Trackers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyMetricsTest {

	/**
	 * Sets the text directly, with no key events; the id must name an EditText inside v.
	 */
	static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	/** Measurements with a front photo from the gallery are logged, listed in the history and updated there. */
	@Test
	public void logWithPhotoThenHistoryAndUpdate() throws Exception {
		// The saved photo is checked under the external storage directory, so storage is reported
		// as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity a = startMain();
		BodyMetricTrackerFragment bm = push(a, new BodyMetricTrackerFragment());
		View v = bm.getView();
		type(v, R.id.editchest, "95");
		type(v, R.id.editwaist, "80");

		// the front photo: "Choose from Gallery", then the picker answers with a picture file
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.png");
		// With native graphics the bitmap compresses to a real PNG, so the picker's answer below
		// points at a file that holds image data.
		Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		v.findViewById(R.id.frontView).performClick();
		idle();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the "Choose from Gallery" entry of the chooser dialog.
		shadowOf(choose).clickOnItem(1);
		idle();
		// The started intent is captured so the result can be sent back against the same request.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers RESULT_OK with the picture's file Uri as the data, the shape of answer a
		// gallery pick returns.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idle();

		v.findViewById(R.id.save).performClick();
		idle();
		assertEquals("Log successfully saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The value is parsed and compared with a 0.01 tolerance, so the check does not depend on
		// whether it was stored as 95 or 95.0.
		assertEquals(95, Double.parseDouble(one("select chest from log_bodymetrics_tracker")), 0.01);
		// The images column holds JSON; photo1 is a file name without extension, expected as
		// <name>.png in the user images folder on external storage.
		String photo = new JSONObject(one("select images from log_bodymetrics_tracker")).getString("photo1");
		assertTrue(new File(new File(Environment.getExternalStorageDirectory(), a.getString(R.string.fitness_user_images_path)), photo + ".png").exists());

		// the history, from the action bar's history button
		a.getSupportActionBar().getCustomView().findViewById(R.id.btn_setting).performClick();
		idle();
		ListView history = (ListView) current(a).getView().findViewById(R.id.listview_fitnessexercise);
		assertEquals(1, history.getAdapter().getCount());
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("95 cm", paramValue(row, "Chest"));
		assertEquals("80 cm", paramValue(row, "Waist"));

		// Tapping the row's container opens the update screen for that log, prefilled from it.
		row.findViewById(R.id.container).performClick();
		idle();
		BodyMetricUpdateTrackerFragment update = (BodyMetricUpdateTrackerFragment) current(a);
		assertEquals("80", ((EditText) update.getView().findViewById(R.id.editwaist)).getText().toString());
		type(update.getView(), R.id.editwaist, "78.5");
		update.getView().findViewById(R.id.update).performClick();
		idle();
		assertEquals(78.5, Double.parseDouble(one("select waist from log_bodymetrics_tracker")), 0.01);
		// The count stays at 1, so the update changed the existing row instead of adding a new
		// one.
		assertEquals("1", one("select count(*) from log_bodymetrics_tracker"));

		// in inches, a length typed is converted and a prefilled one that is cleared keeps its value
		Globals.getInstance().setLengthUnits(a, "in");
		history = (ListView) push(a, new BodyMetricHistoryFragment()).getView().findViewById(R.id.listview_fitnessexercise);
		history.getAdapter().getView(0, null, history).findViewById(R.id.container).performClick();
		idle();
		update = (BodyMetricUpdateTrackerFragment) current(a);
		type(update.getView(), R.id.editwaist, "");
		type(update.getView(), R.id.editchest, "40");
		update.getView().findViewById(R.id.update).performClick();
		idle();
		// The cleared waist keeps its stored 78.5 instead of becoming zero.
		assertEquals(78.5, Double.parseDouble(one("select waist from log_bodymetrics_tracker")), 0.01);
		// The typed 40 is taken as inches and stored in centimetres: 40 × 2.54 = 101.6.
		assertEquals(101.6, Double.parseDouble(one("select chest from log_bodymetrics_tracker")), 0.01);
	}

	/**
	 * Scans the direct children of the row's container and returns the value text of the first
	 * child whose title equals name. Children without a title view are skipped, and null means the
	 * metric is not shown in that row.
	 */
	static String paramValue(View row, String name) {
		ViewGroup params = (ViewGroup) row.findViewById(R.id.container);
		for (int i = 0; i < params.getChildCount(); i++) {
			View p = params.getChildAt(i);
			TextView title = (TextView) p.findViewById(R.id.txt_title);
			if (title != null && title.getText().toString().equals(name))
				return ((TextView) p.findViewById(R.id.txt_value)).getText().toString();
		}
		return null;
	}

	/** The history's filter chooses which metrics its rows show; the choice is kept. */
	@Test
	public void filterChoosesTheMetricsTheHistoryShows() throws Exception {
		MainActivity a = startMain();
		BodyMetricTrackerFragment bm = push(a, new BodyMetricTrackerFragment());
		type(bm.getView(), R.id.editchest, "95");
		type(bm.getView(), R.id.editneck, "38");
		bm.getView().findViewById(R.id.save).performClick();
		idle();
		BodyMetricHistoryFragment history = push(a, new BodyMetricHistoryFragment());
		// The handler is called directly with a hand-built item; the third constructor argument is
		// the item id the fragment acts on, here 0.
		history.onOptionsItemSelected(new ActionMenuItem(a, 0, 0, 0, 0, "Filter by Body Part"));
		idle();
		BodyMetricFilterFragment filter = (BodyMetricFilterFragment) current(a);
		filter.onOptionsItemSelected(new ActionMenuItem(a, 0, 0, 0, 0, ""));
		ListView lv = (ListView) filter.getView().findViewById(R.id.sortlist_workouts);
		// The rows are fetched fresh from the adapter, and only the row titled Neck is ticked
		// before Save, with id 2, below.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			if (((TextView) r.findViewById(R.id.cell_gradient_filter_title)).getText().toString().equals("Neck"))
				((CheckBox) r.findViewById(R.id.cell_gradient_filter_check)).setChecked(true);
		}
		filter.onOptionsItemSelected(new ActionMenuItem(a, 0, 2, 0, 0, "Save"));
		idle();

		// Saving the filter returns to the history screen.
		assertTrue(current(a) instanceof BodyMetricHistoryFragment);
		ListView rows = (ListView) current(a).getView().findViewById(R.id.listview_fitnessexercise);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("38 cm", paramValue(row, "Neck"));
		// The log has a chest value, yet the row has none, so after Save the rows show only the
		// chosen metrics.
		assertNull(paramValue(row, "Chest"));
	}

	/** The history's Compare item opens the compare screen; its unit toggle selects the tapped unit and its item opens the filter. */
	@Test
	public void historyOpensTheCompareScreen() throws Exception {
		MainActivity a = startMain();
		BodyMetricHistoryFragment history = push(a, new BodyMetricHistoryFragment());
		// A MenuBuilder is filled from the fragment's own onCreateOptionsMenu, so its items can be
		// read by id without a rendered action bar.
		MenuBuilder menu = new MenuBuilder(a);
		history.onCreateOptionsMenu(menu, a.getSupportMenuInflater());
		assertEquals("Compare", menu.findItem(1).getTitle().toString());
		// Menu id 1, the Compare item found above, is dispatched through the activity to the
		// history fragment.
		shadowOf(a).clickMenuItem(1);
		idle();
		BodyMetricCompareFragment compare = (BodyMetricCompareFragment) current(a);
		View v = compare.getView();
		v.findViewById(R.id.rightbtn).performClick();
		// Tapping the right unit button gives it the selected background and the left one the
		// unselected background; each is checked by the resource its drawable was created from.
		assertEquals(R.drawable.lb_kg_right_select, shadowOf(v.findViewById(R.id.rightbtn).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.lb_kg_left_unselect, shadowOf(v.findViewById(R.id.leftbtn).getBackground()).getCreatedFromResId());
		// On the compare screen, menu item 0 opens the filter.
		shadowOf(a).clickMenuItem(0);
		idle();
		assertTrue(current(a) instanceof BodyMetricFilterFragment);
	}
}
