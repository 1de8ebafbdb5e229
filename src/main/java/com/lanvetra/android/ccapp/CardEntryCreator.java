/*
 * Rebuilds CardEntry objects from a Parcel and allocates typed arrays, as Android's Parcelable
 * machinery requires.
 */
package com.lanvetra.android.ccapp;

import android.os.Parcel;
import android.os.Parcelable;

class CardEntryCreator implements Parcelable.Creator<CardEntry> {
	@Override
	public CardEntry createFromParcel(Parcel p) {
		return new CardEntry(p);
	}

	@Override
	public CardEntry[] newArray(int size) {
		return new CardEntry[size];
	}
}
