/*
 * Runs an import or export screen chosen by the starting intent's action. A single button starts
 * ImportTask or ExportBackupTask, passing this activity twice, or finishes the activity when the
 * action is "finish".
 */
package com.lanvetra.android.ccapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ImportExportActivity extends Activity implements View.OnClickListener {

	TextView statusView;
	
	ProgressBar progressBar;
	
	Button actionButton;
	
	static final String TAG = ImportExportActivity.class.getName();
	
	static String APP_TAG = "CCApp";
	
	public static String ACTION_IMPORT = "import";
	public static String ACTION_EXPORT = "export";
	public static String ACTION_FINISH = "finish";
	
	/**
	 * Overwritten in onCreate by the intent's action, which may be null.
	 */
	String action = ACTION_IMPORT;
	
	private void showExportUi() {
		// The backup file name is formatted into the status text, and the progress bar stays
		// hidden until a task runs.
		statusView.setText(getString(R.string.export_info, "ccapp_backup.xml"));
		progressBar.setVisibility(View.INVISIBLE);
		actionButton.setText(R.string.export_db);
	}
	
	private void showImportUi() {
		statusView.setText(getString(R.string.import_info, "ccapp_backup.xml", "ccapp_backup"));
		progressBar.setVisibility(View.INVISIBLE);
		actionButton.setText(R.string.import_db);
	}
	
	private void startExport() {
		new ExportBackupTask(this, this).execute();
	}
	
	private void startImport() {
		new ImportTask(this, this).execute();
	}
	
	@Override
	public void onClick(View view) {
		if (view == actionButton) {
			// The current action value decides what a click does; an action other than the three
			// constants makes the click do nothing.
			if (action.equals(ACTION_EXPORT)) {
				startExport();
			} else if (action.equals(ACTION_IMPORT)) {
				startImport();
			} else if (action.equals(ACTION_FINISH)) {
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_export);
		Intent intent = getIntent();
		action = intent.getAction();
		
		statusView = (TextView) findViewById(R.id.statusTextView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		actionButton = (Button) findViewById(R.id.actionButton);
		
		actionButton.setOnClickListener(this);
		
		// Ad setup
		CardUtils.setupAds(this, (LinearLayout) findViewById(R.id.adlayout));
		
		// Any non-empty action other than "import", including "finish", shows the export screen;
		// an empty or null action finishes right after the views are set up.
		if (!TextUtils.isEmpty(action)) {
			if (action.equals(ACTION_IMPORT)) {
				showImportUi();
			} else {
				showExportUi();
			}
		} else {
			CardUtils.logError(TAG, "No valid action avaialble.. exiting");
			finish();
		}
	}
}
