package com.cyvoria.fitnessbuddyandroid.ui.wt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.DatabaseScript;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the tracker, settings and sync job tests: the app's start, its drawer, pushed screens, dialogs and the database. */
public class Trackers {

	/** Builds the database as the splash does and starts the main screen. */
	public static MainActivity startMain() {
		new DatabaseScript(RuntimeEnvironment.getApplication()).generateDBTables();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return a;
	}

	/** Taps the drawer row of the given group and child, as a user does. */
	public static void openDrawer(MainActivity a, int group, int child) {
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.left_drawer);
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		lv.performItemClick(lv.getAdapter().getView(flat, null, lv), flat, lv.getAdapter().getItemId(flat));
		idle();
	}

	/** Opens More > Settings from the drawer and gives its list. */
	public static ExpandableListView settings(MainActivity a) {
		openDrawer(a, 5, 0);
		return (ExpandableListView) current(a).getView().findViewById(R.id.listview_fitnessmore);
	}

	/** Taps a row of the Settings list, as a user does. */
	public static View tapRow(ExpandableListView menu, int group, int child) {
		View row = menu.getExpandableListAdapter().getChildView(group, child, false, null, menu);
		int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		menu.performItemClick(row, flat, menu.getExpandableListAdapter().getChildId(group, child));
		idle();
		return row;
	}

	/** Starts a screen behind the Pro check, as MainActivity would push it. */
	public static <F extends Fragment> F push(BaseFragmentActivity a, F frag) {
		a.Push(frag);
		idle();
		return frag;
	}

	public static Fragment current(BaseFragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	/** The dialog fragment shown through BaseFragmentActivity.showDialog. */
	public static DialogFragment dialog(BaseFragmentActivity a) {
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** Lets the app's network threads answer and their posts run, until the condition holds (up to 15 s). */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			idle();
			if (done.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the list out and clicks its row, as a tap does. */
	public static View clickRow(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
		idle();
		return row;
	}

	public static String query(String sql, String... args) {
		Database DB = new Database(RuntimeEnvironment.getApplication());
		Cursor c = DB.getReadableDatabase().rawQuery(sql, args);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		DB.dispose();
		return v;
	}

	/** Views that left with an animation stay drawn until a real frame ends it; the host has no frames. */
	static void clearLeaving(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			g.clearDisappearingChildren();
			for (int i = 0; i < g.getChildCount(); i++)
				clearLeaving(g.getChildAt(i));
		}
	}

	public static void screenshot(Activity a, String file) throws Exception {
		// lets the fragment transitions end, so only the current screen is drawn
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View decor = a.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		clearLeaving(decor);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
