package com.cyvoria.fitnessbuddyandroid.ui.wt;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.workout.AppDriver;

/** Drives the tracker, settings and sync job tests: the app's start, its drawer, pushed screens, dialogs and the database. */
public class Trackers extends AppDriver {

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

	/** Lays the list out and clicks its row, as a tap does. */
	public static View clickRow(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
		idle();
		return row;
	}
}
