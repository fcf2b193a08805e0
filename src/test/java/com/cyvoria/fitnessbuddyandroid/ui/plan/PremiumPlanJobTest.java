/*
 * Robolectric tests that drive MainActivity against the ServerReplacement rule through the premium
 * plans. They cover three users: one signed in but unpaid, who gets the overview, the server's
 * offer page and the premium feature page; one paid, who browses, sorts and opens free-play
 * workouts and downloads the program media; and one paid, who starts, reconfigures and cancels a
 * program. Each test signs in first and only then marks the account paid on the server. Every step
 * that waits on the app or the server polls with AppDriver.waitFor. The static helpers signIn,
 * startProgramEveryDay and activeSchedule are also called from GuidedPlayerJobTest.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ServerReplacement;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Plan_FreePlan_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Plan_Overview_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Plan_Subsciption_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Workout_Detail_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.workout.AppDriver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics decodes bitmaps from their real bytes, so the row picture's width check further
 * down sees the file's own size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumPlanJobTest {

	/**
	 * Each test gets its own server replacement: its url is the base the offer page is checked
	 * against, and setPaid marks an account as paid.
	 */
	@Rule
	public ServerReplacement server = new ServerReplacement();

	@Test
	public void signedInUserWithoutAnActivePremiumSeesTheOverviewAndTheOffer() throws Exception {
		// This user is signed in but never marked paid, so the app should stay in free-play mode
		// and show the overview.
		MainActivity main = AppDriver.startMain();
		signIn(main, "sam@mail.example");
		AppDriver.openDrawer(main, 3, 0);
		AppDriver.waitFor(() -> main.findViewById(R.id.viewpager) != null && ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof Plan_Overview_Fragment);
		assertTrue(TP_Global.getInstance().isFreePlayMode(main));
		assertFalse(TP_Global.getInstance().isSubscribed(main));
		assertEquals("Premium Plans", main.getSupportActionBar().getTitle());
		// the purchase offer stays a page of the server's
		WebView page = (WebView) main.findViewById(R.id.webView);
		// Splitting at "?" drops any query string, so "…/purchase-large.html?a=1" is compared as
		// "…/purchase-large.html".
		assertEquals(server.url + "/programs/program-purchase/purchase-large.html", shadowOf(page).getLastLoadedUrl().split("\\?")[0]);

		// a program's Start Program leads to the premium feature page, and no schedule is made
		AppDriver.waitFor(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getChildCount() > 1);
		// the second program's banner opens the recommendations at that program
		((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.mainImg).performClick();
		// The screen that the banner click started, as AppDriver.follow hands it back.
		Activity second = AppDriver.follow(main);
		AppDriver.waitFor(() -> ((ViewPager) second.findViewById(R.id.viewpager)).getAdapter() != null);
		// Page index 1 shows that the recommendations opened at the second banner's program, not
		// the first.
		assertEquals(1, ((ViewPager) second.findViewById(R.id.viewpager)).getCurrentItem());
		// This screen is closed before the first banner is tapped, so the next follow returns the
		// screen from that tap.
		second.finish();
		((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.mainImg).performClick();
		Activity reco = AppDriver.follow(main);
		AppDriver.waitFor(() -> ((ViewPager) reco.findViewById(R.id.viewpager)).getAdapter() != null);
		assertEquals("Fat Burner", ((TextView) ((ViewPager) reco.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.lblProgramName)).getText().toString());
		((ViewPager) reco.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.btnStartProgram).performClick();
		// For an unpaid user, Start Program opens the premium feature page instead of the program
		// setup.
		Activity premium = AppDriver.follow(reco);
		// The feature page lists five rows.
		assertEquals(5, ((ListView) premium.findViewById(R.id.listview)).getAdapter().getCount());
		premium.findViewById(R.id.close).performClick();
		assertTrue(premium.isFinishing());
		// Null means the server answered with the no-active-schedule error, so the tapped Start
		// Program made no schedule.
		assertEquals(null, activeSchedule(main));
	}

	/** Signs up on the server through the app's API client, as the new-account screen does, and keeps the token. */
	public static void signIn(Activity main, String email) throws Exception {
		// These are the same parameters the new-account screen sends: with createAccount set, the
		// token call both creates the account and returns its token.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("email", email);
		param.put("password", "secret");
		param.put("full_name", "Pat");
		param.put("grant_type", "password");
		param.put("createAccount", "true");
		// A one-slot array lets the anonymous callback hand its reply back to this method, which
		// then polls for it.
		final AZHCIApiResponse[] reply = new AZHCIApiResponse[1];
		AZHCIApi.asyncJsonCall("token", "POST", param, new AZHCIApi.IProtocolAZHCIApi() {
			public void onSuccess(AZHCIApiResponse resp) { reply[0] = resp; }
			public void onError(Exception error) { throw new AssertionError(error); }
		}, main);
		AppDriver.waitFor(() -> reply[0] != null);
		// The token is stored through AZUser, so the app's later API calls are made as this
		// account.
		AZUser.setToken(reply[0].json.getString("access_token"), main);
	}

	/**
	 * Joins the shown names with "|", for example three rows give "Quick Cardio|Core Blast|Total
	 * Body". Only the rows the ListView has laid out are read, because getChildCount counts child
	 * views, not adapter items.
	 */
	static String names(ListView list) {
		String all = "";
		for (int i = 0; i < list.getChildCount(); i++)
			all += (i > 0 ? "|" : "") + ((TextView) list.getChildAt(i).findViewById(R.id.freeplay_workout_name)).getText();
		return all;
	}

	@Test
	public void subscriberWithoutAProgramBrowsesAndOpensFreePlayWorkouts() throws Exception {
		ActivityController<MainActivity> mc = AppDriver.startMainController();
		MainActivity main = mc.get();
		signIn(main, "pat@mail.example");
		// The account has to exist before the server can mark it paid, so this follows signIn.
		server.setPaid("pat@mail.example");   // behind the subscription check, set by the test alone
		AppDriver.openDrawer(main, 3, 0);
		final ListView list = (ListView) main.findViewById(R.id.list);
		// Waits until the free-plan fragment has replaced the content and its list has an adapter;
		// before that, names() would read no rows.
		AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof Plan_FreePlan_Fragment
				&& list.getAdapter() != null);
		assertTrue(TP_Global.getInstance().isSubscribed(main));
		assertEquals("Quick Cardio|Core Blast|Total Body", names(list));
		// each row's picture is the server's file, program-backgrounds/fp-wk-1.jpg (96x54) for the first
		AppDriver.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.freeplay_workout_image)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.freeplay_workout_image)).getDrawable()).getBitmap() != null);
		// The first row's picture is 96 pixels wide, which matches the server's 96x54 file.
		assertEquals(96, ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.freeplay_workout_image)).getDrawable()).getBitmap().getWidth());
		// The third sort button gives an order with Core Blast first; idle lets the list rebuild
		// before its rows are read.
		main.findViewById(R.id.radioGroupButton3).performClick();
		AppDriver.idle();
		assertEquals("Core Blast|Quick Cardio|Total Body", names(list));
		// The first sort button brings back the server's original order, so row 1 below is Core
		// Blast again.
		main.findViewById(R.id.radioGroupButton1).performClick();
		AppDriver.idle();
		assertEquals("Quick Cardio|Core Blast|Total Body", names(list));

		// a workout's detail, from its JSON on the server
		list.getChildAt(1).performClick();
		// Row 1's tap replaces the content with the workout detail, built from that workout's JSON
		// on the server.
		AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof Workout_Detail_Fragment);
		assertEquals("2 Ex.", ((TextView) main.findViewById(R.id.cell_exercise_count)).getText().toString());

		// Do Workout first fetches the program media: the asset zip, unpacked into the audio folder
		main.findViewById(R.id.btnDoWorkout).performClick();
		AppDriver.idle();
		// The download screen started by Do Workout finishes by itself once the zip is fetched and
		// unpacked.
		Activity download = AppDriver.follow(main);
		AppDriver.waitFor(() -> download.isFinishing());
		assertTrue(new File(TP_Global.getInstance().getProgramAudioPath(), "male-go.mp4").length() > 0);
	}

	@Test
	public void subscriberStartsConfiguresAndCancelsAProgram() throws Exception {
		ActivityController<MainActivity> mc = AppDriver.startMainController();
		MainActivity main = mc.get();
		signIn(main, "kim@mail.example");
		server.setPaid("kim@mail.example");   // behind the subscription check, set by the test alone
		startProgramEveryDay(main, "Fat Burner");
		JSONObject schedule = activeSchedule(main);
		// Picking the first goal and beginner during setup shows up on the server as "weight loss"
		// and "beginner".
		assertEquals("weight loss", schedule.getString("goal"));
		assertEquals("beginner", schedule.getString("experience"));
		assertEquals(7, schedule.getJSONArray("workout_days").length());

		// back on the plans, today's workout of the program
		mc.pause().resume();
		AppDriver.waitFor(() -> main.findViewById(R.id.lblTodayWorkoutName) != null && ((TextView) main.findViewById(R.id.lblTodayWorkoutName)).getText().length() > 0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof Plan_Subsciption_Fragment);
		assertTrue(((TextView) main.findViewById(R.id.lblTodayWorkoutName)).getText().toString().startsWith("Burn"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.lblTodayWorkoutCalorie).getVisibility());

		// plan settings: another experience and no Sundays are put to the schedule
		AppDriver.menu(main, 0);
		// Picking advanced and unticking Sunday, which is ticked after the setup, changes the
		// schedule only once the screen is left with back.
		main.findViewById(R.id.layoutexp).performClick();
		main.findViewById(R.id.advanced).performClick();
		main.findViewById(R.id.checkSun).performClick();
		main.onBackPressed();
		AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof Plan_Subsciption_Fragment);
		schedule = activeSchedule(main);
		assertEquals("advanced", schedule.getString("experience"));
		// Seven days minus Sunday leaves six.
		assertEquals(6, schedule.getJSONArray("workout_days").length());

		// the settings screen resumed twice: unticking Monday still takes it off the schedule
		AppDriver.menu(main, 0);
		// Resuming the settings screen a second time must not cut its checkboxes off from saving.
		mc.pause().resume();
		main.findViewById(R.id.checkMon).performClick();
		main.onBackPressed();
		AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof Plan_Subsciption_Fragment);
		// Six days minus Monday leaves five.
		assertEquals(5, activeSchedule(main).getJSONArray("workout_days").length());

		// cancel the program: the free-play list is back and the server holds no active schedule
		AppDriver.menu(main, 0);
		main.findViewById(R.id.cancelProgramLayout).performClick();
		// Cancelling asks for confirmation first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof Plan_FreePlan_Fragment);
		assertEquals(null, activeSchedule(main));
	}

	/** From the drawer: the plans' first card, the program's page, Start Program, the first goal, beginner, every day, Next; returns the finished recommendation page. */
	static Activity startProgramEveryDay(MainActivity main, String name) throws Exception {
		// Drawer entry 3, 0 opens the plans, whose pager must have laid out at least one card
		// before it can be tapped.
		AppDriver.openDrawer(main, 3, 0);
		AppDriver.waitFor(() -> main.findViewById(R.id.viewpager) != null && ((ViewPager) main.findViewById(R.id.viewpager)).getChildCount() > 0);
		((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.mainImg).performClick();
		Activity reco = AppDriver.follow(main);
		ViewPager programs = (ViewPager) reco.findViewById(R.id.viewpager);
		AppDriver.waitFor(() -> programs.getAdapter() != null && programs.getChildCount() > 1);
		// Only pages the pager has laid out are searched, so the named program must be among them;
		// a match's Start Program opens the setup on this same screen.
		for (int i = 0; i < programs.getChildCount(); i++)
			if (name.equals(((TextView) programs.getChildAt(i).findViewById(R.id.lblProgramName)).getText().toString()))
				programs.getChildAt(i).findViewById(R.id.btnStartProgram).performClick();
		AppDriver.idle();
		reco.findViewById(R.id.layoutgoal).performClick();
		reco.findViewById(R.id.first).performClick();
		reco.findViewById(R.id.layoutexp).performClick();
		reco.findViewById(R.id.beginner).performClick();
		// Each click toggles a day, so these seven clicks give all seven days only when all start
		// unticked, as the seven-day check in the configure test shows.
		for (int id : new int[] { R.id.checkSun, R.id.checkMon, R.id.checkTue, R.id.checkWed, R.id.checkThu, R.id.checkFri, R.id.checkSat })
			reco.findViewById(id).performClick();
		reco.findViewById(R.id.nextbtn).performClick();
		// Next sends the setup and closes the page; the finished page is returned so a caller can
		// follow what it started.
		AppDriver.waitFor(() -> reco.isFinishing());
		return reco;
	}

	/** The user's active schedule as the app's ProgramEngine fetches it, or null when there is none. */
	static JSONObject activeSchedule(MainActivity main) throws Exception {
		// One slot holds either the schedule or the error, whichever the callback delivers first,
		// and the wait polls until the slot is filled.
		final Object[] got = new Object[1];
		ProgramEngine.getInstance().getSchedule(new ProgramEngine.scheduleListener() {
			public void success(JSONObject dic) { got[0] = dic; }
			public void failure(Exception ex) { got[0] = ex; }
		}, main);
		AppDriver.waitFor(() -> got[0] != null);
		// Only the no-active-schedule error counts as "no schedule"; any other error message fails
		// this assertion instead.
		if (got[0] instanceof Exception) {
			assertEquals(ProgramEngine.EXCEPTION_NO_ACTIVE_SCHEDULE, ((Exception) got[0]).getMessage());
			return null;
		}
		return (JSONObject) got[0];
	}
}
