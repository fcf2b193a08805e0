/* Stand-in for Google Play services Scope, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.common.api;

/** An OAuth scope URI the client asks for. */
public final class Scope {
	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return uri;
	}
}
