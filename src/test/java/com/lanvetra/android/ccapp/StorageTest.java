/*
 * Robolectric tests of the card database file "ccapp". They cover backup and restore through
 * CCAppBackupAgent and DBBackupHelper, reading databases left at older schema versions, and the
 * content provider behind CardContract. Upgrade tests write the old layout straight into the file
 * with SQLiteDatabase and then read it through CardUtils, so they check only what the app makes of
 * that file. The provider tests go through the ContentResolver.
 */
package com.lanvetra.android.ccapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataOutput;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import com.lanvetra.android.ccapp.backup.CCAppBackupAgent;
import com.lanvetra.android.ccapp.backup.DBBackupHelper;
import com.lanvetra.android.ccapp.provider.CardContract;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	Context c = RuntimeEnvironment.getApplication();
	File db = c.getDatabasePath("ccapp");

	@Test
	public void backupAgentSavesAndRestoresDatabase() throws Exception {
		// The card is saved through CardUtils so that the database file exists with one row before
		// the backup.
		CardEntry e = new CardEntry();
		e.setName("Alpha"); e.setNumber("0800");
		CardUtils.saveCard(e, c);
		BackupAgent agent = Robolectric.buildBackupAgent(CCAppBackupAgent.class).create().get();
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		// The cache file receives the new backup state; it is opened for reading and writing, and
		// created if missing.
		ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(c.getCacheDir(), "state"),
				ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
		// null old state: the dispatcher's native state reader is a no-op under Robolectric and would loop
		agent.onBackup(null, out, state);
		// The database is expected under the key "db:db"; if several entities match, the last one
		// wins.
		BackupDataEntity saved = null;
		for (BackupDataEntity x : shadowOf(out).getEntities())
			if (x.key().equals("db:db")) saved = x;
		assertNotNull("no db entity backed up", saved);
		// The database is deleted, so the rows checked below can only come from the restored
		// backup data.
		c.deleteDatabase("ccapp");
		agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(saved).build(), 1, state);
		SQLiteDatabase r = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The card name is stored in column card_ of table ccentry2.
		Cursor cur = r.rawQuery("select card_ from ccentry2", null);
		assertTrue(cur.moveToFirst());
		assertEquals("Alpha", cur.getString(0));
		r.close();
	}

	@Test
	public void emptyDatabaseFileIsBackedUpWithoutHanging() throws Exception {
		db.getParentFile().mkdirs();
		db.createNewFile();
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		Thread t = new Thread(() -> new DBBackupHelper(c).performBackup(null, out, null));
		t.setDaemon(true);
		t.start();
		t.join(5000);
		assertFalse("backup of an empty file hangs", t.isAlive());
		// The first entity written must carry zero bytes of data.
		assertEquals(0, shadowOf(out).getEntities().get(0).data().length);
	}

	/**
	 * Builds ccentry2 with the columns of an older layout plus any extra columns passed in. It
	 * inserts one card named "Old" with number "0800" and usage counter 7, then stamps the file
	 * with the given user version, so CardUtils has to read a database older than its own.
	 */
	void oldDatabase(int version, String columns) {
		db.getParentFile().mkdirs();
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
		d.execSQL("create table ccentry2 (_id integer primary key autoincrement, card_ text not null, card_pin_ text,"
				+ " card__ph_num_ text, card_pinless INTEGER DEFAULT 0, card_default_prefix text DEFAULT '+',"
				+ " card_default_prefix_rpl text DEFAULT '00', card_end_char text DEFAULT '#',"
				+ " card_usage_counter INTEGER DEFAULT 0, card_usage_minues INTEGER DEFAULT 0" + columns + ")");
		d.execSQL("insert into ccentry2 (card_, card__ph_num_, card_usage_counter) values ('Old', '0800', 7)");
		d.setVersion(version);
		d.close();
	}

	/**
	 * Reduces the result to "count name number usage talktime" for the first card. For example, a
	 * version 3 file gives "1 Old 0800 7 0".
	 */
	String loadOnly() {
		List<CardEntry> all = CardUtils.loadAllCards(c);
		assertNotNull("cards not loaded", all);
		CardEntry e = all.get(0);
		return all.size() + " " + e.getName() + " " + e.getNumber() + " " + e.getUsageCounter() + " " + e.getTalkTime();
	}

	@Test
	public void version4DatabaseIsUpgraded() {
		// Version 4 already has the talk time and delay columns, so the row should come through
		// unchanged, with talk time 0.
		oldDatabase(4, ", card_talk_time INTEGER DEFAULT 0, pin_number_delay INTEGER DEFAULT 0, phone_number_delay INTEGER DEFAULT 0");
		assertEquals("1 Old 0800 7 0", loadOnly());
	}

	/**
	 * Version 1 keeps its cards in table ccentry, which has only five columns. Usage and talk time
	 * must read 0 once the card is in the new table.
	 */
	@Test
	public void version1DatabaseIsMovedToNewTable() {
		db.getParentFile().mkdirs();
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
		d.execSQL("create table ccentry (_id integer primary key autoincrement, card_ text not null, card_pin_ text,"
				+ " card__ph_num_ text, card_pinless INTEGER DEFAULT 0)");
		d.execSQL("insert into ccentry (card_, card__ph_num_) values ('Old', '0800')");
		d.setVersion(1);
		d.close();
		assertEquals("1 Old 0800 0 0", loadOnly());
	}

	@Test
	public void version3DatabaseIsUpgraded() {
		// Version 3 has none of the extra columns, yet the usage counter 7 must survive and talk
		// time must read 0.
		oldDatabase(3, "");
		assertEquals("1 Old 0800 7 0", loadOnly());
	}

	@Test
	public void providerQueriesOneCardAndNotifiesDeletes() {
		ContentResolver r = c.getContentResolver();
		CardEntry e = new CardEntry();
		e.setName("A"); CardUtils.saveCard(e, c);
		// saveCard returns the row id of the second card. Querying the content URI with that id
		// appended must return only that row.
		e.setName("B"); long b = CardUtils.saveCard(e, c);
		Cursor cur = r.query(ContentUris.withAppendedId(CardContract.CONTENT_URI, b), new String[] { "card_" }, null, null, null);
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		assertEquals("B", cur.getString(0));
		cur.close();
		// The flag is a one-element array so that the anonymous observer can set it.
		boolean[] changed = new boolean[1];
		r.registerContentObserver(CardContract.CONTENT_URI, true, new ContentObserver(null) {
			public void onChange(boolean self) { changed[0] = true; }
		});
		assertTrue(CardUtils.deleteCard(c, b));
		// Idling the main looper runs any change notification that was posted rather than
		// delivered at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no change notified", changed[0]);
	}

	@Test
	public void providerRejectsUnknownUrisAndNamelessCards() {
		ContentResolver r = c.getContentResolver();
		// The extra path segment in "1/x" fits neither the whole-table form nor the single-card
		// form.
		Uri dir = CardContract.CONTENT_URI, bad = Uri.withAppendedPath(dir, "1/x");
		// The whole table and a single card have different MIME types; only the
		// cursor.dir/cursor.item part differs.
		assertEquals("vnd.android.cursor.dir/vnd.ccapp.card", r.getType(dir));
		assertEquals("vnd.android.cursor.item/vnd.ccapp.card", r.getType(Uri.withAppendedPath(dir, "1")));
		assertThrows(UnsupportedOperationException.class, () -> r.getType(bad));
		assertThrows(IllegalArgumentException.class, () -> r.delete(bad, null, null));
		assertThrows(IllegalArgumentException.class, () -> r.update(bad, new ContentValues(), null, null));
		// An insert with no values, and so no card name, fails with SQLException.
		assertThrows(SQLException.class, () -> r.insert(dir, new ContentValues()));
	}
}
