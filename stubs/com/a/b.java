// Replacement for the crash-report library's answer handler: b() is the user's No, which drops
// the recorded crash.
package com.a;

import android.app.Activity;

import com.reports.ReportManager;

public class b {

	private final ReportManager manager;

	private b(Activity activity) {
		manager = ReportManager.getInstance(activity);
	}

	public static b a(Activity activity) {
		return new b(activity);
	}

	public void b() {
		manager.clear();
	}
}
