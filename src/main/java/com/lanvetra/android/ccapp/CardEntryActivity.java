/*
 * Lets the user create a new card entry or edit an existing one: name, access number, PIN, prefix
 * rules, end character, talk time and two delays picked from a shared delays array. On the first
 * resume, the starting intent's action decides whether the fields are reset or loaded from a
 * stored card. After recreation, the values saved under "laststate" are put back and
 * restoredFromState stops that reload. Saving goes from buildEntry to CardUtils.saveCard, stores
 * the default card id in the default shared preferences, notifies BackupManager, sets result 102
 * and finishes; Cancel sets 101. While saveOnPause is true, onPause saves a valid entry
 * automatically with the default flag cleared.
 */
package com.lanvetra.android.ccapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lanvetra.android.ccapp.backup.CCAppBackupAgent;
import com.lanvetra.android.ccapp.base.ActionBarActivity;

/**
 * Activity for entering new card details or updating an existing card
 */
public class CardEntryActivity extends ActionBarActivity {

	private static final String TAG = "CardEntryActivity";

	EditText cardNameField;
	EditText pinNumberField;
	EditText phoneNumberField;
	EditText replacePrefixField;
	EditText prefixField;
	EditText endCharField;
	EditText totalTalkTimeField;
	CheckBox defaultCheckBox;
	TextView pinLabelView;
	/**
	 * Id copied into each entry built by buildEntry; it comes from the update intent's "_id" extra
	 * or from a restored entry, otherwise it keeps its default of 0.
	 */
	long entryId;

	
	private Spinner phoneDelaySpinner;
	private Spinner pinDelaySpinner;
	
	/**
	 * Only chooses the toast text after a save: "updated" when true, "saved" when false.
	 */
	boolean isUpdate = false;
	/**
	 * While true, onPause saves a valid entry; Save and Cancel clear it so the pause that follows
	 * their finish() does not save a second time.
	 */
	boolean saveOnPause = true;

	/**
	 * Set when onCreate restored a "laststate" entry, and by onResume after its first run, so
	 * intent data is applied to the fields at most once per instance.
	 */
	private boolean restoredFromState = false;

	/**
	 * Finds a stored delay's index in the delays array by parsing each entry as an int; if the
	 * value is 2 and the entry at index 1 parses to 2, the result is 1. No match, or any exception
	 * such as a non-numeric entry, gives 0 (the first item), because position is only set just
	 * before the loop breaks.
	 */
	private int findDelayPosition(int delayValue) {
		int position = 0;
		
		try {
			CharSequence[] delays = getResources().getTextArray(R.array.delays);
			
			for (int i = 0; i < delays.length; i++) {
				String value = (String) delays[i];
				
				if (delayValue == Integer.parseInt(value)) {
					position = i;
					break;
				}
			}
			
			CardUtils.logDebug(TAG, "delay=" + delayValue + ", position=" + position);
		} catch (Exception e) {
			CardUtils.reportError(TAG, e.getMessage(), e);
		}
		
		return position;
	}
	
	
	/**
	 * Each spinner gets its own adapter built from the same delays array, so both list the same
	 * choices and an index from findDelayPosition means the same delay in either one.
	 */
	private void initDelaySpinners() {
		phoneDelaySpinner = (Spinner) findViewById(R.id.phoneNumberDelaySpinner);
		pinDelaySpinner = (Spinner) findViewById(R.id.pinNumberDelaySpinner);
		
		ArrayAdapter<CharSequence> delaysAdapter = ArrayAdapter.createFromResource(
		        this, R.array.delays, android.R.layout.simple_spinner_item);
		delaysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		phoneDelaySpinner.setAdapter(delaysAdapter);
		
		delaysAdapter = ArrayAdapter.createFromResource(
		        this, R.array.delays, android.R.layout.simple_spinner_item);
		delaysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pinDelaySpinner.setAdapter(delaysAdapter);
	}
	
	private int validateRequiredFields() {
		/*
		 * Validate required fields, cardName and
		 * access number
		 * 
		 * returns 0 if fields are okay, otherwise
		 * the id of the dialog to show
		 */
		int errorCode = 0;
		
		// The name is checked first, so when both fields are empty the result is 1 and only the
		// name dialog appears.
		if (cardNameField.getText().length() == 0) {
			errorCode = 1;
		} else if (phoneNumberField.getText().length() == 0) {
			errorCode = 2;
		}
		
		return errorCode;
	}

