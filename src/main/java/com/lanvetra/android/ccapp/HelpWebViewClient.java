/*
 * Shows a short toast with the error description when the help WebView fails to load a page; all
 * other events keep WebViewClient's default handling.
 */
package com.lanvetra.android.ccapp;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class HelpWebViewClient extends WebViewClient {

	private final Activity activity;
	final InAppHelpActivity owner;
	
	HelpWebViewClient(InAppHelpActivity owner,Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Toast.makeText(activity,
				"Error occured while loading Help. ! "
						 + description, Toast.LENGTH_SHORT).show();

	}

}
