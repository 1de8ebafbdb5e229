package com.lanvetra.android.ccapp;

import android.content.DialogInterface;

class RefreshClickListener implements DialogInterface.OnClickListener {

	final MainActivity owner;

	RefreshClickListener(MainActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Reloads cards in the background, passing the current shared default card id.
		new CardLoadTask(owner, owner,
				CardListAdapter.defaultCardId, true).execute(new Void[0]);
	}

}
