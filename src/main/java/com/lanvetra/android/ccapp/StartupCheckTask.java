package com.lanvetra.android.ccapp;

import android.os.AsyncTask;

import com.reports.ReportManager;

/**
 * Shows dialog 6 when a report is pending or reportPrompt.shouldPrompt() returns true. Both checks
 * run off the main thread.
 */
class StartupCheckTask extends AsyncTask<Void, Void, Boolean> {

	final MainActivity activity;

	StartupCheckTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean promptDue = activity.reportPrompt.shouldPrompt();
		boolean reportPending = ReportManager.getInstance(activity).hasPendingReport();
		return reportPending || promptDue;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			activity.showDialog(6);
		}
	}
}
