/*
 * Main screen that lists the saved calling cards and hosts the app's menus and managed dialogs.
 * onCreate builds the list and starts a Flurry session, and onPause ends that session and cancels
 * any unfinished card load. onResume checks the EULA and home country, reloads the list and runs a
 * startup check that may open dialog 6. CardLoadTask calls showLoading before its work and
 * refreshList after it. The context menu either stores the default card or sends deletion through
 * dialog 3. Card editing, settings, help, import and export each open another activity.
 */
package com.lanvetra.android.ccapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lanvetra.android.ccapp.base.ActionBarActivity;
import com.lanvetra.android.ccapp.config.AppConfig;
import com.reports.ReportManager;
import com.reports.ReportPrompt;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {
	private ListView cardList;

	public static final Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Kept so that onPause can cancel a load that has not finished. Each refreshList call replaces
	 * it with a new task.
	 */
	LoadCardsTask refreshTask;
	CardListAdapter cardAdapter;

	// Widgets for no data view
	private TextView emptyText;
	private ProgressBar progressBar;

	ViewGroup emptyView;
	ReportPrompt reportPrompt;

	/** CCAppBackupAgent backs up and restores the database under this lock. */
	public static final Object dbLock = new Object();

	final LogCollector logCollector = new LogCollector(this);


	/**
	 * Starts the flurry session.
	 * 
	 * @param c
	 *            The calling context
	 */
	private void startFlurry(Context c) {
		// Flurry's logging is turned off only in production builds, and always before the session
		// starts.
		if (AppConfig.buildType == BuildType.PRODUCTION) {
			FlurryAgent.setLogEnabled(false);
		}

		FlurryAgent.onStartSession(c, c.getString(R.string.FLURRY_API_KEY));
		flurryStarted = true;		
	}

	/**
	 * True between startFlurry and stopFlurry, so the session is ended at most once per start.
	 */
	private boolean flurryStarted = false;

	private void stopFlurry(Context c) {
		if (flurryStarted) {
			FlurryAgent.onEndSession(c);
			flurryStarted = false;
		}
	}

	/**
	 * A new card is marked by the "new_entry" action, and an existing one by "update_entry" with
	 * its row id in the "_id" extra. CLEAR_TOP removes any activities above an editor already on
	 * the back stack. A failure to start is reported, not thrown.
	 */
	void openCardEntry(boolean isNew, long cardId) {
		try {
			Intent intent = new Intent().setClass(this, CardEntryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (isNew) {
				intent.setAction("new_entry");
			} else {
				intent.setAction("update_entry");
				intent.putExtra("_id", cardId);
			}
			startActivity(intent);
		} catch (Exception e) {
			CardUtils.reportError("MainActivity", "", e);
		}
	}

	/**
	 * Returns true when a non-blank home country code is saved. Otherwise it shows a
	 * non-cancelable dialog with a one-line phone-type field, whose OK button hands the text to
	 * SaveCountryListener. In that case it returns false at once, before the user answers.
	 */
	static boolean ensureHomeCountry(Activity context, SharedPreferences sharedPreferences) {
		String homeCodes = sharedPreferences.getString(context.getString(R.string.PREF_KEY_HOME_COUNTRY), null);
		boolean returnVal = true;
		if (homeCodes == null || homeCodes.trim().length() == 0) {
			final EditText text = new EditText(context);
			text.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
			text.setLines(1);
			text.setMaxLines(1);

			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(R.string.pref_home_country);
			ab.setCancelable(false);
			ab.setPositiveButton(R.string.ok, new SaveCountryListener(text, sharedPreferences, context));
			ab.setOnCancelListener(new EmptyCancelListener());
			ab.setMessage(R.string.pref_cc__dlg_title);

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(lp);

			// Margins of 10 pixels left and right and 5 top and bottom keep the field off the
			// dialog edges.
			margins.setMargins(10, 5, 10, 5);
			text.setLayoutParams(margins);

			ab.setView(text);
			ab.create().show();

			returnVal = false;

		}
		return returnVal;
	}

	/**
	 * The home country is asked for only after the EULA has been accepted. The return value is
	 * ignored here.
	 */
	private void checkEula() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean eulaAccepted = sharedPrefs.getBoolean("eula.accepted", false);
		if (eulaAccepted) {
			ensureHomeCountry(this, sharedPrefs);
		}

	}

	private void openEula() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, EULAActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReportManager.init(this);
		setContentView(R.layout.calling_cards_list);

		setTitle(R.string.app_name_short);
		cardList = (ListView) findViewById(R.id.cardListView);

		emptyView = (ViewGroup) findViewById(android.R.id.empty);
		// With this listener set, a long press on a row opens the card_list menu built in
		// onCreateContextMenu.
		cardList.setOnCreateContextMenuListener(this);
		startFlurry(this);
		setupList();
				
		// EULA acceptance opens its screen here once per creation. checkEula, which runs on each
		// resume, only gates the home-country prompt.
		if (!CardUtils.isEulaAccepted(this)) {
			openEula();
		}
		
		CardUtils.showAds(this, (LinearLayout) findViewById(R.id.adlayout));
		reportPrompt =  new ReportPrompt(this);				
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Needs cardList and emptyView, which onCreate looks up first, because it wires the empty
	 * view, click listener and adapter onto the list.
	 */
	private void setupList() {
		progressBar = (ProgressBar) findViewById(R.id.emptyProgress);
		emptyText = (TextView) findViewById(R.id.emptyText);


		cardList.setEmptyView(emptyView);
		cardList.setOnItemClickListener(new ItemClickListener(this));
		cardAdapter = new CardListAdapter(this);
		cardList.setAdapter(cardAdapter);
		updateActiveIcon();
	}

	/**
	 * Starts a new LoadCardsTask on every call. onResume, result codes 1 and 2, setting a default
	 * card and CardLoadTask all call it.
	 */
	final void refreshList() {
		CardUtils.logDebug("MainActivity", "refreshList()");
		refreshTask = new LoadCardsTask(this, this);
		refreshTask.execute();
	}

	@Override
	public void onClick(View v) {			
	}

	private void openSettings() {
		try {
			startActivityForResult(new Intent().setClass(this, AppPreferences.class), 99);					
		} catch (Exception e) {
			CardUtils.reportError("MainActivity", "", e);
		}
	}

	private void startImport() {

		Intent intent = new Intent();
		intent.setClass(this, ImportExportActivity.class);
		intent.setAction(ImportExportActivity.ACTION_IMPORT);
		startActivity(intent);
	}

	private void startExport() {
		Intent intent = new Intent();
		intent.setClass(this, ImportExportActivity.class);
		intent.setAction(ImportExportActivity.ACTION_EXPORT);
		startActivity(intent);
	}

	/**
	 * Results from settings (99) are ignored. Codes 1 and 2 reload the list whatever the result
	 * code, and 302 only logs on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 99) {
			if (requestCode == 1) {
				refreshList();
			} else if (requestCode == 2) {
				refreshList();
			} else if (requestCode == 302 && resultCode == RESULT_OK) {
				CardUtils.logDebug("MainActivity", "gOT FILE");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_bar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every path returns true, so settings and share, which break instead of returning, are also
	 * reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {			
		switch (item.getItemId()) {

		case R.id.export_db: {
			startExport();
			return true;
		}

		case R.id.menu_new_entry: {
			openCardEntry(true, 0);

			return true;
		}

		case R.id.menu_settings: {
			openSettings();
			break;
		}

		case R.id.import_db: {
			startImport();
			return true;
		}

		case R.id.help: {
			openHelp();
			return true;
		}

		case R.id.about: {
			startActivity(new Intent().setClass(this, About.class));
			return true;
		}
		
		case R.id.share: {
			CardUtils.shareApplication(this);
			break;
		}		

		}

		return true;
	}

	private void openHelp() {
		Intent intent = new Intent();
		intent.setClass(this, InAppHelpActivity.class);
		// Request code 301 has no branch in onActivityResult, so returning from help changes
		// nothing there.
		startActivityForResult(intent, 301);
	}

	/**
	 * Ids 3, 5, 6, 7 and 8 build their own dialogs, and any other id goes to the superclass.
	 * Managed dialogs are created once and reused, so content set here stays as first built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 3:
			// Delete confirmation. The card to delete was stored in CardListAdapter.deleteCardId
			// before showDialog(3), and OK goes to RefreshClickListener.
			return new AlertDialog.Builder(MainActivity.this).setTitle(R.string.delete).setMessage(R.string.delete_card_message).
					setPositiveButton(android.R.string.ok, new RefreshClickListener(this)).setNegativeButton(android.R.string.cancel, null).create();

		case 5: {
			WebView webView = new WebView(this);
			// The help page request carries the app version as a query parameter.
			webView.loadUrl("http://m.helpsite.example/ccapp/help.php?v=" + CardUtils.getAppVersion(this));
			Dialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle(R.string.help)
					.setPositiveButton(android.R.string.ok, new EmptyClickListener(this))
					.setView(webView).create();
			return dialog;
		}

		case 6: {
			AlertDialog.Builder db = new AlertDialog.Builder(this);

			// Opened by StartupCheckTask. Yes goes to SendLogClickListener and no goes to
			// StatsClickListener.
			db.setTitle(R.string.warning).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.log_text)
					.setPositiveButton(R.string.yes, new SendLogClickListener(this))
					.setNegativeButton(R.string.no, new StatsClickListener(this));

			return db.create();
		}			

		case 7: {
			ProgressDialog progressDialog = new ProgressDialog(this);

			progressDialog.setTitle(R.string.progress);
			progressDialog.setMessage(getString(R.string.collecting_logs));
			progressDialog.setIndeterminate(true);
			return (progressDialog);

		}

		case 8: {
			AlertDialog.Builder db = new AlertDialog.Builder(this);
			db.setTitle(R.string.error).setMessage(R.string.failed2collectlog).setNegativeButton(R.string.ok, null);
			return db.create();
		}
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		menu.setHeaderTitle(R.string.app_name);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.card_list, menu);
	}

	/**
	 * Returns false without acting when the item's menu info is not an adapter row info. Otherwise
	 * menuInfo.id is the row id of the long-pressed card.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean handled = false;

		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (Exception e) {
			return handled;
		}

		if (menuInfo != null) {
			switch (itemId) {
			case R.id.setDefault: {
				// The row id becomes the default card that OutgoingCallReceiver loads when
				// diverting calls. commit writes synchronously, so the reload sees the new value.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putLong("default_card_id", menuInfo.id);
				editor.commit();
				refreshList();
				break;
			}

			case R.id.deleteCardInfo: {
				// The managed dialog 3 takes no per-call argument, so the row id is passed through
				// the static CardListAdapter.deleteCardId.
				CardListAdapter.deleteCardId = menuInfo.id;
				showDialog(3);
				break;
			}
			}

			// The superclass result is what is returned, even after one of the cases above has
			// run.
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}	


	/**
	 * Shares the empty view with showLoading: loading shows the spinner with blank text, and this
	 * hides it and shows the no-entries message.
	 */
	public void showEmptyState() {
		progressBar.setVisibility(View.GONE);
		emptyText.setText(R.string.no_entries);
	}	

	public void showLoading() {		
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setText("");
	}


	@Override
	public CharSequence onCreateDescription() {
		return super.onCreateDescription();
	}	

	private void updateActiveIcon() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing preference counts as active.
		boolean isActive = sharedPrefs.getBoolean(getString(R.string.PREF_KEY_APP_ACTIVE), true);
		int icon = isActive ? R.drawable.active : R.drawable.stopped;
		getResources().getDrawable(icon);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {		
		super.onPostCreate(savedInstanceState);
		// The action bar is set up once the superclass has finished post-creation.
		setupActionBar();
	}	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopFlurry(this);

		// Cancelling with interruption keeps a pending card load from finishing after the activity
		// is paused.
		if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
			refreshTask.cancel(true);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs in this order: EULA and home-country prompt, a fresh list load, then the background
		// check that may open dialog 6.
		checkEula();		
		refreshList();
		StartupCheckTask task = new StartupCheckTask(this);
		task.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
