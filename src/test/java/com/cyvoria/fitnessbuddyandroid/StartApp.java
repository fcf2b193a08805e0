/*
 * The README's start: does the host's part and no more. It launches the manifest's MAIN/LAUNCHER
 * activity under Robolectric, follows each activity that it starts until the main screen shows
 * (on the first run's welcome screen it taps "Let's go", as a new user does), and writes a
 * screenshot of that screen to target/start-screen.png. First it starts the server replacement (stubs/server) and
 * points the app at it; it stops it at the end.
 * Run: mvn -B test -Dtest=StartApp
 */
package com.cyvoria.fitnessbuddyandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.WelcomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ServerReplacement server = ServerReplacement.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = null;
		while (next != null && !(activity instanceof MainActivity)) {
			System.out.println("start: " + next.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			activity = Robolectric.buildActivity(cls, next).setup().get();
			if (activity instanceof WelcomeActivity) {
				activity.findViewById(R.id.btnLets).performClick();
			}
			next = activity instanceof MainActivity ? null : waitForNextActivity(activity);
		}
		assertEquals(MainActivity.class, activity.getClass());
		View decor = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen: \"" + ((MainActivity) activity).getSupportActionBar().getTitle() + "\", screenshot in target/start-screen.png");
		server.stop();
	}

	/** Lets background work (the splash builds the database off the main thread) finish and posts run, up to 30 s. */
	public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}
}
