/*
 * Collects the app log off the main thread and hands it on for sending. onPreExecute shows the
 * owner's dialog 7, and doInBackground runs the log collector. onPostExecute dismisses dialog 7,
 * then either passes the log to the collector's sendLog with the feedback address, an "[Error
 * Log]" subject and the app version in the body, or shows dialog 8.
 */
package com.lanvetra.android.ccapp;

import android.os.AsyncTask;

class SendLogTask extends AsyncTask<Void, Void, Boolean> {

    final SendLogClickListener owner;

    SendLogTask(SendLogClickListener owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(Void... unused) {
        return owner.owner.logCollector.collectLog();
    }

    @Override
    protected void onPreExecute() {
        // progress dialog
        owner.owner.showDialog(7);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        owner.owner.dismissDialog(7);
        if (result) {
            String toEmail = owner.owner.getString(R.string.feedback_email);
            String subject = "[Error Log]";

            StringBuilder body = new StringBuilder();
            body.append("App Version:" + CardUtils.getAppVersion(owner.owner)
                    + "\n");
            owner.owner.logCollector.sendLog(toEmail,
                            subject, body.toString());
        } else {
            // failure dialog
            owner.owner.showDialog(8);
        }

    }
}
