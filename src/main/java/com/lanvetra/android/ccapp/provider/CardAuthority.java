/*
 * Holds the base content URI for the card provider's authority.
 */
package com.lanvetra.android.ccapp.provider;

import android.net.Uri;

public class CardAuthority {

    static final Uri AUTHORITY_URI = Uri.parse("content://com.lanvetra.android.ccapp.cards");

}
