/* Stand-in for the Facebook SDK SessionState, written for this app's callers: a session here never opens. */
package com.facebook;

public enum SessionState {
	CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isClosed() {
		return true;
	}
}
