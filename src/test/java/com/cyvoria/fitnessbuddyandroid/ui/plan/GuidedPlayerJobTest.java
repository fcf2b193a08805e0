package com.cyvoria.fitnessbuddyandroid.ui.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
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

	@Test
	public void subscriberPlaysTodaysWorkoutThroughTheGuidedPlayer() throws Exception {
		ActivityController<MainActivity> mc = AppDriver.startMainController();
		MainActivity main = mc.get();
		PremiumPlanJobTest.signIn(main, "lee@mail.example");
		server.setPaid("lee@mail.example");   // behind the subscription check, set by the test alone
		main.getSharedPreferences(main.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE).edit().putBoolean("GoogleFitEnabled", true).commit();

		// Fat Burner, every day
		Activity reco = PremiumPlanJobTest.startFatBurnerEveryDay(main);
		Activity assets = AppDriver.follow(reco);   // the program's audio download
		AppDriver.waitFor(() -> assets.isFinishing());
		assertTrue(new File(TP_Global.getInstance().getProgramAudioPath()).list().length > 100);

		// today's workout, its detail, Do Workout: the videos download, then the player
		mc.pause().resume();
		AppDriver.waitFor(() -> today(main) != null && ((TextView) today(main).findViewById(R.id.lblTodayWorkout)).getText().toString().contains("Today")
				&& ((TextView) today(main).findViewById(R.id.lblTodayWorkoutName)).length() > 0);
		assertEquals("Burn-\nStart", ((TextView) today(main).findViewById(R.id.lblTodayWorkoutName)).getText().toString());
		today(main).findViewById(R.id.btnPlay).performClick();
		AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof Workout_Detail_Fragment);
		main.findViewById(R.id.btnDoWorkout).performClick();
		AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		WorkoutPlayer_Activity player = AppDriver.follow(main);

		// the player runs (its ready and rest countdowns in real seconds): each set's video is played to its end, as the media would (Jumping Jack 2 sets, Squat 1)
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
		}
		assertTrue(player.isFinishing());
		assertEquals(3, sets);

		// the app's database holds the workout log and a rep entry per set
		String scheduleId = ProgramEngine.getInstance().getScheduleId(main);
		String log = AppDriver.one("SELECT uuid FROM fitness_workout_logs WHERE workout_uuid = ?", "fb-wk-1_" + scheduleId);
		assertEquals("20: 20: 11:-1|15", AppDriver.one("SELECT group_concat(exercise_id || ':' || fitness_values, ' ') FROM (SELECT * FROM log_fitness_tracker WHERE workout_log_uuid = ? ORDER BY log_fitness_id)", log));

		// the log reached the server: its next workout is the second
		final boolean[] done = new boolean[1];
		ProgramEngine.getInstance().checkState(new ProgramEngine.subscriptionListerner() {
			public void success(boolean success) { done[0] = true; }
			public void failure(Exception ex) { throw new AssertionError(ex); }
		}, main);
		AppDriver.waitFor(() -> done[0]);
		assertEquals(2, TP_Global.getInstance().getTPUserSettings(main).getJSONObject("state").getInt("workout_number"));

		// the Google Fit export ran: kept for upload, and the stand-in reports that Play services is missing
		AppDriver.idle();
		assertTrue(main.getSharedPreferences(main.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE).getString("google_fit_log", "").contains("Burn-Start"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Google Play services"));
	}
}
