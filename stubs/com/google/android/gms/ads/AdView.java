// Stand-in for Google Mobile Ads (an ad service, not rebuilt): an empty banner that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
