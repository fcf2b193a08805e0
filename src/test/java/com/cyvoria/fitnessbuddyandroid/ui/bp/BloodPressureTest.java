/*
 * Exercises the blood-pressure tracker through MainActivity under Robolectric. The log helper sets
 * the three wheels, taps Add and ticks a named tag in the dialog that follows. One test logs two
 * tagged readings and checks the database, the history list and the per-tag averages on the detail
 * screen. The other checks that the settings screen refuses an inverted systolic range on back and
 * stores valid target ranges.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bp;

import static com.cyvoria.fitnessbuddyandroid.ui.wt.Trackers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.UserSettings;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BloodPressureTest {

	/** Sets the three wheels and taps Add, then ticks the tag in the tag dialog. */
	static void log(MainActivity a, BPAddLogFragment add, int sys, int dia, int hr, String tag) {
		// A wheel's index is the value minus that wheel's offset (50 systolic, 35 diastolic, 30
		// heart rate), so 120/80/72 selects items 70, 45 and 42.
		View v = add.getView();
		((WheelView) v.findViewById(R.id.picker1)).setCurrentItem(sys - 50);
		((WheelView) v.findViewById(R.id.picker2)).setCurrentItem(dia - 35);
		((WheelView) v.findViewById(R.id.picker3)).setCurrentItem(hr - 30);
		v.findViewById(R.id.btnAddBP).performClick();
		// Add brings up the tag dialog; idling lets it appear before dialog(a) reads it.
		idle();
		View d = dialog(a).getView();
		ListView lv = (ListView) d.findViewById(R.id.listview_tags);
		// Rows are matched on their title text; if none matches, nothing is ticked and Done is
		// still tapped.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.cell_gradient_title)).getText().toString().equals(tag))
				((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
		}
		d.findViewById(R.id.btnDone).performClick();
		idle();
	}

	/** Two tagged readings; the history lists them and the detail of one shows the averages of each tag. */
	@Test
	public void taggedReadingsInHistoryAndDetailWithTagAverages() throws Exception {
		MainActivity a = startMain();
		BPAddLogFragment add = push(a, new BPAddLogFragment());
		log(a, add, 120, 80, 72, "Resting");
		log(a, add, 140, 90, 90, "Stressed");
		assertEquals("2", one("select count(*) from log_bp_tracker"));
		// The reading with systole 120 is joined through selected_default_tags to the name of its
		// default tag.
		assertEquals("Resting", one("select t.tag_name from log_bp_tracker l join selected_default_tags s on s.log_uuid=l.uuid join tags_default t on t.tag_uuid=s.tag_uuid where l.systole=120"));

		add.getView().findViewById(R.id.btnHistory).performClick();
		idle();
		ListView history = (ListView) current(a).getView().findViewById(R.id.listview_fitnessexercise);
		assertEquals(2, history.getAdapter().getCount());
		// The history's order is not assumed: the Resting row is found by its tag text, and -1
		// stays only if no row mentions it.
		int resting = -1;
		for (int i = 0; i < 2; i++)
			if (((TextView) history.getAdapter().getView(i, null, history).findViewById(R.id.tagValue)).getText().toString().contains("Resting"))
				resting = i;
		View row = clickRow(history, resting);
		assertTrue(((TextView) row.findViewById(R.id.cell_bp_sysdia_value)).getText().toString().startsWith("120/80"));

		BPDetailFragment detail = (BPDetailFragment) current(a);
		ViewGroup chips = (ViewGroup) detail.getView().findViewById(R.id.scroll_tags);
		assertEquals("All", ((TextView) chips.getChildAt(0).findViewById(R.id.txt1)).getText().toString());
		// The All chip averages both readings: (120+140)/2 = 130, (80+90)/2 = 85, (72+90)/2 = 81.
		assertEquals("Average~130/85/81", ((TextView) chips.getChildAt(0).findViewById(R.id.bottom_txt1)).getText().toString());
		assertEquals("Resting", ((TextView) chips.getChildAt(1).findViewById(R.id.txt1)).getText().toString());
		// The Resting chip covers only the first reading, so its average equals that reading.
		assertEquals("Average~120/80/72", ((TextView) chips.getChildAt(1).findViewById(R.id.bottom_txt1)).getText().toString());
	}

	/** The target ranges are kept on leaving the settings; a lower bound above the upper one is refused. */
	@Test
	public void settingsKeepTheTargetRanges() {
		MainActivity a = startMain();
		push(a, new BPAddLogFragment());
		a.getSupportActionBar().getCustomView().findViewById(R.id.btn_setting).performClick();
		idle();
		BPSettingsFragment settings = (BPSettingsFragment) current(a);
		View v = settings.getView();
		((EditText) v.findViewById(R.id.txtSysUpper)).setText("135");
		((EditText) v.findViewById(R.id.txtSysLower)).setText("145");
		// Back runs the range check; a lower bound of 145 above an upper one of 135 brings up the
		// message.
		a.onBackPressed();
		idle();
		assertEquals("Upper systolic range cannot be lesser than lower range.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The same fragment instance is still current, so leaving was refused.
		assertSame(settings, current(a));

		((EditText) v.findViewById(R.id.txtSysLower)).setText("95");
		((EditText) v.findViewById(R.id.txtHRUpper)).setText("100");
		a.onBackPressed();
		idle();
		// With valid ranges, back returns to the add screen, and the values are read back from a
		// fresh UserSettings load.
		assertTrue(current(a) instanceof BPAddLogFragment);
		UserSettings s = UserSettings.getInstance().load(a);
		assertEquals(135, s.getMaxTargetSys());
		assertEquals(95, s.getMinTargetSys());
		assertEquals(100, s.getMaxTargetHR());
	}
}
