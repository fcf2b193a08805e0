package com.cyvoria.fitnessbuddyandroid.ui.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ServerReplacement;
import com.cyvoria.fitnessbuddyandroid.global.GoogleFitIntegration;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Plan_Subsciption_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.WorkoutPlayer_Activity;
import com.cyvoria.fitnessbuddyandroid.ui.plan.programs.Workout_Detail_Fragment;
import com.cyvoria.fitnessbuddyandroid.ui.workout.AppDriver;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 6 and 7 of the premium plans: today's workout in the guided player, logged to the server, exported to Google Fit. */
@RunWith(RobolectricTestRunner.class)
public class GuidedPlayerJobTest {

	@Rule
	public ServerReplacement server = new ServerReplacement();

	@Before
	public void playerSetUp() throws Exception {
		// every clip the player plays lasts 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// as in a new app process: no Google Fit client left by an earlier test's activity
		Field fit = GoogleFitIntegration.class.getDeclaredField("instance");
		fit.setAccessible(true);
		fit.set(null, null);
	}

	/** The plans screen with today's workout, once it is the screen shown. */
	static View today(MainActivity main) {
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		return shown instanceof Plan_Subsciption_Fragment ? shown.getView() : null;
	}

	/**
	 * Runs the player (its ready and rest countdowns in real seconds) to its end: each set's video is played to its end,
	 * as the media would, and a fit test's result is entered when asked for. Returns the sets played.
	 */
	static int play(WorkoutPlayer_Activity player, int fitTestReps) throws Exception {
		VideoView video = (VideoView) player.findViewById(R.id.videoView);
		ShadowVideoView media = shadowOf(video);
		View rest = player.findViewById(R.id.restView);
		int sets = 0;
		for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end && !player.isFinishing(); ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			if (media.getCurrentVideoState() == ShadowVideoView.START && media.getOnCompletionListener() != null && rest.getVisibility() == View.GONE) {
				video.pause();   // at its end
				media.getOnCompletionListener().onCompletion(null);
				sets++;
			}
			if (player.findViewById(R.id.feedbackView).getVisibility() == View.VISIBLE) {
				((Spinner) player.findViewById(R.id.repsspinner)).setSelection(fitTestReps - 1);
				AppDriver.idle();
				player.findViewById(R.id.continuelayout).performClick();
			}
		}
		assertTrue(player.isFinishing());
		return sets;
	}

	/** Today's workout on the plans screen, its detail, Do Workout: the videos download, then the player. */
	static WorkoutPlayer_Activity playToday(ActivityController<MainActivity> mc, String name) throws Exception {
		MainActivity main = mc.get();
		mc.pause().resume();
		AppDriver.waitFor(() -> today(main) != null && ((TextView) today(main).findViewById(R.id.lblTodayWorkout)).getText().toString().contains("Today")
				&& ((TextView) today(main).findViewById(R.id.lblTodayWorkoutName)).length() > 0);
		assertEquals(name, ((TextView) today(main).findViewById(R.id.lblTodayWorkoutName)).getText().toString());
		today(main).findViewById(R.id.btnPlay).performClick();
		return doWorkout(main);
	}

	static WorkoutPlayer_Activity doWorkout(MainActivity main) throws Exception {
		AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof Workout_Detail_Fragment);
		main.findViewById(R.id.btnDoWorkout).performClick();
		AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return AppDriver.follow(main);
	}

	/** The server's state of the schedule as the app's ProgramEngine reads it: the number of the next workout. */
	static int nextWorkoutNumber(MainActivity main) throws Exception {
		final boolean[] done = new boolean[1];
		ProgramEngine.getInstance().checkState(new ProgramEngine.subscriptionListerner() {
			public void success(boolean success) { done[0] = true; }
			public void failure(Exception ex) { throw new AssertionError(ex); }
		}, main);
		AppDriver.waitFor(() -> done[0]);
		return TP_Global.getInstance().getTPUserSettings(main).getJSONObject("state").getInt("workout_number");
	}

	/** A new account, paid, with Google Fit on, starts the program every day; the program's audio downloads. */
	ActivityController<MainActivity> startProgram(String email, String program) throws Exception {
		ActivityController<MainActivity> mc = AppDriver.startMainController();
		MainActivity main = mc.get();
		PremiumPlanJobTest.signIn(main, email);
		server.setPaid(email);   // behind the subscription check, set by the test alone
		main.getSharedPreferences(main.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE).edit().putBoolean("GoogleFitEnabled", true).commit();
		Activity reco = PremiumPlanJobTest.startProgramEveryDay(main, program);
		Activity assets = AppDriver.follow(reco);
		AppDriver.waitFor(() -> assets.isFinishing());
		return mc;
	}

	@Test
	public void subscriberPlaysTodaysWorkoutThroughTheGuidedPlayer() throws Exception {
		ActivityController<MainActivity> mc = startProgram("lee@mail.example", "Fat Burner");
		MainActivity main = mc.get();
		assertTrue(new File(TP_Global.getInstance().getProgramAudioPath()).list().length > 100);

		WorkoutPlayer_Activity player = playToday(mc, "Burn-\nStart");

		assertEquals(3, play(player, 0));   // Jump Rope 2 sets, Squat (Barbell) 1

		// the app's database holds the workout log and a rep entry per set
		String scheduleId = ProgramEngine.getInstance().getScheduleId(main);
		String log = AppDriver.one("SELECT uuid FROM fitness_workout_logs WHERE workout_uuid = ?", "fb-wk-1_" + scheduleId);
		assertEquals("20: 20: 11:-1|15", AppDriver.one("SELECT group_concat(exercise_id || ':' || fitness_values, ' ') FROM (SELECT * FROM log_fitness_tracker WHERE workout_log_uuid = ? ORDER BY log_fitness_id)", log));

		// the log reached the server: its next workout is the second
		assertEquals(2, nextWorkoutNumber(main));

		// the Google Fit export ran: kept for upload, and the stand-in reports that Play services is missing
		AppDriver.idle();
		assertTrue(main.getSharedPreferences(main.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE).getString("google_fit_log", "").contains("Burn-Start"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Google Play services"));
	}

	/** During a program, a free-play workout is kept as free play; today's workout, the program's first fit test, stores its result for the fit-test progress. */
	@Test
	public void freePlayLeavesTheProgramAsItWasAndTheFitTestShowsInTheProgress() throws Exception {
		ActivityController<MainActivity> mc = startProgram("max@mail.example", "Strength Builder");
		MainActivity main = mc.get();

		// Quick Cardio from the free-play list under today's workout
		mc.pause().resume();
		AppDriver.waitFor(() -> today(main) != null && ((ListView) today(main).findViewById(R.id.list)).getChildCount() > 1);
		ListView list = (ListView) today(main).findViewById(R.id.list);
		for (int i = 1; i < list.getChildCount(); i++)
			if ("Quick Cardio".equals(((TextView) list.getChildAt(i).findViewById(R.id.freeplay_workout_name)).getText().toString()))
				list.getChildAt(i).performClick();
		assertEquals(2, play(doWorkout(main), 0));
		assertEquals("Freeplay", AppDriver.one("SELECT group_concat(workout_type) FROM fitness_workout WHERE workout_uuid LIKE 'fp-wk-1%'"));
		assertEquals("20:from freeplay playpen 11:from freeplay playpen", AppDriver.one("SELECT group_concat(exercise_id || ':' || notes, ' ') FROM (SELECT * FROM log_fitness_tracker ORDER BY log_fitness_id)"));
		assertEquals(1, nextWorkoutNumber(main));

		// the fit test: 12 push ups entered, shown in the plan settings' fit-test progress; the next workout is tomorrow
		assertEquals(1, play(playToday(mc, "Strength First Fit Test"), 12));
		assertEquals(2, nextWorkoutNumber(main));
		mc.pause().resume();
		// the plans screen asks the server again on resume: the rest-day header once its answer is in
		AppDriver.waitFor(() -> today(main) != null && today(main).findViewById(R.id.lblTodayWorkouttext).isShown()
				&& ((TextView) today(main).findViewById(R.id.lblTodayWorkouttext)).length() > 0);
		TextView next = (TextView) today(main).findViewById(R.id.lblTodayWorkouttext);
		assertTrue(next.isShown());
		assertEquals("Next Workout Tomorrow", next.getText().toString());
		AppDriver.menu(main, 0);
		main.findViewById(R.id.fittestLayout).performClick();
		AppDriver.idle();
		assertEquals("12", ((TextView) main.findViewById(R.id.cell_overall_count)).getText().toString());
	}
}
