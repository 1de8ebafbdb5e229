/*
 * Feeds a list view with one row per card. setCards stores the list and asks the view to redraw.
 * getCount and getItemId expose the list's size and each card's stored id. getView fills a new or
 * recycled row from the CardEntry at that position. Each inflated row keeps its child views in a
 * CardViewHolder tag, so the findViewById lookups run only once per row. The default card is found
 * by comparing each card's id with the default_card_id preference, which is read again for every
 * row drawn.
 */
package com.lanvetra.android.ccapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class CardListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private Context context;
	private List cards;
	/**
	 * Static, so every adapter and the click listeners share one selected id and one id to delete.
	 */
	public static long selectedCardId;
	public static long deleteCardId;

	SharedPreferences prefs;

	public CardListAdapter(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		inflater = LayoutInflater.from(context);

	}

	public void setCards(List cards) {
		this.cards = cards;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return cards != null ? cards.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		// Row ids are the cards' database ids, not positions, so click listeners receive the card
		// id. For example, a card with id 12 shown at position 0 reports 12.
		return cards != null ? ((CardEntry) cards.get(position)).getId()
				: position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		CardViewHolder holder = null;
		CardEntry entry = null;
		if (view == null) {
			view = inflater.inflate(R.layout.calling_card, null);
			holder = new CardViewHolder();
			holder.cardName = (TextView) view.findViewById(R.id.cardName);
			holder.defaultIndicator = (ImageView) view
					.findViewById(R.id.defaultIndicator);
			holder.usageCount = (TextView) view.findViewById(R.id.usageCount);
			holder.usedMinutes = (TextView) view.findViewById(R.id.usedMinutes);
			holder.totalTalkTime = (TextView) view
					.findViewById(R.id.totalTalkTime);
			view.setTag(holder);
		} else {
			holder = (CardViewHolder) view.getTag();
		}

		// Any failure while filling the row is reported, and the row view is still returned to the
		// list.
		try {
			entry = (CardEntry) cards.get(position);
			if (entry != null) {
				holder.totalTalkTime.setText(entry.getTalkTime() + "");
				holder.usedMinutes.setText(entry.getUsageMinutes() + "");
				holder.usageCount.setText(entry.getUsageCounter() + "");

				// -1 means no default card is stored, so in that case every row gets the grey
				// indicator.
				long defaultId = prefs.getLong("default_card_id", -1l);

				if (defaultId != -1 && defaultId == entry.getId()) {
					holder.defaultIndicator
							.setImageResource(R.drawable.default_selection);
				} else {
					holder.defaultIndicator
							.setImageResource(R.drawable.circle_grey);
				}

				holder.cardName.setText(entry.getName());

			}
		} catch (Exception e) {
			CardUtils.reportError("MainActivity", "Exception in getView",e);
		}
		return view;
	}
}
