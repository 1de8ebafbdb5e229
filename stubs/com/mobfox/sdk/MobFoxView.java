// Stand-in for the MobFox ad SDK's banner view, which no registry serves: it requests nothing,
// so every load reports that no ad was found.
package com.mobfox.sdk;

import android.app.Activity;
import android.view.View;

public class MobFoxView extends View {

	private BannerListener bannerListener;

	public MobFoxView(Activity activity, String publisherId, Mode mode, boolean animation, boolean location) {
		super(activity);
	}

	public void setBannerListener(BannerListener bannerListener) {
		this.bannerListener = bannerListener;
	}

	public void loadNextAd() {
		if (bannerListener != null) {
			bannerListener.noAdFound();
		}
	}
}
