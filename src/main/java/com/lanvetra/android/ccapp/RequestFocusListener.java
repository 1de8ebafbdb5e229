/*
 * When its dialog button is clicked, moves input focus to the card name field of the
 * CardEntryActivity it was built with.
 */
package com.lanvetra.android.ccapp;

import android.content.DialogInterface;

class RequestFocusListener implements DialogInterface.OnClickListener {

    final CardEntryActivity activity;

    RequestFocusListener(CardEntryActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.cardNameField.requestFocus();
    }

}
