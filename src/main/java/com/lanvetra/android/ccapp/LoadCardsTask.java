/*
 * Loads all cards on a background thread and feeds them to the main screen's adapter. onPreExecute
 * shows the loading state, doInBackground fills the cards field, and onPostExecute uses it on the
 * UI thread.
 */
package com.lanvetra.android.ccapp;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.util.List;

class LoadCardsTask extends AsyncTask<Void, Void, Void>{
	
	final MainActivity activity;
	/**
	 * Set by loadCards off the UI thread and read by showCards only after that finishes. It stays
	 * null if loading returns null.
	 */
	private List cards;
    private Context context;
	
	public LoadCardsTask(MainActivity activity, Context context){
		this.activity = activity;
        this.context = context;
	}
	
    protected Void loadCards(Void... params) {
    	CardUtils.logInfo( "MainActivity" , "Now start loading all cards ");
        cards = CardUtils.loadAllCards(context);
        return null;
    }
    
    protected void showCards(Void result) {
        CardUtils.logDebug("MainActivity", "onPostExecute()");
        // A null or empty list shows the empty state, and the adapter still receives the list
        // either way, null included.
        if (cards != null && cards.size() != 0) {
            activity.emptyView.setVisibility(View.GONE); 
        } else {
            activity.showEmptyState();
        }
        
        activity.cardAdapter.setCards(cards);
        activity.cardAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onPreExecute() {
        CardUtils.logInfo( "MainActivity", "onPreExecute()");
        activity.showLoading();
    }

	@Override
	protected Void doInBackground(Void... params) {
		return loadCards(params);
	}
	@Override
	protected void onPostExecute(Void result) {
		showCards(result);
	}

}
