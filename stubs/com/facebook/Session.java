/* Stand-in for the Facebook SDK Session, written for this app's callers: Facebook sign-in is not rebuilt, so no session is ever open. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** There is never an active session. */
	public static Session getActiveSession() {
		return null;
	}

	/** No session can be opened, so none is returned and the callback is never called. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return null;
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
	}
}
