package com.cyvoria.fitnessbuddyandroid.ui.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ui.log.FitnessLogActivity;
import com.cyvoria.fitnessbuddyandroid.ui.overview.AppJobTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The rest-timer and sound options live on the log screen's Units page (this version's Settings list has no such rows). */
public class RestTimerOptionsTest extends AppJobTest {

	static void countdown(FitnessLogActivity log) {
		shadowOf(log).clickMenuItem(10); // the timer
		RoboMenuItem seconds = new RoboMenuItem(R.id.date_bar);
		seconds.setTitle("15s");
		log.onContextItemSelected(seconds);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
	}

	/** The 10-second warning counts out the countdown's end; switched off on the Units page it is kept and stays silent. */
	@Test
	public void tenSecondWarningIsSwitchedOffOnTheUnitsPage() throws Exception {
		FitnessLogActivity log = openLogFromLibrary("Bench Press", 0);
		countdown(log);
		int warnings = ShadowToast.shownToastCount();
		assertEquals(10, warnings);

		shadowOf(log).clickMenuItem(12); // tracking units
		idle();
		CheckBox warning = (CheckBox) log.findViewById(R.id.checkBox10Secs);
		assertTrue(warning.isChecked());
		warning.setChecked(false);
		assertFalse(log.getSharedPreferences(log.getString(R.string.PREFS_NAME), 0).getBoolean("setting.workout.10swarning", true));
		log.onBackPressed();
		idle();
		countdown(log);
		assertEquals(warnings, ShadowToast.shownToastCount());
	}
}
