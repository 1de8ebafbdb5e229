package com.lanvetra.android.ccapp;

import android.content.DialogInterface;

class RefreshClickListener implements DialogInterface.OnClickListener {

	final MainActivity owner;

	RefreshClickListener(MainActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Deletes the card chosen for deletion in the background, then reloads the list.
		new CardLoadTask(owner, owner,
				CardListAdapter.deleteCardId, true).execute(new Void[0]);
	}

}
