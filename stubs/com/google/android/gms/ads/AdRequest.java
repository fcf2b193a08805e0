/* Stand-in for Google Play services AdRequest, written for this app's callers: ads are not rebuilt. */
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
