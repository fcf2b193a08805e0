/*
 * Runs the app's first and second launch in one test, so the second splash sees what the first one
 * left behind. The first splash builds the database and hands off to the welcome screen, whose
 * button starts MainActivity. A second splash then goes straight to MainActivity.
 */
package com.cyvoria.fitnessbuddyandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.StartApp;
import com.cyvoria.fitnessbuddyandroid.data.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartBuildsTheDatabaseAndWelcomesOnce() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// StartApp.waitForNextActivity returns the intent the splash starts next; the checks below
		// read its target and its extras.
		Intent welcome = StartApp.waitForNextActivity(splash);
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		// The default passed is true, so this passes only if the rating extra is present and
		// false.
		assertFalse(welcome.getBooleanExtra("rating", true));
		assertTrue(splash.isFinishing());

		Database DB = new Database(RuntimeEnvironment.getApplication());
		Cursor c = DB.getReadableDatabase().rawQuery("select count(*) from fitness_exercises", null);
		c.moveToFirst();
		// A count above zero shows that the exercise table was filled, not just created.
		assertTrue(c.getInt(0) > 0);
		c.close();
		// The cursor is closed before the database helper is disposed.
		DB.dispose();

		Activity w = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		w.findViewById(R.id.btnLets).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());

		// The second start goes from the splash straight to the main screen.
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The database and the welcome step are already done, so the splash now targets
		// MainActivity directly.
		assertEquals(MainActivity.class.getName(), StartApp.waitForNextActivity(again).getComponent().getClassName());
	}
}
