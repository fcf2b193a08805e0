/*
 * Tests the overview screens of the first drawer section: the timeline list and the month
 * calendar. Sets are logged with logSet before main starts. The tests then read the timeline
 * adapter's paging and groups, tap calendar cells with touch events at a cell's centre, and step
 * back through months with the left button. The calendar's cells come from its private mCells
 * array by reflection, and tapDay assumes the cells are stored in day order.
 */
package com.cyvoria.fitnessbuddyandroid.ui.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.CalendarView;
import com.cyvoria.fitnessbuddyandroid.common.Cell;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseBrowseCategory;
import com.cyvoria.fitnessbuddyandroid.ui.log.FitnessLogActivity;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OverviewJobsTest extends AppJobTest {

	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Both fields are set by openMonthView and read by tapDay and exerciseOfGroup.
	 */
	ExpandableListView list;
	CalendarView cal;

	void openMonthView() throws Exception {
		main = startMain();
		openDrawer(main, 0, 1);
		cal = (CalendarView) main.findViewById(R.id.calendar);
		list = (ExpandableListView) main.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
		assertTrue(waitFor(() -> list.getExpandableListAdapter() != null));
	}

	Cell[] cells() throws Exception {
		Field f = CalendarView.class.getDeclaredField("mCells");
		f.setAccessible(true);
		return (Cell[]) f.get(cal);
	}

	/** Taps the cell of a day (1-based) and waits for the day's list. */
	void tapDay(int day) throws Exception {
		// Cell day - 1 is taken as the given day. The down and up events share one timestamp and
		// land on the cell's exact centre.
		Rect r = cells()[day - 1].getBound();
		long t = SystemClock.uptimeMillis();
		final ExpandableListAdapter before = list.getExpandableListAdapter();
		cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
		cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
		// A new adapter instance signals that the day's list has reloaded, because the helper
		// compares references.
		assertTrue(waitFor(() -> list.getExpandableListAdapter() != before));
	}

	String exerciseOfGroup(int group) {
		// Child 0 of a group is its exercise header, whose title holds the exercise name.
		return ((TextView) list.getExpandableListAdapter().getChildView(group, 0, false, null, list).findViewById(R.id.cell_exercise_title)).getText().toString();
	}

	@Test
	public void timelineShowsFiveGroupsToFreeUserAndOpensTappedSet() throws Exception {
		// d counts down from 11 to 0, so today's set, with 10 reps, is logged last.
		for (int d = 11; d >= 0; d--)
			logSet(1, "60|" + (10 + d), new Date(System.currentTimeMillis() - d * DAY));
		main = startMain();
		openDrawer(main, 0, 0);
		list = (ExpandableListView) main.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
		assertTrue(waitFor(() -> list.getExpandableListAdapter() != null));

		assertEquals(1, list.getHeaderViewsCount());
		assertTrue(list.findViewById(R.id.upgardePro).isShown());
		// The adapter holds ten entries, which is one page, yet a free user sees only five groups
		// below the upgrade header.
		assertEquals(10, ((TimelineAdapter) list.getExpandableListAdapter()).getData().size()); // one page
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		// newest workout first: its exercise header, then its one set, in the default units (lbs)
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		View set = list.getExpandableListAdapter().getChildView(0, 1, true, null, list);
		// 60 kg stored is shown as 60 × 2.2046 ≈ 132.3 lbs.
		assertEquals("Set 1: 132.3 lbs X 10 Reps", ((TextView) set.findViewById(R.id.cell_exercise_param)).getText().toString().trim());

		list.expandGroup(0);
		idle();
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		// The child must be expanded and clicked by its flat position for the tap to reach the set
		// row.
		list.performItemClick(set, flat, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(FitnessLogActivity.class.getName(), open.getComponent().getClassName());
		// The log opens on exercise 1, which is passed as "uuid".
		assertEquals("1", open.getStringExtra("uuid"));
		FitnessLogActivity log = Robolectric.buildActivity(FitnessLogActivity.class, open).setup().get();
		idle();
		assertEquals("Today", ((TextView) log.findViewById(R.id.txt_date)).getText().toString());
		ListView sets = (ListView) log.findViewById(R.id.listview_exercise);
		assertEquals(1, sets.getAdapter().getCount());
		// opened for editing: the set has its delete button
		assertEquals(View.VISIBLE, sets.getAdapter().getView(0, null, sets).findViewById(R.id.cell_gradient_exercise_delete).getVisibility());
	}

	@Test
	public void monthViewMarksDaysListsPickedDayAndAddsOnIt() throws Exception {
		// 00:30 on the 1st of the current month, so this set is marked on day 1 and not on today's
		// cell unless today is the 1st.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.set(Calendar.HOUR_OF_DAY, 0);
		first.set(Calendar.MINUTE, 30);
		logSet(1, "50|8", first.getTime());
		logSet(3, "20", new Date());
		openMonthView();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Exactly day 1 and today are flagged as having data; on the 1st of the month both are the
		// same cell.
		for (Cell c : cells())
			assertEquals(c.toString(), c.getdDate().getDate() == 1 || c.getdDate().getDate() == today, c.isHasData());
		// today is picked first
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Push Up", exerciseOfGroup(0));

		tapDay(1);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Bench Press (Barbell)", exerciseOfGroup(0));

		// "+" opens the category list to log on that day
		shadowOf(main).clickMenuItem(1);
		idle();
		assertTrue(main.getActiveFragment() instanceof FitnessExerciseBrowseCategory);
		assertEquals(1, Globals.getInstance().getNELogDate(main).getDate());
	}

	@Test
	public void monthViewPicksADayOfAMonthInAnotherYear() throws Exception {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, -12);
		day.set(Calendar.DAY_OF_MONTH, 10);
		logSet(7, "12|10", day.getTime());
		openMonthView();
		// Twelve clicks of the left button go back to the same month a year earlier, and each
		// click waits for a new adapter so the next one starts after the reload.
		for (int i = 0; i < 12; i++) {
			final ExpandableListAdapter before = list.getExpandableListAdapter();
			main.findViewById(R.id.left_button).performClick();
			assertTrue(waitFor(() -> list.getExpandableListAdapter() != before));
		}
		tapDay(10);
		// getYear counts from 1900, so 1900 is added before comparing with the Calendar year.
		assertEquals(day.get(Calendar.YEAR), 1900 + Globals.getInstance().getNELogDate(main).getYear());
		assertEquals("Biceps Curl (Dumbbell)", exerciseOfGroup(0));
	}
}
