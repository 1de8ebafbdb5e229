/*
 * Dialog click handler that, for any button, returns focus to the card entry screen's phone number
 * field.
 */
package com.lanvetra.android.ccapp;

import android.content.DialogInterface;

class EmptyNumberDialogListener implements DialogInterface.OnClickListener {
	final CardEntryActivity activity;

	EmptyNumberDialogListener(CardEntryActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.phoneNumberField.requestFocus();
	}
}
