/*
 * Creates and migrates the SQLite database behind the card provider, keeping its single card table
 * ccentry2 at schema version 5. A fresh install builds the full table in onCreate. An older
 * database goes through onUpgrade, which either rebuilds from the old ccentry table or adds the
 * columns each later version brought. The create statement appears in both paths, so a column
 * added to one must be added to the other and to the provider's projection map.
 */
package com.lanvetra.android.ccapp.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvetra.android.ccapp.CardUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The fully qualified class name, used as the log tag.
     */
    private static final String TAG = DatabaseHelper.class.getName();

    public DatabaseHelper(Context context) {
        // Opens the database named ccapp at version 5 with the default cursor factory; raising
        // that number makes the next open run onUpgrade with the stored version as oldVersion.
        super(context, "ccapp", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CardUtils.logDebug(TAG, "  DatabaseHelper.onCreate  create table ccentry2 (_id integer primary key autoincrement, card_ text not null,  card_pin_ text,card__ph_num_ text,card_pinless INTEGER  DEFAULT 0,card_default_prefix text DEFAULT '+',card_default_prefix_rpl text DEFAULT '00',card_end_char text  DEFAULT '#' ,card_usage_counter INTEGER  DEFAULT 0,card_usage_minues INTEGER  DEFAULT 0,card_talk_time INTEGER  DEFAULT 0,phone_number_delay INTEGER  DEFAULT 0,pin_number_delay INTEGER  DEFAULT 0,creation_date INTEGER  DEFAULT 0,modification_date INTEGER  DEFAULT 0,default_card_id INTEGER  DEFAULT 0);");
        // Runs only when no database exists yet and builds every version 5 column at once, so no
        // upgrade step follows a fresh install.
        db.execSQL("create table ccentry2 (_id integer primary key autoincrement, card_ text not null,  card_pin_ text,card__ph_num_ text,card_pinless INTEGER  DEFAULT 0,card_default_prefix text DEFAULT '+',card_default_prefix_rpl text DEFAULT '00',card_end_char text  DEFAULT '#' ,card_usage_counter INTEGER  DEFAULT 0,card_usage_minues INTEGER  DEFAULT 0,card_talk_time INTEGER  DEFAULT 0,phone_number_delay INTEGER  DEFAULT 0,pin_number_delay INTEGER  DEFAULT 0,creation_date INTEGER  DEFAULT 0,modification_date INTEGER  DEFAULT 0,default_card_id INTEGER  DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CardUtils.logDebug(TAG,
                "Upgrading database from version " + oldVersion + " to " +
                        newVersion + ", which will migrate all old data " +
                        "to new table ");

        // A failed statement skips all later ones. The exception is thrown on, so the whole upgrade
        // is rolled back, the old version stays recorded, and the next open tries again.
        try {
            // Below version 2 the cards sit in ccentry; only four columns are copied and _id is
            // not, so rows get new ids and every other column takes its default, e.g. prefix '+'
            // and replacement '00'.
            if (oldVersion < 2) {
                db.execSQL("create table ccentry2 (_id integer primary key autoincrement, card_ text not null,  card_pin_ text,card__ph_num_ text,card_pinless INTEGER  DEFAULT 0,card_default_prefix text DEFAULT '+',card_default_prefix_rpl text DEFAULT '00',card_end_char text  DEFAULT '#' ,card_usage_counter INTEGER  DEFAULT 0,card_usage_minues INTEGER  DEFAULT 0,card_talk_time INTEGER  DEFAULT 0,phone_number_delay INTEGER  DEFAULT 0,pin_number_delay INTEGER  DEFAULT 0,creation_date INTEGER  DEFAULT 0,modification_date INTEGER  DEFAULT 0,default_card_id INTEGER  DEFAULT 0);");
                db.execSQL("INSERT INTO ccentry2 (card_, card_pin_, card__ph_num_, card_pinless)  SELECT  card_, card_pin_, card__ph_num_, card_pinless FROM ccentry");
                db.execSQL("DROP TABLE ccentry");
                // The new table already has every version 5 column.
                return;
            }
            // Cases have no break, so control enters at the step just past oldVersion and falls
            // through every later one up to 5; from version 3, case 4 adds three columns, case 5
            // adds three more, then the method returns. newVersion is never consulted.
            switch (oldVersion + 1) {
                case 1:
                    db.execSQL("create table ccentry2 (_id integer primary key autoincrement, card_ text not null,  card_pin_ text,card__ph_num_ text,card_pinless INTEGER  DEFAULT 0,card_default_prefix text DEFAULT '+',card_default_prefix_rpl text DEFAULT '00',card_end_char text  DEFAULT '#' ,card_usage_counter INTEGER  DEFAULT 0,card_usage_minues INTEGER  DEFAULT 0,card_talk_time INTEGER  DEFAULT 0,phone_number_delay INTEGER  DEFAULT 0,pin_number_delay INTEGER  DEFAULT 0,creation_date INTEGER  DEFAULT 0,modification_date INTEGER  DEFAULT 0,default_card_id INTEGER  DEFAULT 0);");
                    db.execSQL("INSERT INTO ccentry2 (card_, card_pin_, card__ph_num_, card_pinless)  SELECT  card_, card_pin_, card__ph_num_, card_pinless FROM ccentry");
                    db.execSQL("DROP TABLE ccentry"); // "ccentry" is the table of the old schema

                case 2: ;
                case 3: {
                    // ADD fails if the column already exists, which ends the upgrade through the
                    // catch below and rolls it back.
                    db.execSQL("ALTER TABLE ccentry2 ADD card_usage_counter INTEGER default 0 ");
                    db.execSQL("ALTER TABLE ccentry2 ADD card_usage_minues INTEGER default 0 ");
                }

                case 4: {
                    CardUtils.logDebug(TAG,
                    "Upgrading db to version 4");
                    // Each ALTER gives rows that already exist the default 0 in the new column.
                    db.execSQL("ALTER TABLE ccentry2 ADD  card_talk_time INTEGER default 0  ");
                    db.execSQL("ALTER TABLE ccentry2 ADD  pin_number_delay INTEGER default 0  ");
                    db.execSQL("ALTER TABLE ccentry2 ADD  phone_number_delay INTEGER default 0  ");
                }
                case 5: {
                    CardUtils.logDebug(TAG, "Upgrading db to version 5");
                    db.execSQL("ALTER TABLE ccentry2 ADD  creation_date INTEGER default 0  ");
                    db.execSQL("ALTER TABLE ccentry2 ADD  modification_date INTEGER default 0  ");
                    db.execSQL("ALTER TABLE ccentry2 ADD  default_card_id INTEGER default 0  ");
                }
               return;

            }
        } catch (Exception e) {
            // The report carries an empty message, so the exception holds the detail; rethrowing
            // needs no throws clause because the try block throws only unchecked exceptions.
            CardUtils.reportError(TAG, "", e);
            throw e;
        }
    }

}
