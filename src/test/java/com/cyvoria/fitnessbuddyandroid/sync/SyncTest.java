package com.cyvoria.fitnessbuddyandroid.sync;

import static com.cyvoria.fitnessbuddyandroid.ui.wt.Trackers.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ServerReplacement;
import com.cyvoria.fitnessbuddyandroid.common.UserSettings;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.bp.BPAddLogFragment;
import com.cyvoria.fitnessbuddyandroid.ui.setting.AccountTest;
import com.cyvoria.fitnessbuddyandroid.ui.setting.LoginActivity;
import com.cyvoria.fitnessbuddyandroid.ui.wt.AddWTEntryFragment;

import kankan.wheel.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Rule
	public ServerReplacement server = new ServerReplacement();
	String outcome;

	/** Logs a weight in kg on the weight tracker's screen. */
	static void logWeight(MainActivity a, int kg) {
		AddWTEntryFragment add = push(a, new AddWTEntryFragment());
		View v = add.getView();
		v.findViewById(R.id.leftbtn).performClick();
		((WheelView) v.findViewById(R.id.picker1)).setCurrentItem(kg - 10);
		((WheelView) v.findViewById(R.id.picker2)).setCurrentItem(0);
		v.findViewById(R.id.btnAddBP).performClick();
		idle();
	}

	/** Taps More > Settings > Manually Synchronize and waits for SyncManager's "SyncComplete" or "SyncError" broadcast. */
	String sync(MainActivity a) throws Exception {
		outcome = null;
		tapRow(settings(a), 0, 0);
		assertTrue(waitFor(() -> outcome != null));
		return outcome;
	}

	/** Starts the app and listens for SyncManager's outcome broadcasts. */
	MainActivity start() {
		MainActivity a = startMain();
		SyncManager.getInstance().reset();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				outcome = intent.getAction() + ": " + intent.getStringExtra("data");
			}
		};
		IntentFilter filter = new IntentFilter("SyncComplete");
		filter.addAction("SyncError");
		LocalBroadcastManager.getInstance(a.getApplicationContext()).registerReceiver(receiver, filter);
		return a;
	}

	@Test
	public void syncSendsTheEntriesLoggedSinceTheLastOneAndBringsBackWhatTheServerHolds() throws Exception {
		final MainActivity a = start();
		// an account on the server, and the app logged in to it
		AccountTest.account("dee@mail.example", "pw");
		LoginSyncEngine login = new LoginSyncEngine(a);
		final String[] loggedIn = new String[1];
		login.setLoginListener(new IProtocolLogin() {
			public void login_onSuccess(String message, String userId) { loggedIn[0] = userId; }
			public void login_onError(String error) { loggedIn[0] = error; }
			public void login_onClientIdChange(String userId) { loggedIn[0] = userId; }
		});
		login.login("dee@mail.example", "pw");
		assertTrue(waitFor(() -> loggedIn[0] != null));
		assertEquals("1", loggedIn[0]);

		UserSettings.getInstance().load(a).setShowTagsWT(false);
		UserSettings.getInstance().save(a);
		logWeight(a, 70);
		logWeight(a, 71);
		assertEquals("SyncComplete: 2 logs uploaded.", sync(a));

		// only what was logged since the last sync goes up (the records are stamped to the second)
		Thread.sleep(1100);
		logWeight(a, 72);
		assertEquals("SyncComplete: 1 logs uploaded.", sync(a));
		assertEquals("SyncComplete: 0 logs uploaded.", sync(a));

		// a device without the records gets them back from the server
		new ClientSyncEngine(a).ClearClientRecords();
		assertEquals("0", one("select count(*) from log_weight_tracker"));
		assertTrue(sync(a).startsWith("SyncComplete"));
		assertEquals("3", one("select count(*) from log_weight_tracker where deleted_on=0"));
		assertEquals("70.0,71.0,72.0", one("select group_concat(weight) from (select weight from log_weight_tracker order by weight)"));
	}

	/** Logged in from Settings (Auto Sync comes on): a new entry goes up with no tap on Manually Synchronize; switched off, nothing goes. */
	@Test
	public void autoSyncSendsANewEntryWhileOnAndNothingWhileOff() throws Exception {
		AccountTest.account("eve@mail.example", "pw");
		MainActivity a = start();
		UserSettings.getInstance().load(a).setShowTagsWT(false);
		UserSettings.getInstance().save(a);
		final LoginActivity login = AccountTest.openFromSettings(a, R.id.logIn);
		AccountTest.logIn(login, "eve@mail.example", "pw");
		assertTrue(waitFor(() -> login.isFinishing() && outcome != null));   // the login's own sync
		outcome = null;
		Thread.sleep(2000);   // the records are stamped to the second, the last sync time a second on
		logWeight(a, 70);
		assertTrue(waitFor(() -> outcome != null));
		assertEquals("SyncComplete: 1 logs uploaded.", outcome);

		ExpandableListView menu = settings(a);
		((CheckBox) menu.getExpandableListAdapter().getChildView(0, 1, false, null, menu).findViewById(R.id.cell_gradient_simple_checkbox)).setChecked(false);
		outcome = null;
		Thread.sleep(2000);
		logWeight(a, 71);
		assertFalse(SyncManager.getInstance().isSyncing);
		assertNull(outcome);
		assertEquals("SyncComplete: 1 logs uploaded.", sync(a));
	}

	/** Credentials the server no longer accepts: the sync ends with "SyncError" and the sync user is logged out. */
	@Test
	public void rejectedCredentialsEndWithSyncErrorAndLogTheSyncUserOut() throws Exception {
		MainActivity a = start();
		AZUser.setToken("stale", a);
		Globals.getInstance().setSyncUserName("gone@mail.example");
		Globals.getInstance().setSyncPassword("pw");
		String result = sync(a);
		assertTrue(result, result.startsWith("SyncError: Error occurred while downloading logs."));
		assertTrue(result, result.contains("Please enter a valid username and password."));
		assertEquals("", Globals.getInstance().getSyncUserName());
		assertFalse(SyncManager.getInstance().isSyncing);
	}

	/** A blood-pressure reading goes up on Manually Synchronize, and the server gives it back to a cleared device. */
	@Test
	public void manualSyncSendsABloodPressureReading() throws Exception {
		AccountTest.account("fay@mail.example", "pw");
		MainActivity a = start();
		final LoginActivity login = AccountTest.openFromSettings(a, R.id.logIn);
		AccountTest.logIn(login, "fay@mail.example", "pw");
		assertTrue(waitFor(() -> login.isFinishing() && outcome != null));   // the login's own sync
		ExpandableListView menu = settings(a);
		((CheckBox) menu.getExpandableListAdapter().getChildView(0, 1, false, null, menu).findViewById(R.id.cell_gradient_simple_checkbox)).setChecked(false);
		Thread.sleep(2000);   // the records are stamped to the second, the last sync time a second on

		push(a, new BPAddLogFragment()).getView().findViewById(R.id.btnAddBP).performClick();
		idle();
		ListView tags = (ListView) dialog(a).getView().findViewById(R.id.listview_tags);
		clickRow(tags, tags.getAdapter().getCount() - 1);   // "New tag"
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(303)).setText("Gym & Run");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		dialog(a).getView().findViewById(R.id.btnDone).performClick();
		idle();
		String tag = one("select tag_uuid from selected_user_tags where log_uuid=(select uuid from log_bp_tracker)");
		assertEquals("Gym & Run", one("select tag_name from tags_user where tag_uuid=?", tag));
		assertEquals("SyncComplete: 3 logs uploaded.", sync(a));   // the reading, the tag and its link

		new ClientSyncEngine(a).ClearClientRecords();
		assertTrue(sync(a).startsWith("SyncComplete"));
		assertEquals("1", one("select count(*) from log_bp_tracker"));
		assertEquals("Gym & Run", one("select tag_name from tags_user where tag_uuid=?", tag));
		assertEquals(tag, one("select tag_uuid from selected_user_tags where log_uuid=(select uuid from log_bp_tracker)"));
	}
}
