/* Stand-in for Google Play services Api, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.common.api;

/** Names a Play-services API that a GoogleApiClient is built for. */
public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
