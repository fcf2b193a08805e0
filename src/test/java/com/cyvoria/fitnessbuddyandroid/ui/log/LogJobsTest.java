/*
 * Tests the log screen opened on Bench Press from the library: adding, editing and deleting sets,
 * moving between days, the unit setting and history, reloading a last set of 1000, and the rest
 * timer. The helpers read the entry fields and their labels by tag inside the params table, read
 * the list rows by their title text, and read stored fitness_values straight from
 * log_fitness_tracker. As the 2.2046 conversions in the assertions show, weights are stored in
 * kilograms and shown in pounds by default.
 */
package com.cyvoria.fitnessbuddyandroid.ui.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.ui.overview.AppJobTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class LogJobsTest extends AppJobTest {

	/**
	 * This field is set by openBenchPressLog, and every helper below reads from it, so a test must
	 * open the log first.
	 */
	FitnessLogActivity log;

	void openBenchPressLog() throws Exception {
		log = openLogFromLibrary("Bench Press", 0);
	}

	EditText field(int i) {
		// Field i carries tag 1000 + i and its label carries tag 2000 + i, so index 0 is weight
		// and index 1 is reps.
		return (EditText) log.findViewById(R.id.table_params).findViewWithTag(1000 + i);
	}

	String label(int i) {
		return ((TextView) log.findViewById(R.id.table_params).findViewWithTag(2000 + i)).getText().toString();
	}

	List<String> rows() {
		ListView l = (ListView) log.findViewById(R.id.listview_exercise);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.cell_gradient_exercise_title)).getText().toString());
		return out;
	}

	/**
	 * Returns the first matching row's pipe-separated values, or null when no row matches; where
	 * is appended to the SQL as written.
	 */
	static String values(String where) {
		Database DB = new Database(RuntimeEnvironment.getApplication());
		Cursor c = DB.getReadableDatabase().rawQuery("select fitness_values from log_fitness_tracker where " + where, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		DB.dispose();
		return v;
	}

	@Test
	public void logsEditsAndDeletesSetsOnTheChosenDay() throws Exception {
		openBenchPressLog();
		assertEquals("Weight (lbs)", label(0));
		assertEquals("Reps", label(1));
		field(0).setText("100");
		field(1).setText("8");
		log.findViewById(R.id.btn_addlog).performClick();
		idle();
		assertEquals(1, rows().size());
		// 100 lbs typed in is stored as 100 / 2.2046, which is about 45.36 kg.
		assertEquals(100f / 2.2046f, Float.parseFloat(values("deleted_on=0").split("\\|")[0]), 0.1f);
		assertEquals("8", values("deleted_on=0").split("\\|")[1]);

		// Days change without idle() and the list follows at once: yesterday has no sets, and
		// today has one again.
		log.findViewById(R.id.left_button).performClick(); // previous day
		assertEquals("Yesterday", ((TextView) log.findViewById(R.id.txt_date)).getText().toString());
		assertEquals(0, rows().size());
		log.findViewById(R.id.right_button).performClick(); // back to today
		assertEquals("Today", ((TextView) log.findViewById(R.id.txt_date)).getText().toString());
		assertEquals(1, rows().size());

		// In edit mode a tap on a set loads it into the fields, and Add saves over that set, so
		// the row count stays at 1.
		shadowOf(log).clickMenuItem(14); // Edit
		ListView sets = (ListView) log.findViewById(R.id.listview_exercise);
		sets.performItemClick(null, 0, 0);
		assertEquals("100", field(0).getText().toString());
		field(1).setText("10");
		log.findViewById(R.id.btn_addlog).performClick();
		idle();
		assertEquals("10", values("deleted_on=0").split("\\|")[1]);
		assertEquals(1, rows().size());

		// still editing ("Done" shows): each row has its delete button
		View row = sets.getAdapter().getView(0, null, sets);
		assertEquals(View.VISIBLE, row.findViewById(R.id.cell_gradient_exercise_delete).getVisibility());
		row.findViewById(R.id.cell_gradient_exercise_delete).performClick();
		idle();
		assertEquals(0, rows().size());
		assertNull(values("deleted_on=0"));

		// a weight left empty is kept as the screen's "no value" marker and shows as "-"
		shadowOf(log).clickMenuItem(14); // Done
		field(0).setText("");
		field(1).setText("12");
		log.findViewById(R.id.btn_addlog).performClick();
		idle();
		assertEquals("Set 1: - lbs X 12 Reps", rows().get(0).trim());
	}

	@Test
	public void aLastSetOf1000IsLoadedWithoutGroupingAndSavedAgain() throws Exception {
		openBenchPressLog();
		field(0).setText("1000");
		field(1).setText("5");
		log.findViewById(R.id.btn_addlog).performClick();
		idle();
		// Reopening fills the fields with the last set as plain "1000". Saving again gives two
		// rows that match 1000 / 2.2046 ≈ 453.59 kg with 5 reps.
		openBenchPressLog(); // the fields come filled with the last set
		assertEquals("1000", field(0).getText().toString());
		log.findViewById(R.id.btn_addlog).performClick();
		idle();
		assertEquals("2", one("select count(*) from log_fitness_tracker where deleted_on=0 and fitness_values like '453.59%|5'"));
	}

	@Test
	public void unitsSettingConvertsTheFieldsAndHistoryListsPastSets() throws Exception {
		// A set two days back gives the history one date with one set.
		logSet(1, "50|5", new Date(System.currentTimeMillis() - 2 * 24L * 3600 * 1000));
		openBenchPressLog();
		field(0).setText("110.2");
		shadowOf(log).clickMenuItem(12); // tracking units
		idle();
		((RadioButton) log.findViewById(R.id.radiokgs)).setChecked(true);
		// Leaving the units screen with kilograms chosen relabels the weight field and converts
		// the typed value, 110.2 / 2.2046 ≈ 49.99, shown as "50.0".
		log.onBackPressed();
		idle();
		assertEquals("weight(kgs)", label(0));
		assertEquals("50.0", field(0).getText().toString());

		shadowOf(log).clickMenuItem(11); // history
		idle();
		ListView dates = (ListView) log.findViewById(R.id.listview_dates);
		ListView logs = (ListView) log.findViewById(R.id.listview_logs);
		assertEquals(1, dates.getAdapter().getCount());
		assertEquals(1, logs.getAdapter().getCount());
		assertEquals("Set 1: 50.0 kgs X 5 Reps", ((TextView) logs.getAdapter().getView(0, null, logs).findViewById(R.id.cell_gradient_exercise_title)).getText().toString().trim());
	}

	@Test
	public void restTimerCountsDownAndEnds() throws Exception {
		openBenchPressLog();
		shadowOf(log).clickMenuItem(10);
		// A fake menu item titled "15s" is passed straight to onContextItemSelected to start the
		// rest timer.
		RoboMenuItem seconds = new RoboMenuItem(R.id.date_bar);
		seconds.setTitle("15s");
		log.onContextItemSelected(seconds);
		// After 5 of 15 seconds, either 9 or 10 remain depending on tick timing. Another 11
		// seconds pass the end, which clears the timer and vibrates for 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(log.timer != null);
		assertTrue(log.timerSeconds <= 10 && log.timerSeconds >= 9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(log.timer);
		assertEquals(1000, shadowOf((Vibrator) log.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
