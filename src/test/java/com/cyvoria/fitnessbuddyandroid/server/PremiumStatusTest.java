package com.cyvoria.fitnessbuddyandroid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvoria.fitnessbuddyandroid.ServerReplacement;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;

import java.util.HashMap;
import java.util.Map;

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

	/** Creates the account as NewAccountActivity does and keeps its token, as a logged-in user has. */
	private void signUp(String email) throws Exception {
		final String[] token = new String[1];
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("email", email);
		param.put("password", "secret1");
		param.put("full_name", "Ann Example");
		param.put("grant_type", "password");
		param.put("createAccount", "true");
		AZHCIApi.asyncJsonCall("token", "GET", param, new AZHCIApi.IProtocolAZHCIApi() {
			public void onSuccess(AZHCIApiResponse resp) {
				token[0] = resp.json.optString("access_token");
			}
			public void onError(Exception error) {
				token[0] = "";
			}
		}, activity);
		waitFor(token);
		assertTrue(token[0].length() > 0);
		AZUser.setToken(token[0], activity);
	}

	private Boolean subscription() throws Exception {
		final Boolean[] subscribed = new Boolean[1];
		ProgramEngine.getInstance().getSubscription(new ProgramEngine.subscriptionListerner() {
			public void success(boolean success) {
				subscribed[0] = success;
			}
			public void failure(Exception ex) {
				throw new AssertionError(ex);
			}
		}, activity);
		waitFor(subscribed);
		return subscribed[0];
	}

	private static void waitFor(Object[] answer) throws InterruptedException {
		for (int i = 0; i < 200 && answer[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer from the server", answer[0] != null);
	}

	@Test
	public void premiumStatusIsNotActive() throws Exception {
		signUp("ann@mail.example");
		assertEquals(false, subscription());
		assertEquals(false, TP_Global.getInstance().isSubscribed(activity));
	}
}
