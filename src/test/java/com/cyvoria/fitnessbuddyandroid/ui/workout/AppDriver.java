package com.cyvoria.fitnessbuddyandroid.ui.workout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ExpandableListView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.DatabaseScript;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app for the job tests: builds the database as the splash does, starts MainActivity, opens drawer entries. */
public class AppDriver {

	public static MainActivity startMain() {
		return startMainController().get();
	}

	public static ActivityController<MainActivity> startMainController() {
		new DatabaseScript(RuntimeEnvironment.getApplication()).generateDBTables();
		ActivityController<MainActivity> a = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return a;
	}

	/** Lets background work (AsyncTasks, the app's network threads) finish and its results post until the condition holds, up to 15 s. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
		return done.call();
	}

	/** Holds a row of a drag-sort list past the long press and drags it by (dx, dy), as a finger does. */
	public static void drag(ListView list, int position, float dx, float dy) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		long held = t + android.view.ViewConfiguration.getLongPressTimeout() + 100;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, held, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, held + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, held + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	/** Taps the drawer row of the given group and child, as a user does. */
	public static void openDrawer(MainActivity a, int group, int child) {
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.left_drawer);
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		lv.performItemClick(lv.getAdapter().getView(flat, null, lv), flat, lv.getAdapter().getItemId(flat));
		idle();
	}

	/** Picks an item of the activity's options menu and lets the screen redraw. */
	public static void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		idle();
	}

	/** The first column of the first row the query finds in the app's database, or null. */
	public static String one(String sql, String... args) {
		Database DB = new Database(RuntimeEnvironment.getApplication());
		Cursor c = DB.getReadableDatabase().rawQuery(sql, args);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		DB.dispose();
		return v;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity the given one asked for, as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return a;
	}
}
