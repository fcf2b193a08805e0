/*
 * Robolectric tests of the weight tracker, run with native graphics. Each test starts MainActivity
 * through the Trackers helpers and pushes a tracker fragment. It then drives the fragment's views
 * by clicks and wheel positions and checks both the screen text and the log_weight_tracker rows
 * read back with one(). The first test walks the profile form into the add-entry screen, the
 * second checks the kg-to-lb switch, and the third follows a tagged entry through history, detail,
 * notes, tag edits and deletion. Clicks that open dialogs or screens are followed by idle() before
 * their results are read.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

import static com.cyvoria.fitnessbuddyandroid.ui.wt.Trackers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.UserProfile;
import com.cyvoria.fitnessbuddyandroid.common.UserSettings;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeightTrackerTest {

	/** First use: the profile (birth date, gender, 5'10", target) is asked for, then an entry is logged with it. */
	@Test
	public void firstUseAsksForTheProfileThenLogsAWeight() throws Exception {
		MainActivity a = startMain();
		WTSettingsFragment settings = new WTSettingsFragment();
		settings.setShowMessage(true);
		push(a, settings);
		View v = settings.getView();

		// Tapping the birth-date row opens a DatePickerDialog, read back as the latest dialog.
		v.findViewById(R.id.layout).performClick();
		idle();
		DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May and the field shows 05.17.1980.
		dob.updateDate(1980, 4, 17);
		dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("05.17.1980", ((TextView) v.findViewById(R.id.txtDate)).getText().toString());

		v.findViewById(R.id.btnmale).performClick();
		v.findViewById(R.id.layout2).performClick();
		idle();
		// The height picker is the dialog fragment tagged dialog, not a plain Dialog, so it is
		// found through dialog(a).
		View h = dialog(a).getView();
		((NumberPicker) h.findViewById(R.id.picker_feet)).setValue(5);
		((NumberPicker) h.findViewById(R.id.picker_inches)).setValue(10);
		h.findViewById(R.id.buttonSet).performClick();
		idle();
		// 5 ft 10 in is 70 in, and 70 × 2.54 = 177.8 cm, which is shown rounded as 178 cm and
		// stored unrounded in the log's height column.
		assertEquals("5'10\"/178 cm", ((TextView) v.findViewById(R.id.txtHeight)).getText().toString());

		assertEquals("Target Weight (lbs):", ((TextView) v.findViewById(R.id.txtTargetWeight)).getText().toString());
		((EditText) v.findViewById(R.id.editTargetWeight)).setText("150");
		// Menu item id 1, titled Done, saves the profile and moves on to AddWTEntryFragment.
		settings.onOptionsItemSelected(new ActionMenuItem(a, 0, 1, 0, 0, "Done"));
		idle();
		assertTrue(current(a) instanceof AddWTEntryFragment);
		// Height is kept as feet.inches text, so 5'10" becomes 5.10, and tapping btnmale gave
		// gender 0.
		assertEquals("5.10", UserProfile.getInstance().load(a).getHeight());
		assertEquals(0, UserProfile.getInstance().getGender());

		// the wheels open on the target in pounds; move them to 160.0 lbs and log without tags
		AddWTEntryFragment add = (AddWTEntryFragment) current(a);
		View av = add.getView();
		assertEquals("150.0 lbs", ((TextView) av.findViewById(R.id.text2)).getText().toString());
		((WheelView) av.findViewById(R.id.picker1)).setCurrentItem(160 - 22);
		assertEquals("160.0 lbs", ((TextView) av.findViewById(R.id.text2)).getText().toString());
		// With tags off, saving does not open the tag dialog that the third test answers with
		// pickTag.
		UserSettings.getInstance().load(a).setShowTagsWT(false);
		UserSettings.getInstance().save(a);
		av.findViewById(R.id.btnAddBP).performClick();
		idle();
		assertEquals("Log successfully saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Weight is stored in kilograms: 160 lbs ÷ 2.2046 ≈ 72.57.
		assertEquals(72.57, Double.parseDouble(one("select weight from log_weight_tracker")), 0.01);
		assertEquals(177.8, Double.parseDouble(one("select height from log_weight_tracker")), 0.1);
		// the graph over six months, against the target
		av.findViewById(R.id.btn6M).performClick();
		assertTrue(av.findViewById(R.id.btn6M).isSelected());
		assertFalse(av.findViewById(R.id.btn1M).isSelected());
	}

	/** Switching the wheels from kgs to lbs converts the weight, and the converted weight is logged. */
	@Test
	public void switchingToPoundsConvertsTheWeight() throws Exception {
		MainActivity a = startMain();
		View av = push(a, new AddWTEntryFragment()).getView();
		// leftbtn switches the wheels to kgs, where index 62 is 72 kg, so that wheel starts at 10;
		// picker2 index 5 adds .5.
		av.findViewById(R.id.leftbtn).performClick();
		((WheelView) av.findViewById(R.id.picker1)).setCurrentItem(72 - 10);
		((WheelView) av.findViewById(R.id.picker2)).setCurrentItem(5);
		// rightbtn converts 72.5 kgs to pounds: 72.5 × 2.2046 ≈ 159.8.
		av.findViewById(R.id.rightbtn).performClick();
		assertEquals("159.8 lbs", ((TextView) av.findViewById(R.id.text2)).getText().toString());
		UserSettings.getInstance().load(a).setShowTagsWT(false);
		UserSettings.getInstance().save(a);
		av.findViewById(R.id.btnAddBP).performClick();
		idle();
		// The 0.05 tolerance allows for 159.8 lbs converted back, which gives about 72.48 kg
		// rather than 72.5.
		assertEquals(72.5, Double.parseDouble(one("select weight from log_weight_tracker")), 0.05);
	}

	/** Ticks the tag of that name in the open tag dialog and taps Done. */
	static void pickTag(MainActivity a, String name) {
		View d = dialog(a).getView();
		ListView lv = (ListView) d.findViewById(R.id.listview_tags);
		// Each row is built fresh from the adapter with no recycled view; only exact title matches
		// are ticked, and other rows are left as they are.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.cell_gradient_title)).getText().toString().equals(name))
				((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
		}
		d.findViewById(R.id.btnDone).performClick();
		idle();
	}

	/** A tagged entry shows in the history; its detail edits the notes and the tags, and deletes it. */
	@Test
	public void taggedEntryInHistoryIsEditedAndDeletedInItsDetail() throws Exception {
		MainActivity a = startMain();
		AddWTEntryFragment add = push(a, new AddWTEntryFragment());
		View av = add.getView();
		av.findViewById(R.id.leftbtn).performClick();
		((WheelView) av.findViewById(R.id.picker1)).setCurrentItem(72 - 10);
		((WheelView) av.findViewById(R.id.picker2)).setCurrentItem(5);
		// Tags are left on here, so saving opens the tag dialog that pickTag answers.
		av.findViewById(R.id.btnAddBP).performClick();
		idle();
		pickTag(a, "Morning");
		String uuid = one("select uuid from log_weight_tracker");
		// The selected-tag row links the log uuid to a default tag, which is joined here to read
		// its name.
		assertEquals("Morning", one("select t.tag_name from selected_default_tags s join tags_default t on t.tag_uuid=s.tag_uuid where s.log_uuid=?", uuid));

		av.findViewById(R.id.btnHistory).performClick();
		idle();
		// History is now the current fragment; its list holds the one logged entry.
		ListView history = (ListView) current(a).getView().findViewById(R.id.listview_fitnessexercise);
		assertEquals(1, history.getAdapter().getCount());
		// clickRow also opens the entry's detail, which becomes the current fragment.
		View row = clickRow(history, 0);
		assertEquals("72.5 kgs", ((TextView) row.findViewById(R.id.cell_wt_weight_value)).getText().toString());
		assertEquals("#Morning", ((TextView) row.findViewById(R.id.tagValue)).getText().toString());

		WTDetailFragment detail = (WTDetailFragment) current(a);
		View dv = detail.getView();
		assertEquals("72.5", ((TextView) dv.findViewById(R.id.cell_gradient_exercise_title)).getText().toString());
		ViewGroup chips = (ViewGroup) dv.findViewById(R.id.scroll_tags);
		// Two chips are shown; the second, built from the single 72.5 kg entry, reads Average~73.
		assertEquals(2, chips.getChildCount());
		assertEquals("Average~73", ((TextView) chips.getChildAt(1).findViewById(R.id.bottom_txt1)).getText().toString());

		dv.findViewById(R.id.notes).performClick();
		idle();
		View nv = dialog(a).getView();
		((EditText) nv.findViewById(R.id.addr_edittext)).setText("after the run");
		nv.findViewById(R.id.buttonSet).performClick();
		idle();
		// The notes dialog's Set stores the text in the entry's notes column.
		assertEquals("after the run", one("select notes from log_weight_tracker"));

		// the tag dialog opens with Morning ticked; Evening replaces it
		dv.findViewById(R.id.btn_addtag).performClick();
		idle();
		ListView tags = (ListView) dialog(a).getView().findViewById(R.id.listview_tags);
		// Morning is unticked first, so Evening replaces it instead of joining it.
		for (int i = 0; i < tags.getAdapter().getCount(); i++) {
			View r = tags.getAdapter().getView(i, null, tags);
			if (((TextView) r.findViewById(R.id.cell_gradient_title)).getText().toString().equals("Morning"))
				((CheckBox) r.findViewById(R.id.checkbox)).setChecked(false);
		}
		pickTag(a, "Evening");
		// Only tag rows with deleted_on 0 count, so the Morning row may remain but marked deleted.
		assertEquals("Evening", one("select group_concat(t.tag_name) from selected_default_tags s join tags_default t on t.tag_uuid=s.tag_uuid where s.log_uuid=? and s.deleted_on=0", uuid));
		// the dialog lists the entry's tag first
		dv.findViewById(R.id.btn_addtag).performClick();
		idle();
		tags = (ListView) dialog(a).getView().findViewById(R.id.listview_tags);
		// The entry's own tag is listed first, ahead of the other default tags.
		assertEquals("Evening", ((TextView) tags.getAdapter().getView(0, null, tags).findViewById(R.id.cell_gradient_title)).getText().toString());
		// Done with no change closes the dialog before the delete.
		dialog(a).getView().findViewById(R.id.btnDone).performClick();
		idle();

		// Menu item id 0 asks for confirmation before the entry is deleted.
		detail.onOptionsItemSelected(new ActionMenuItem(a, 0, 0, 0, 0, ""));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Deleting sets deleted_on rather than removing the row, and the history list then leaves
		// out the marked row.
		assertNotEquals("0", one("select deleted_on from log_weight_tracker"));
		assertTrue(current(a) instanceof WTHistoryFragment);
		history = (ListView) current(a).getView().findViewById(R.id.listview_fitnessexercise);
		assertEquals(0, history.getAdapter().getCount());
	}
}
