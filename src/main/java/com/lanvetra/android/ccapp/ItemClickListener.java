/*
 * Handles a tap in the card list. It stores the row id, which the adapter sets to the card's id,
 * as the shared selected id, then passes that id to the owner's openCardEntry.
 */
package com.lanvetra.android.ccapp;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
			
			final MainActivity owner;
			
			ItemClickListener(MainActivity owner) {
				this.owner = owner;
			}

			public void onItemClick(AdapterView parent, View view, int position, long id) {
				try {
					CardListAdapter.selectedCardId = id;
				} catch (Exception e) {
				}
				owner.openCardEntry(false, id);
			}
		}
