/*
 * Serves the ccentry2 table of the card database to other components through content URIs, routing
 * each call by matching the URI against a collection pattern and a single-card pattern. The
 * database helper is created in onCreate and every other method asks it for a database, so
 * onCreate must run first. Insert, update and delete work only on the collection URI and then
 * notify observers. Queries accept either URI, narrow a single-card URI to one _id, and register
 * the returned cursor for change notifications.
 */
package com.lanvetra.android.ccapp.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Exposes the ccentry2 table through content URIs under the com.lanvetra.android.ccapp.cards
 * authority.
 */
public class CardProvider extends ContentProvider {

  /**
   * Maps the collection path to 100 and one further path segment of any text to 101; unmatched
   * URIs give NO_MATCH.
   */
  private static final UriMatcher URI_MATCHER = buildUriMatcher();
  private static final int URI_MATCH_CARD = 100;
  private static final int URI_MATCH_CARD_ID = 101;

  /**
   * Maps each allowed column name to itself, so requested column names pass through unchanged;
   * with a null projection the builder selects every mapped column.
   */
  private static HashMap PROJECTION_MAP;

  private DatabaseHelper dbHelper; // database helper

  private static UriMatcher buildUriMatcher() {
    final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    matcher.addURI("com.lanvetra.android.ccapp.cards", "cards", URI_MATCH_CARD);
    matcher.addURI("com.lanvetra.android.ccapp.cards", "cards/*", URI_MATCH_CARD_ID);
    return matcher;
  }

    static {
        PROJECTION_MAP = new HashMap();

        PROJECTION_MAP.put("card_default_prefix", "card_default_prefix");
        PROJECTION_MAP.put("card_default_prefix_rpl", "card_default_prefix_rpl");
        PROJECTION_MAP.put("phone_number_delay", "phone_number_delay");
        PROJECTION_MAP.put("pin_number_delay", "pin_number_delay");
        PROJECTION_MAP.put("card_end_char", "card_end_char");

        PROJECTION_MAP.put("card_", "card_");
        PROJECTION_MAP.put("card__ph_num_", "card__ph_num_");
        PROJECTION_MAP.put("card_pin_", "card_pin_");
        PROJECTION_MAP.put("card_pinless", "card_pinless");
        PROJECTION_MAP.put("card_talk_time", "card_talk_time");
        PROJECTION_MAP.put("card_usage_counter", "card_usage_counter");
        PROJECTION_MAP.put("card_usage_minues", "card_usage_minues");
        PROJECTION_MAP.put("_id", "_id");
        PROJECTION_MAP.put("creation_date", "creation_date");
        PROJECTION_MAP.put("modification_date", "modification_date");
        PROJECTION_MAP.put("default_card_id", "default_card_id");
    }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    switch (URI_MATCHER.match(uri)) {

      case URI_MATCH_CARD:
        // Only the collection URI deletes, using the caller's selection, so a null selection
        // removes every row; observers of the URI are notified even when nothing was deleted.
        int deleteCount = db.delete("ccentry2", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCount;

      default:
        // No other Uris supported.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
  }

  @Override
  public String getType(Uri uri) {
    switch (URI_MATCHER.match(uri)) {
      case URI_MATCH_CARD:
        return "vnd.android.cursor.dir/vnd.ccapp.card";

      case URI_MATCH_CARD_ID:
        return "vnd.android.cursor.item/vnd.ccapp.card";

      default:
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    final int match = URI_MATCHER.match(uri);

    // Null values become an empty set; db.insert then writes NULL into card_ through the
    // null-column argument, the not null constraint rejects it, insert returns -1 and the
    // SQLException below is thrown.
    ContentValues contentValues = (values != null) ? new ContentValues(values)
        : new ContentValues();
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    switch (match) {

      case URI_MATCH_CARD: {
        long cardId = db.insert("ccentry2", "card_", contentValues);
        // db.insert returns -1 on failure; a new row's URI is the collection URI plus its id, e.g.
        // id 7 gives .../cards/7, and that row URI is the one notified.
        if (cardId > 0) {
          Uri cardUri = ContentUris.withAppendedId(CardContract.CONTENT_URI, cardId);
          getContext().getContentResolver().notifyChange(cardUri, null);
          return cardUri;
        }
        break;
      }

      default:
        break;
    }
    // Reached on a failed insert or on any URI other than the collection URI, a single-card one
    // included.
    throw new SQLException("Failed to insert row into " + uri);
  }

  @Override
  public boolean onCreate() {
    Context context = getContext();
    // Only constructs the helper; the database file is opened or created on the first
    // getReadableDatabase or getWritableDatabase call.
    dbHelper = new DatabaseHelper(context);
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {

    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    // Any other URI, unmatched ones included, queries the whole table with just the caller's
    // selection.
    if (URI_MATCHER.match(uri) == URI_MATCH_CARD_ID) {
      // A single-card URI adds its last segment as the _id.
      selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
      // For cards/5 with selection card_pinless=? and args {1}, this gives (card_pinless=?) AND
      // (_id=?) with args {1, 5}; a non-numeric segment matches no row.
      selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
    }
    qb.setTables("ccentry2");
    qb.setProjectionMap(PROJECTION_MAP);

    // If no sort order is specified, use the default order
    sortOrder = TextUtils.isEmpty(sortOrder) ? null : sortOrder;

    // Query the database
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c = qb.query(db, projection, selection, selectionArgs,
        null, null, sortOrder);
    // Lets the cursor observe changes to this URI, which delete and update announce on the
    // collection URI.
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int updateCount = 0;
    switch (URI_MATCHER.match(uri)) {
      case URI_MATCH_CARD:
        // Only the collection URI updates; a null selection changes every row, and observers are
        // notified whatever the count.
        updateCount = db.update("ccentry2",
            values,
            selection,
             selectionArgs );
        getContext().getContentResolver().notifyChange(uri, null);
        break;

      default:
        // No other updates supported
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    return updateCount;
  }

}