	/**
	 * Saves entry without potentially marking
	 * it as default
	 */
	private void saveWithoutDefault() {
		// Unchecking the box first makes buildEntry read false, so saveEntry does not write this
		// card's id as the default.
		defaultCheckBox.setChecked(false);
		
		saveEntry();
	}

	private CardEntry buildEntry() {
		/*
		 * collect user input and create a CardEntry object
		 */
		String cardName = cardNameField.getText().toString();
		String pinNumber = pinNumberField.getText().toString();
		String phoneNumber = phoneNumberField.getText().toString();
		boolean defaultCard = defaultCheckBox.isChecked();

		String cardPrefixText = prefixField.getText().toString();
		String cardPrefixReplaceText = replacePrefixField.getText().toString();
		String endCharText = endCharField.getText().toString();
		
		
		int phoneNumberDelay;
		// A selection that cannot be cast or parsed falls back to a delay of 1; the PIN delay
		// below does the same.
		try {
			phoneNumberDelay = Integer.parseInt((String) phoneDelaySpinner.getSelectedItem());
		} catch (Exception e) {
			CardUtils.logError(TAG, "delayPhoneNumber");
			phoneNumberDelay = 1;
		}
		
		int pinNumberDelay;
		try {
			pinNumberDelay = Integer.parseInt((String) pinDelaySpinner.getSelectedItem());
		} catch (Exception e) {
			CardUtils.logError(TAG, "delayPhoneNumber");
			pinNumberDelay = 1;
		}

		String totalTalkTimeText = totalTalkTimeField.getText().toString();
		int totalTalkTime = 0;
		// Only all-digit text is parsed, so "90" gives 90 while "1.5" or "-3" stays 0; digit
		// strings beyond int range make parseInt throw and also give 0.
		try {
			if (!TextUtils.isEmpty(totalTalkTimeText)
					&& TextUtils.isDigitsOnly(totalTalkTimeText)) {
				totalTalkTime = Integer.parseInt(totalTalkTimeText);
			}
		} catch (Exception e) {
			CardUtils.logError(TAG, "totalTalkTimeText ");
			totalTalkTime = 0;
		}

		// An empty PIN marks the entry pinless, and the PIN text is stored as typed either way.
		boolean noPin = TextUtils.isEmpty(pinNumber);

		CardEntry cardEntry = new CardEntry();
		cardEntry.setName(cardName);
		cardEntry.setNumber(phoneNumber);
		cardEntry.setPin(pinNumber);
		cardEntry.setPinless(noPin);
		cardEntry.setDefaultPrefix(cardPrefixText);
		cardEntry.setPrefixReplacement(cardPrefixReplaceText);
		cardEntry.setEndChar(endCharText);
		cardEntry.setPhoneNumberDelay(phoneNumberDelay);
		cardEntry.setPinNumberDelay(pinNumberDelay);
		cardEntry.setTalkTime(totalTalkTime);
		// Passes entryId along so CardUtils.saveCard receives the id of the card being edited, or
		// the default 0 when none was set.
		cardEntry.setId(entryId);
		cardEntry.setDefaultCard(defaultCard);

		return cardEntry;
	}

	private void saveEntry() {
		CardEntry entry = buildEntry();
		
		// first save the entry to database
		long insertId = CardUtils.saveCard(entry, this);

		SharedPreferences appSettings = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = appSettings.edit();

		// store the id of the default card
		if (entry.isDefaultCard()) {
			// The default id written is the one returned by saveCard, not entryId.
			editor.putLong("default_card_id", insertId);
		}

		editor.commit();

		// Any id above 0 counts as success and picks the saved or updated text, otherwise the
		// failure text; the activity finishes in both cases.
		boolean saved = (insertId > 0);

		Toast.makeText(
				this,
				saved ? (isUpdate ? R.string.card_entry_updated
						: R.string.card_entry_saved)
						: R.string.card_entry_save_fail, Toast.LENGTH_LONG)
				.show();

		// send event to Flurry
		FlurryAgent.onEvent("new_card_save");

		/*
		 * ask the BackupManager to back up the entry
		 */
		BackupManager.dataChanged(CCAppBackupAgent.packageName);

		// Result 102 tells the caller that a save ran; Cancel returns 101 instead.
		setResult(102);
		finish();
	}

