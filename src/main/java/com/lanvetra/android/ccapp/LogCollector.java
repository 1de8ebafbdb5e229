package com.lanvetra.android.ccapp;

import android.app.Activity;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Collects the device log (logcat -d) and sends it by email.
 */
class LogCollector {

	private final Activity activity;
	private String log = "";

	LogCollector(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Runs off the UI thread. Returns true only if some log text was read.
	 */
	boolean collectLog() {
		StringBuilder text = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					text.append(line).append(CardUtils.LINE_SEPARATOR);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			CardUtils.logError("LogCollector", e.toString());
		}
		log = text.toString();
		return log.length() > 0;
	}

	/**
	 * Opens an email to the address whose text is the body followed by the collected log.
	 */
	void sendLog(String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body + log);
		activity.startActivity(Intent.createChooser(intent, subject));
	}
}
