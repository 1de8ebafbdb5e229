package com.lanvetra.android.ccapp;

import android.content.Context;
import android.os.AsyncTask;

/**
 * When deleteCard is true, deletes card cardId in the background. The list is always reloaded
 * afterwards, with the loading state shown first.
 */
class CardLoadTask extends AsyncTask<Void, Void, Void> {

	private long cardId;
	private boolean deleteCard;
	private Context context;

	final MainActivity activity;
	public CardLoadTask(MainActivity activity, Context context, long cardId, boolean deleteCard) {
		this.activity = activity;
		this.cardId = cardId;
		this.deleteCard = deleteCard;
		this.context = context;

	}

	@Override
	protected Void doInBackground(Void... params) {
		if (deleteCard) {
			CardUtils.deleteCard(context, cardId);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.refreshList();
	}

	@Override
	protected void onPreExecute() {
		activity.showLoading();
	}
}