	/**
	 * Marks the screen as an update and fills the fields from the card whose id is in the static
	 * CardListAdapter.selectedCardId, not from entryId. If no card is found, it returns after
	 * changing only isUpdate and the title.
	 */
	public void loadEntryForUpdate() {
		isUpdate = true;
		setTitle(R.string.update_card_title);
		
		SharedPreferences appSettings = PreferenceManager
				.getDefaultSharedPreferences(this);

		long cardId = CardListAdapter.selectedCardId;

		CardEntry cardEntry = CardUtils.loadCard(this, cardId);

		if (cardEntry == null) {
			CardUtils.logDebug(TAG, "Card entry is null");
			return;
		}

		cardNameField.setText(cardEntry.getName());
		phoneNumberField.setText(cardEntry.getNumber());
		pinNumberField.setText(cardEntry.getPin());
		replacePrefixField.setText(cardEntry.getPrefixReplacement());
		prefixField.setText(cardEntry.getDefaultPrefix());
		endCharField.setText(cardEntry.getEndChar());

		// Talk time is shown as decimal text, so a stored 0 appears as "0".
		totalTalkTimeField.setText(cardEntry.getTalkTime() + "");

		long defaultCardId = appSettings.getLong("default_card_id", -1);

		// -1 is the value read when no default card is stored, so the box is checked only for a
		// real id that matches.
		if (defaultCardId != -1 && defaultCardId == cardId) {
			defaultCheckBox.setChecked(true);
		} else {
			defaultCheckBox.setChecked(false);
		}
		
		// A delay that is not in the array selects the first item, through findDelayPosition
		// returning 0.
		phoneDelaySpinner.setSelection(findDelayPosition(cardEntry.getPhoneNumberDelay()));
		pinDelaySpinner.setSelection(findDelayPosition(cardEntry.getPinNumberDelay()));
	}

	/**
	 * Fills the fields from a given entry and is used for restored state. Unlike
	 * loadEntryForUpdate, it takes entryId from the entry itself, but it still checks the default
	 * box against CardListAdapter.selectedCardId. A null entry leaves everything unchanged,
	 * including isUpdate.
	 */
	public void populateFields(CardEntry cardEntry) {
		if (cardEntry == null) {
			CardUtils.logDebug(TAG, "Card entry is null");
			return;
		}
		
		isUpdate = true;
		entryId = cardEntry.getId();
		setTitle(R.string.update_card_title);

		SharedPreferences appSettings = PreferenceManager
				.getDefaultSharedPreferences(this);

		cardNameField.setText(cardEntry.getName());
		phoneNumberField.setText(cardEntry.getNumber());
		pinNumberField.setText(cardEntry.getPin());
		replacePrefixField.setText(cardEntry.getPrefixReplacement());
		prefixField.setText(cardEntry.getDefaultPrefix());
		endCharField.setText(cardEntry.getEndChar());

		totalTalkTimeField.setText(cardEntry.getTalkTime() + "");

		long defaultCardId = appSettings.getLong("default_card_id", -1);
		
		long cardId = CardListAdapter.selectedCardId;

		if (defaultCardId != -1 && defaultCardId == cardId) {
			defaultCheckBox.setChecked(true);
		} else {
			defaultCheckBox.setChecked(false);
		}
		
		phoneDelaySpinner.setSelection(findDelayPosition(cardEntry.getPhoneNumberDelay()));
		pinDelaySpinner.setSelection(findDelayPosition(cardEntry.getPinNumberDelay()));
	}

	public void prepareNewEntry() {
		/*
		 * Reset the entry fields to their defaults
		 */
		isUpdate = false;
		// New entries start with the default box checked and the prefix, replacement and
		// end-character fields filled from string resources; entryId is not reset here.
		pinNumberField.setText("");
		phoneNumberField.setText("");
		cardNameField.setText("");
		defaultCheckBox.setChecked(true);
		replacePrefixField.setText(R.string.default_replace);
		prefixField.setText(R.string.default_prefix);
		endCharField.setText(R.string.default_end_char);
		setTitle(R.string.new_card_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CardUtils.logInfo(TAG, "onCreate()");
		
		setContentView(R.layout.new_entry_dialog);
		setTitle(R.string.new_card_title);
		
		cardNameField = (EditText) findViewById(R.id.cardName);
		phoneNumberField = (EditText) findViewById(R.id.cardPhoneNumber);
		pinNumberField = (EditText) findViewById(R.id.cardPINNumber);
		defaultCheckBox = (CheckBox) findViewById(R.id.defaultCheckBox);
		pinLabelView = (TextView) findViewById(R.id.lblPINNumber);
		totalTalkTimeField = (EditText) findViewById(R.id.totalTalkTime);

		prefixField = (EditText) findViewById(R.id.defaultPrefix);
		replacePrefixField = (EditText) findViewById(R.id.defaultPrefixReplace);
		endCharField = (EditText) findViewById(R.id.endChar);

		// The spinners need their adapters before a restored entry below calls setSelection on
		// them.
		initDelaySpinners();

		// set up the ad layout
		CardUtils.setupAds(this, (LinearLayout) findViewById(R.id.adlayout));
		
		saveOnPause = true;

		// Restores the entry saved under "laststate"; restoredFromState then keeps onResume from
		// overwriting these values with intent data.
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			CardEntry cardEntry = (CardEntry) savedInstanceState.getParcelable("laststate");

			if (cardEntry != null) {
				setTitle(savedInstanceState.getString("title"));
				populateFields(cardEntry);
				entryId = cardEntry.getId();
				restoredFromState = true;
			}
		}
	}

