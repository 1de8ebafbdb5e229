/*
 * Restores calling cards from an XML backup on external storage in the background, with UI updates
 * on each side. onPreExecute shows progress and disables the button, and doInBackground parses the
 * file and saves each card. onPostExecute shows the outcome, and a success turns the button into a
 * close action. The message is built in the background and kept in a field for onPostExecute to
 * read.
 */
package com.lanvetra.android.ccapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

class ImportTask extends AsyncTask<Void, Void, Boolean> {

	private String resultMessage;
	Context context;

	final ImportExportActivity activity;

	public ImportTask(ImportExportActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		// A missing backup directory or file gives a failure message without touching the
		// database.
		File xmlDir = new File(Environment.getExternalStorageDirectory(), "ccapp_backup");

		if (xmlDir.exists()) {
			CardUtils.logInfo(ImportExportActivity.TAG, "exportDir=" + xmlDir + ", BACKUP_FILE_NAME=ccapp_backup.xml");
			File backupFile = new File(xmlDir, "ccapp_backup.xml");

			if (backupFile.exists()) {
				try {
					CardXmlParser parser = new CardXmlParser(this.activity);
					FileInputStream is = new FileInputStream(backupFile);
					try {
						List<CardEntry> cardList = parser.parse(is);
						int count = 0;
						if (cardList != null) {
							Iterator<CardEntry> iterator = cardList.iterator();
							while (iterator.hasNext()) {
								CardEntry entry = iterator.next();
								CardUtils.logInfo(ImportExportActivity.TAG, "Importing , Card name" + entry.getName());
								long id = CardUtils.saveCard(entry, context);
								// Only a positive id counts as a saved card. For example, ids 5, 0
								// and 7 give a count of 2, and success needs a count of at least
								// 1.
								if (id > 0) {
									++count;
								}
							}
							if (count > 0) {
								result = true;
								resultMessage = "Sucessfully imported " + count + " card(s)  information";
							} else {
								resultMessage = "No calling card could be imported.";
							}
						}
					} finally {
						// The stream is closed whether parsing succeeds or throws. An IOException
						// from either step is caught below, and its message becomes the status
						// text.
						is.close();
					}
				} catch (IOException e) {
					CardUtils.reportError(ImportExportActivity.TAG, "Error while importing xml ", e);
					resultMessage = e.getMessage();
				}
			} else {
				resultMessage = "Backup file does not  exists.";
				CardUtils.logDebug(ImportExportActivity.TAG, resultMessage);
				result = false;
			}
		} else {
			resultMessage = "Backup directory does not  exists.";
			CardUtils.logDebug(ImportExportActivity.TAG, resultMessage);
			result = false;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		activity.progressBar.setVisibility(ProgressBar.INVISIBLE);
		activity.actionButton.setEnabled(true);
		String status;

		if (result) {
			status = "Import successful!\n" + resultMessage;

			activity.actionButton.setText(R.string.close);

			activity.action = ImportExportActivity.ACTION_FINISH;

		} else {
			status = "Import failed  \n" + resultMessage;
		}

		activity.statusView.setText(status);
	}

	@Override
	protected void onPreExecute() {
		activity.statusView.setText("Importing database...");
		activity.progressBar.setVisibility(ProgressBar.VISIBLE);
		activity.actionButton.setEnabled(false);
	}
}
