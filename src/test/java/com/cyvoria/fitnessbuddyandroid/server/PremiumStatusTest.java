/*
 * Checks, under Robolectric with the server swapped for the ServerReplacement rule, that a
 * signed-in account without a subscription reads as not subscribed, both from ProgramEngine's
 * asynchronous subscription lookup and from TP_Global.
 */
package com.cyvoria.fitnessbuddyandroid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyvoria.fitnessbuddyandroid.ServerReplacement;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.plan.PremiumPlanJobTest;
import com.cyvoria.fitnessbuddyandroid.ui.workout.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumStatusTest {

	@Rule
	public ServerReplacement server = new ServerReplacement();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Boolean subscription() throws Exception {
		// A one-element array lets the anonymous listener store its answer, because a captured
		// local must be effectively final; null means no answer yet.
		final Boolean[] subscribed = new Boolean[1];
		ProgramEngine.getInstance().getSubscription(new ProgramEngine.subscriptionListerner() {
			public void success(boolean success) {
				subscribed[0] = success;
			}
			public void failure(Exception ex) {
				throw new AssertionError(ex);
			}
		}, activity);
		// The lookup answers through the listener, so the test waits until the slot is filled, and
		// assertTrue fails if waitFor reports that it never was.
		assertTrue(AppDriver.waitFor(() -> subscribed[0] != null));
		return subscribed[0];
	}

	@Test
	public void premiumStatusIsNotActive() throws Exception {
		PremiumPlanJobTest.signIn(activity, "ann@mail.example");
		assertEquals(false, subscription());
		assertEquals(false, TP_Global.getInstance().isSubscribed(activity));
	}
}
