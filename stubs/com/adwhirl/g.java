// Stand-in for the AdWhirl SDK's task that puts a loaded ad view into the ad layout.
package com.adwhirl;

import android.view.View;

public class g implements Runnable {

	private final AdWhirlLayout layout;
	private final View adView;

	public g(AdWhirlLayout layout, View adView) {
		this.layout = layout;
		this.adView = adView;
	}

	@Override
	public void run() {
		layout.removeAllViews();
		layout.addView(adView);
	}
}
