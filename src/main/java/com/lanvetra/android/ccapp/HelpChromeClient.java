/*
 * Relays a help WebView's loading progress to the hosting activity's window progress indicator,
 * overriding only onProgressChanged from WebChromeClient.
 */
package com.lanvetra.android.ccapp;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HelpChromeClient extends WebChromeClient {

	private final Activity activity;
	final InAppHelpActivity owner;
	
	HelpChromeClient(InAppHelpActivity owner,Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// Scales the reported 0-100 progress to the window's 0-10000 range, e.g. 40 becomes 4000.
		int loadingProgress = (progress * 100);
		activity.setProgress(loadingProgress);
	}

}
