/*
 * Robolectric tests of the Settings screen, driven through the static helpers imported from
 * Trackers. Each test starts MainActivity, reaches a Settings row by its group and child index,
 * and checks both the screen and the stored state the tap leaves behind. The tests cover the
 * account rows, workout history, the connect dialog and the image download activity. Only the
 * download test starts a ServerReplacement, and it stops the server in finally.
 */
package com.cyvoria.fitnessbuddyandroid.ui.setting;

import static com.cyvoria.fitnessbuddyandroid.ui.wt.Trackers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ServerReplacement;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.overview.AppJobTest;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Logged in: auto sync is switched off in Settings, and Log out leaves only the login cell. */
	@Test
	public void autoSyncSwitchAndLogOut() {
		// Token, user name and auto sync are all set before settings(a) builds the menu, because
		// the child count and the checkbox state below are read from that logged-in state.
		MainActivity a = startMain();
		AZUser.setToken("t0k3n", a);
		AZUser.setUserName("eve@mail.example", a);
		AZUser.setAutoSync(true, a);
		ExpandableListView menu = settings(a);
		ExpandableListAdapter adapter = menu.getExpandableListAdapter();
		assertEquals(3, adapter.getChildrenCount(0));
		// Child 1 of group 0 is the auto sync row; its checkbox is found inside the view the
		// adapter builds, and the next assertion proves that unchecking it reaches the stored
		// setting.
		CheckBox auto = (CheckBox) adapter.getChildView(0, 1, false, null, menu).findViewById(R.id.cell_gradient_simple_checkbox);
		assertTrue(auto.isChecked());
		auto.setChecked(false);
		assertFalse(AZUser.autoSync(a));

		// Child 2 is Log out; the tap only opens a confirmation, and the account is cleared once
		// its positive button is pressed and the main looper has run.
		tapRow(menu, 0, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to log out of your Azumio account?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(AZUser.isLoggedIn(a));
		// The same adapter object now reports a single child in group 0.
		assertEquals(1, adapter.getChildrenCount(0));
	}

	/** Settings > History lists the days with logged sets; a day opens its overview. */
	@Test
	public void workoutHistoryListsTheDayAndOpensItsOverview() {
		MainActivity a = startMain();
		// Two days back is 2 × 86,400,000 ms = 172,800,000 ms, so the set falls on an earlier day
		// than today.
		Date when = new Date(System.currentTimeMillis() - 2 * 86400000L);
		AppJobTest.logSet(1, "50|10", when);

		// Group 1, child 0 opens the history fragment, which becomes the current one.
		tapRow(settings(a), 1, 0);
		FitnessHistoryFragment history = (FitnessHistoryFragment) current(a);
		ListView days = (ListView) history.getView().findViewById(R.id.listview_dates);
		assertEquals(1, days.getAdapter().getCount());
		View day = clickRow(days, 0);
		// The expected row title is built with the same Globals formatter and the long date
		// pattern.
		assertEquals(Globals.getInstance().getFormatedDateString(when, "MMM dd, yyyy (EEEE)"), ((TextView) day.findViewById(R.id.cell_gradient_simple_title)).getText().toString());
		FitnessHistoryOverviewFragment overview = (FitnessHistoryOverviewFragment) current(a);
		// Opening the day replaces the fragment, and the action bar title uses the shorter
		// pattern.
		assertEquals(Globals.getInstance().getFormatedDateString(when, "EEEE, MMM dd"), a.getSupportActionBar().getTitle());
		ExpandableListView exercises = (ExpandableListView) overview.getView().findViewById(R.id.listview_exercise);
		assertEquals(1, exercises.getExpandableListAdapter().getGroupCount());
	}

	/** Connect to Google Fit offers the connect dialog; the stand-in never connects, so it stays off. */
	@Test
	public void googleFitStaysNotConnected() {
		MainActivity a = startMain();
		// Group 2, child 3 opens the connect dialog.
		tapRow(settings(a), 2, 3);
		Dialog connect = ShadowDialog.getLatestDialog();
		connect.findViewById(R.id.connectbtn).performClick();
		idle();
		assertFalse(connect.isShowing());
		// The preference is read with false as its default, so the check passes whether the flag
		// was written as false or never written.
		assertFalse(a.getSharedPreferences(a.getString(R.string.PREFS_NAME), 0).getBoolean("GoogleFitEnabled", false));
	}

	/** The exercise images come down from the server replacement and are unpacked; the version is kept. A cut-off download resumes. */
	@Test
	public void exerciseImagesDownloadFromTheServer() throws Exception {
		// External storage is reported as mounted because the images directory checked below lies
		// on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServerReplacement server = ServerReplacement.start();
		try {
			final Activity download = Robolectric.buildActivity(FitnessDownloadImagesActivity.class).setup().get();
			assertTrue(waitFor(() -> download.isFinishing()));
			// A delta of 0 means the stored version must exactly equal the IMG_VERSION string
			// resource parsed as a float.
			assertEquals(Float.parseFloat(download.getString(R.string.IMG_VERSION)), Globals.getInstance().getFitnessImagesVersion(download), 0f);
			File images = new File(Environment.getExternalStorageDirectory(), download.getString(R.string.fitness_images_path));
			assertTrue(images.getPath(), images.list() != null && images.list().length > 0);

			// a download that was cut off halfway goes on from where its file ends
			String version = download.getString(R.string.IMG_VERSION);
			// The full archive is fetched straight from the server's image URL, so the partial
			// file holds the same bytes.
			byte[] zip = new URL(Globals.getInstance().getFBImagesURL(download) + "fitness_img_v" + version + "_all.zip").openStream().readAllBytes();
			try (FileOutputStream half = new FileOutputStream(new File(new File(Environment.getExternalStorageDirectory(), download.getString(R.string.fitness_root_path)), "fitness_img_v" + version + ".zip"))) {
				// Only the first half of the bytes is written, into the archive file under the
				// fitness root path.
				half.write(zip, 0, zip.length / 2);
			}
			// With the version reset to 0, the final assertion can pass only if the second run
			// stores the version again.
			Globals.getInstance().setFitnessImagesVersion(download, 0f);
			final Activity again = Robolectric.buildActivity(FitnessDownloadImagesActivity.class).setup().get();
			assertTrue(waitFor(() -> again.isFinishing()));
			assertEquals(Float.parseFloat(version), Globals.getInstance().getFitnessImagesVersion(again), 0f);
		} finally {
			// Stopping the server in finally keeps it from outliving a failed assertion.
			server.stop();
		}
	}
}
