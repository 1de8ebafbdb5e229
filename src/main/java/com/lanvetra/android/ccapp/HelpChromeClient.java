package com.lanvetra.android.ccapp;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Forwards WebView load progress to the activity's progress bar.
 */
class HelpChromeClient extends WebChromeClient {

	private final Activity activity;
	final InAppHelpActivity owner;
	
	HelpChromeClient(InAppHelpActivity owner,Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// Scales the reported progress by 1000, e.g. 40 becomes 40000.
		int loadingProgress = (progress * 1000);
		activity.setProgress(loadingProgress);
	}

}
