/*
 * Starts a SendLogTask on each click, passing this listener so the task can reach the owning
 * MainActivity.
 */
package com.lanvetra.android.ccapp;

import android.content.DialogInterface;

class SendLogClickListener implements DialogInterface.OnClickListener {
	final MainActivity owner;

	SendLogClickListener(MainActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		new SendLogTask(this).execute();
	}
}
