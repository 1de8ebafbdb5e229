package com.lanvetra.android.ccapp;

import android.content.Context;
import android.os.AsyncTask;

/**
 * When saveCard is true, deletes card cardId in the background. The list is always reloaded
 * afterwards, with the loading state shown first.
 */
class CardLoadTask extends AsyncTask<Void, Void, Void> {

	private long cardId;
	private boolean saveCard;
	private Context context;

	final MainActivity activity;
	public CardLoadTask(MainActivity activity, Context context, long cardId, boolean saveCard) {
		this.activity = activity;
		this.cardId = cardId;
		this.saveCard = saveCard;
		this.context = context;

	}

	@Override
	protected Void doInBackground(Void... params) {
		if (saveCard) {
			CardUtils.deleteCard(context, cardId);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.refreshList2();
	}

	@Override
	protected void onPreExecute() {
		activity.showLoading();
	}
}
