/*
 * Dialog cancel listener that does nothing when the dialog is cancelled.
 */
package com.lanvetra.android.ccapp;

import android.content.DialogInterface;

final class EmptyCancelListener implements DialogInterface.OnCancelListener {
    public void onCancel(DialogInterface dialogInterface) {}
}
