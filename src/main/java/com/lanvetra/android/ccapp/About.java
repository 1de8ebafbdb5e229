/*
 * Shows the About screen with the app version and builds a feedback email. onCreate fills the
 * version text from CardUtils.getAppVersion, and the home (up) menu item is passed to the shared
 * ActivityDelegate. sendAppFeeback puts together a message holding the configured feedback text,
 * the device details and the app version, records an analytics event and opens a chooser. Any
 * exception along that path goes to CardUtils.reportError and is not rethrown.
 */
package com.lanvetra.android.ccapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.deviceinfo.DeviceInfo;
import com.flurry.android.FlurryAgent;
import com.lanvetra.android.ccapp.base.ActionBarActivity;

public class About extends ActionBarActivity implements View.OnClickListener {
	private static final String TAG = About.class.getSimpleName();

	@Override
	public void onClick(View arg0) {
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_dialog);
		setTitle(R.string.about);
		TextView tv = (TextView) findViewById(R.id.about_app_version);
		tv.setText(CardUtils.getAppVersion(this));
		TextView tv1 = (TextView) findViewById(R.id.aup_view);
		tv1.setText(Html.fromHtml(""));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the home (up) item is handled, by handing it to the delegate, and that returns
	    // true; any other item id falls through and returns false.
	    boolean result = false;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        getDelegate().onHomeSelected();
	        result = true;
	        break;
	    }
	    return result;
	}

	/**
	 * ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email addresses. The
	 * subject and title come from string resources.
	 */
	public void sendAppFeeback(View view) {
		try {
			DeviceInfo deviceInfo = new DeviceInfo(this);
			// This is a one-element array, and only index 0 is read.
			String aEmailList[] = { "mailto:" + getString(R.string.feedback_email) };
			Intent emailIntent = new Intent();
			emailIntent.setAction(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse(aEmailList[0]));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
			String feedbacktxt = getString(R.string.feedback_details);
			String deviceInfoStr = deviceInfo.getDeviceDetails();
			deviceInfoStr += "\nApp version: " + CardUtils.getAppVersion(this);
			// The body ends up as the feedback text, a blank line, then a dashed rule, the device
			// details, "App version: <version>" and a closing dashed rule.
			feedbacktxt += "\n\n-----------------------------\n" + deviceInfoStr + "\n-----------------------------";
			emailIntent.putExtra(Intent.EXTRA_TEXT, feedbacktxt);
			// The event is logged before the chooser opens, so it counts even if the user then
			// cancels.
			FlurryAgent.onEvent("sendAppFeeback");
			startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_title)));
		} catch (Exception e) {
			CardUtils.reportError(TAG, e.getMessage(), e);
		}
	}

}
