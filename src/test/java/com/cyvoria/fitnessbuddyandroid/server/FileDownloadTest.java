package com.cyvoria.fitnessbuddyandroid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvoria.fitnessbuddyandroid.ServerReplacement;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgramWorkout;
import com.cyvoria.fitnessbuddyandroid.ui.common.LazyImageLoadAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileDownloadTest {

	/** A free-play row downloads its workout's picture, program-backgrounds/fp-wk-1.jpg (96x54), from the server. */
	@Test
	public void workoutPictureIsTheServersFile() throws Exception {
		ServerReplacement server = ServerReplacement.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DataProgramWorkout work = new DataProgramWorkout();
		work.uuid = "fp-wk-1";
		work.workout_name = "Quick Cardio";
		work.workout_duration = 10;
		work.calories = "90";
		ArrayList<DataProgramWorkout> list = new ArrayList<DataProgramWorkout>();
		list.add(work);
		new LazyImageLoadAdapter(activity, list, "sub").getView(0, null, null);
		for (int i = 0; i < 200 && work.img == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop();
		assertNotNull(work.img);
		assertEquals(96, work.img.getWidth());
		assertEquals(54, work.img.getHeight());
	}
}
