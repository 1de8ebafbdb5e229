// Replacement for the crash-report library's prompt check: a recorded crash is put to the user
// once.
package com.reports;

import android.app.Activity;

public class ReportPrompt {

	private final ReportManager manager;

	public ReportPrompt(Activity activity) {
		manager = ReportManager.getInstance(activity);
	}

	/** True once per recorded crash: the first call marks it as asked. */
	public boolean shouldPrompt() {
		if (!manager.hasPendingReport()) {
			return false;
		}
		manager.markAsked();
		return true;
	}
}
