/*
 * Derives the card collection URI by appending the cards segment to the authority URI.
 */
package com.lanvetra.android.ccapp.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class CardContract implements BaseColumns {

    public static final Uri CONTENT_URI = CardAuthority.AUTHORITY_URI.buildUpon().appendPath("cards").build();
                    
}