	/**
	 * Ids 1 and 2 match the codes from validateRequiredFields, and OK moves focus to the empty
	 * field; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.empty_field_title).setMessage(
					R.string.empty_field_card_name).setPositiveButton(
					android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							cardNameField.requestFocus();

						}
					});

			dialog = builder.create();
			break;
		case 2:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.empty_field_title)
					.setMessage(R.string.empty_field_accee_number)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									phoneNumberField.requestFocus();
								}
							});
			dialog = builder.create();
		}
		return dialog;
	}

	/*
	 * Creates the menu items
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflate = getMenuInflater();
		menuInflate.inflate(R.menu.card_entry_menu, menu);
		return (super.onCreateOptionsMenu(menu));
	}
	
	/**
	 * Only defers to super; getIntent still returns the starting intent, so onResume keeps reading
	 * that action.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;
		switch (item.getItemId()) {
			// Home goes to the delegate and then falls through to default, so the method returns
			// false for it.
			case android.R.id.home:
				getDelegate().onHomeSelected();
			default:
				break;
			case R.id.menu_save:
				// stop saving on pause
				saveOnPause = false;
				// saveOnPause is cleared before validation, so once Save is chosen a later pause
				// no longer saves, even when a dialog reports a missing field.
				int validationErrorCode = validateRequiredFields();
				if (validationErrorCode > 0) {
					showDialog(validationErrorCode);
				} else {
					saveEntry();
				}
				status = true;
				break;
			case R.id.menu_cancle:
				saveOnPause = false;
				// Result 101 marks a cancel; clearing saveOnPause first stops the pause after
				// finish() from saving the edits.
				setResult(101);
				finish();
				status = true;
				break;
		}
		return status;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		CardUtils.logInfo(TAG, "onPause()");
		
		// Pausing with both required fields filled saves the entry without making it the default,
		// and saveEntry then finishes the activity.
		if (saveOnPause) {
			if (validateRequiredFields() == 0) {
				saveWithoutDefault();
			}
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		CardUtils.logInfo(TAG, "onRestoreInstanceState()");
		// populateFields runs first so that the saved title replaces the update title it sets.
		CardEntry cardEntry = (CardEntry) savedInstanceState.getParcelable("laststate");
		populateFields(cardEntry);
		
		// restore title
		setTitle(savedInstanceState.getString("title"));
	}

	@Override
	public void onResume() {
		super.onResume();
		CardUtils.logInfo(TAG, "onResume()");
		Intent intent = getIntent();

		String action = intent.getAction();

		// Only the first resume without restored state loads from the intent, so edits left in the
		// fields since the last pause are kept.
		boolean isUIInitialized = restoredFromState;
		restoredFromState = true;

		if (isUIInitialized) {
			CardUtils.logInfo(TAG, "Appilcation ui is initialized from savedState ");
		} else if (action != null) {
			// "new_entry" resets the fields; "update_entry" stores the "_id" extra (0 if absent)
			// in entryId before loading; any other action leaves the fields as laid out.
			if (action.equalsIgnoreCase("new_entry")) {
				// user requests a new entry, send the event to flurry
				FlurryAgent.onEvent("new_card_entry");
				prepareNewEntry();
			} else if (action.equalsIgnoreCase("update_entry")) {
				entryId = intent.getLongExtra("_id", 0);
				// user requests to update a card entry send the event to flurry
				FlurryAgent.onEvent("update_card_entry");
				loadEntryForUpdate();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		CardUtils.logInfo(TAG, "onSaveInstanceState()");
		// The current field values are packed into a CardEntry under "laststate" along with the
		// title, and onCreate and onRestoreInstanceState read them back.
		savedInstanceState.putParcelable("laststate", buildEntry());
		// save title 
		savedInstanceState.putString("title", (String) getTitle());
		super.onSaveInstanceState(savedInstanceState);
	}
}
