/*
 * Robolectric tests of the account screens against the ServerReplacement rule. They cover making
 * an account, logging in from Settings, a Facebook result reaching a rebuilt login screen, a wrong
 * or empty password, and switching to another account, which wipes the local records after a
 * confirmation. openFromSettings starts the screen behind a button in the logged-out account cell.
 * account makes a server account through the API client. logIn fills in the login form and taps it
 * without waiting, so each test waits on its own for the outcome. Helpers such as startMain,
 * waitFor, idle, settings and one come from the static Trackers import.
 */
package com.cyvoria.fitnessbuddyandroid.ui.setting;

import static com.cyvoria.fitnessbuddyandroid.ui.wt.Trackers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;


import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ServerReplacement;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Rule
	public ServerReplacement server = new ServerReplacement();

	/** Opens More > Settings and taps the button of the logged-out account cell. */
	public static <T extends Activity> T openFromSettings(MainActivity a, int button) throws Exception {
		// The cell is built straight from the adapter as child 0 of group 0, so the test doesn't
		// depend on which rows the list has laid out.
		ExpandableListView menu = settings(a);
		View cell = menu.getExpandableListAdapter().getChildView(0, 0, false, null, menu);
		cell.findViewById(button).performClick();
		// getNextStartedActivity takes the intent off the queue of started activities, so one
		// click is followed at most once.
		Intent next = shadowOf(a).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
		// setup takes the new activity through create, start and resume with the intent it was
		// started with.
		T screen = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return screen;
	}

	/**
	 * Returns the latest dialog's message, or null while no dialog has been shown.
	 */
	static String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** A new account is made on the server and logged in: the user counts as logged in and the sync has its credentials. */
	@Test
	public void newAccountIsCreatedAndLoggedIn() throws Exception {
		MainActivity a = startMain();
		final NewAccountActivity join = openFromSettings(a, R.id.newAccount);
		((EditText) join.findViewById(R.id.name)).setText("Ann Lee");
		((EditText) join.findViewById(R.id.email)).setText("ann@mail.example");
		((EditText) join.findViewById(R.id.reTypeEmail)).setText("ann@mail.example");
		((EditText) join.findViewById(R.id.password)).setText("s3cret");
		join.findViewById(R.id.logIn).performClick();
		// waitFor returns whether the condition came true, so a timeout fails the assertion here
		// instead of passing quietly.
		assertTrue(waitFor(() -> "You have successfully created your account.".equals(alertMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> join.isFinishing()));
		assertTrue(AZUser.isLoggedIn(join));
		assertEquals("ann@mail.example", AZUser.getUserName(join));
		// Making the account also hands its email to the sync settings.
		assertEquals("ann@mail.example", Globals.getInstance().getSyncUserName());
	}

	/** An account the server holds, made as NewAccountActivity makes one. */
	public static void account(String email, String password) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("email", email);
		p.put("password", password);
		p.put("full_name", "Bo");
		p.put("grant_type", "password");
		p.put("createAccount", "true");
		// Only a reply that reports success ends the wait; an error is ignored, so a failed
		// creation shows up as the wait timing out.
		final boolean[] made = new boolean[1];
		AZHCIApi.asyncJsonCall("token", "POST", p, new AZHCIApi.IProtocolAZHCIApi() {
			public void onSuccess(AZHCIApiResponse resp) { made[0] = resp.success; }
			public void onError(Exception error) { }
		}, RuntimeEnvironment.getApplication());
		assertTrue(waitFor(() -> made[0]));
	}

	/**
	 * Returns right after the tap: callers wait for the screen to finish or for an alert.
	 */
	public static void logIn(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.txtemail)).setText(email);
		((EditText) login.findViewById(R.id.txtpassword)).setText(password);
		login.findViewById(R.id.logIn).performClick();
	}

	/** Log in from More > Settings: afterwards the user is logged in and Settings offers sync and log out. */
	@Test
	public void loginFromSettingsMakesTheUserLoggedIn() throws Exception {
		account("bo@mail.example", "pw1");
		MainActivity a = startMain();
		final LoginActivity login = openFromSettings(a, R.id.logIn);
		assertFalse(AZUser.isLoggedIn(login));
		logIn(login, "bo@mail.example", "pw1");
		assertTrue(waitFor(() -> login.isFinishing()));
		assertTrue(AZUser.isLoggedIn(login));
		// A login also stores the password for the sync.
		assertEquals("bo@mail.example", Globals.getInstance().getSyncUserName());
		assertEquals("pw1", Globals.getInstance().getSyncPassword());

		ExpandableListView menu = settings(a);
		// Once logged in, the account group has three rows, and the third is the log-out cell,
		// titled with the email.
		assertEquals(3, menu.getExpandableListAdapter().getChildrenCount(0));
		View logout = menu.getExpandableListAdapter().getChildView(0, 2, true, null, menu);
		assertEquals("bo@mail.example (Log Out)", ((TextView) logout.findViewById(R.id.cell_gradient_simple_title)).getText().toString());
	}

	/** The Facebook sign-in's result comes back to a login screen that a rotation made again. */
	@Test
	public void facebookResultReachesALoginScreenMadeAgain() throws Exception {
		MainActivity a = startMain();
		LoginActivity login = openFromSettings(a, R.id.logIn);
		login.findViewById(R.id.btnFacebook).performClick();
		idle();
		// Rebuilding the login screen from the first screen's intent and recreating it acts like a
		// rotation; the result is delivered to the new instance only.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login.getIntent()).setup().recreate().get();
		again.onActivityResult(64206, Activity.RESULT_CANCELED, null);
		assertFalse(AZUser.isLoggedIn(again));
	}

	/** A wrong password shows the server's error and leaves the user logged out; an empty field is refused before any call. */
	@Test
	public void wrongPasswordShowsTheServersErrorAndEmptyFieldIsRefused() throws Exception {
		account("cy@mail.example", "right");
		MainActivity a = startMain();
		LoginActivity login = openFromSettings(a, R.id.logIn);
		logIn(login, "cy@mail.example", "");
		// An empty password is refused at once with an alert, so no wait is needed.
		assertEquals("Please enter a password.", alertMessage());

		logIn(login, "cy@mail.example", "wrong");
		// String.valueOf turns a missing dialog's null into "null", so the check keeps polling
		// instead of throwing.
		assertTrue(waitFor(() -> String.valueOf(alertMessage()).contains("Please enter a valid username and password.")));
		assertFalse(login.isFinishing());
		assertFalse(AZUser.isLoggedIn(login));
		// A failed login leaves the sync user name empty.
		assertEquals("", Globals.getInstance().getSyncUserName());
	}

	/** Logging in to another account than the one this device synced with asks first; YES replaces the local records. */
	@Test
	public void anotherAccountReplacesTheLocalRecordsWhenConfirmed() throws Exception {
		account("first@mail.example", "a");
		account("second@mail.example", "b");
		MainActivity a = startMain();
		final LoginActivity first = openFromSettings(a, R.id.logIn);
		logIn(first, "first@mail.example", "a");
		assertTrue(waitFor(() -> first.isFinishing()));
		// After logging out, the device still remembers that it synced with the first account.
		AZUser.logout(a);
		Database DB = new Database(a, true);
		// A blood-pressure row written directly shows whether the later wipe really clears the
		// local tables.
		DB.getWritableDatabase().execSQL("insert into log_bp_tracker (uuid, systole, diastole, hr) values ('old', 120, 80, 70)");
		DB.dispose();

		final LoginActivity second = openFromSettings(a, R.id.logIn);
		logIn(second, "second@mail.example", "b");
		// A different account triggers the warning before the login is completed.
		assertTrue(waitFor(() -> String.valueOf(alertMessage()).startsWith("This device has previously been linked with another account.")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("All local records on this device has been deleted successfully.", alertMessage());
		// After YES, the count query returns "0", so the local row is gone.
		assertEquals("0", one("select count(*) from log_bp_tracker"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> second.isFinishing()));
		// The stored user ID is now "2" and the user is logged in, so the second login went
		// through after the wipe.
		assertEquals("2", AZUser.getUserID(a));
		assertTrue(AZUser.isLoggedIn(a));
	}
}
