/*
 * Shows the app's help page from a remote web server in a WebView with JavaScript enabled. Page
 * events go to custom chrome and view clients, and the app version is sent in the query string.
 */
package com.lanvetra.android.ccapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class InAppHelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before content is set, so this comes before
		// setContentView below.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		final WebView helpView = new WebView(this);

		StringBuilder titleText = new StringBuilder();
		
		titleText.append(getString(R.string.app_name_short));
		titleText.append(" - ");
		titleText.append(getString(R.string.help));
		
		setTitle(titleText.toString());
		
		helpView.getSettings().setJavaScriptEnabled(true);
		
		helpView.setWebChromeClient(new HelpChromeClient(this, this));
		
		helpView.setWebViewClient(new HelpWebViewClient(this, this));
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://m.vendor.example/");
		urlBuilder.append("ccapp/help_jq.php");
		// The version from CardUtils is added as the "v" query parameter.
		urlBuilder.append("?v=").append(CardUtils.getAppVersion(this));
		
		String urlString = urlBuilder.toString();
		helpView.loadUrl(urlString);

		setContentView(helpView);
	}
}
