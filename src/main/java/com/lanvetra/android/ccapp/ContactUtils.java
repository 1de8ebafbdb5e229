/*
 * Resolves a phone number to a contact display name through the contacts provider's phone lookup,
 * marking the contact as contacted when one is found, and builds the absolute path of the app's
 * database file from the backup agent's package name.
 */
package com.lanvetra.android.ccapp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import com.lanvetra.android.ccapp.backup.CCAppBackupAgent;

public class ContactUtils {

    /**
     * Column order matters because lookupContactName reads the id at index 0 and the name at index
     * 1.
     */
    private static final String[] projection = new String[] {
        	ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME
    };
    /**
     * 
     * @param context context
     * @return return name of contact if number is found in contacts list otherwise null
     */
    public static String lookupContactName(Context context, String number){
    	String name = null;
        CardUtils.logDebug("Util2", "updateContactLookupStats() ");
        ContentResolver resolver = context.getContentResolver();
        // The number is URI-encoded as a path segment, so characters such as '+' or '#' reach the
        // lookup intact.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        Cursor cursor = resolver.query(uri, projection, null,
                null, null);
        if(cursor != null){
            // Only the first matching row is used, and other contacts sharing the number are
            // ignored. With no match, name stays null.
            if(cursor.moveToFirst()){
                long contactId = cursor.getLong(0);
                name = cursor.getString(1);
                // Each successful lookup also records the contact as contacted.
                ContactsContract.Contacts.markAsContacted(resolver,contactId);
            }
            cursor.close();
        }
        
        return name;
    }

    /**
     * @return path of the app's database file
     */
    public static String getDatabasePath(){
        // With a data directory of /data this yields
        // /data/data/com.lanvetra.android.ccapp/databases/ccapp.
        String path = Environment.getDataDirectory() + "/data/" + CCAppBackupAgent.packageName + "/databases/ccapp";
        return path;
    }
}
