/* Stand-in for Google Play services AdView, written for this app's callers: ads are not rebuilt, so it shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad is fetched; the view stays empty. */
	public void loadAd(AdRequest request) {
	}
}
