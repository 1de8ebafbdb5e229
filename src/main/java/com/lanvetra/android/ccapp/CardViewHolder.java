/*
 * Holds one card row's child views so getView can reuse them without new lookups.
 */
package com.lanvetra.android.ccapp;

import android.widget.ImageView;
import android.widget.TextView;

class CardViewHolder {
	TextView cardName, usageCount, usedMinutes, totalTalkTime;
	ImageView defaultIndicator;

}
