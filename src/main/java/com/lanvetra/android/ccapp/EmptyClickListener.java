/*
 * Dialog click listener with an empty onClick, built with the MainActivity it belongs to.
 */
package com.lanvetra.android.ccapp;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {

	final MainActivity owner;

	EmptyClickListener(MainActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
	}

}
