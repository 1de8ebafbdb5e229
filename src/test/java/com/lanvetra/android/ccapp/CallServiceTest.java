/*
 * Drives CallService through a whole diverted call under Robolectric. A start_call intent must
 * record the card in use and the start time and show a foreground notification. An end_call
 * intent, sent after the start time has been moved back, must then update the card's usage,
 * rewrite the call log entry and stop the service. An in-memory SQLite provider registered under
 * the call_log authority serves the call log rows so the rewritten number can be read back.
 */
package com.lanvetra.android.ccapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Minimal call log provider over an in-memory SQLite table whose columns are, in order, _id,
	 * number, date, type and name; the URI is ignored and deletes change nothing.
	 */
	public static class CallLog extends ContentProvider {
		private SQLiteDatabase db;
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table c(_id integer primary key, number text, date int, type int, name text)");
			return true;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("c", p, s, a, null, null, o); }
		public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, db.insert("c", null, v)); }
		public int update(Uri u, ContentValues v, String s, String[] a) { return db.update("c", v, s, a); }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public String getType(Uri u) { return null; }
	}

	private long card() {
		CardEntry c = new CardEntry();
		c.setName("Card");
		c.setNumber("0800123");
		return CardUtils.saveCard(c, app);
	}

	private ServiceController<CallService> start(long id) {
		Intent i = new Intent(app, CallService.class).setAction("start_call").putExtra("card_id", id)
				.putExtra("card_phone_number", "0800123").putExtra("new_number", "0800123,0033123#")
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "+33123").putExtra("card_name", "Card");
		return Robolectric.buildService(CallService.class, i).create().startCommand(0, 1);
	}

	/**
	 * Moves divert.start.time back by ms so the service measures a call of that length, then sends
	 * end_call as start id 2. It polls for up to 10 s (200 × 50 ms) because the stop is not
	 * required to happen inside startCommand, and it fails if the stop never comes.
	 */
	private CallService end(ServiceController<CallService> sc, long ms) throws InterruptedException {
		prefs.edit().putLong("divert.start.time", System.currentTimeMillis() - ms).commit();
		sc.withIntent(new Intent(app, CallService.class).setAction("end_call")).startCommand(0, 2);
		for (int i = 0; i < 200 && !shadowOf(sc.get()).isStoppedBySelf(); i++) Thread.sleep(50);
		assertTrue(shadowOf(sc.get()).isStoppedBySelf());
		return sc.get();
	}

	private long row(String number, long date) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.DATE, date);
		v.put(Calls.TYPE, Calls.OUTGOING_TYPE);
		return ContentUris.parseId(app.getContentResolver().insert(Calls.CONTENT_URI, v));
	}

	/**
	 * Reads column 1, which is number in the provider's table, for the row with that _id.
	 */
	private String number(long row) {
		Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(Calls.CONTENT_URI, row), null, "_id=" + row, null, null);
		c.moveToFirst();
		String n = c.getString(1);
		c.close();
		return n;
	}

	@Test
	public void callIsTrackedFromStartToEnd() throws Exception {
		Robolectric.setupContentProvider(CallLog.class, "call_log");
		long id = card();
		ServiceController<CallService> sc = start(id);
		assertEquals(id, prefs.getLong("card.id.inuse", 0));
		assertTrue(System.currentTimeMillis() - prefs.getLong("divert.start.time", 0) < 5000);
		Notification n = shadowOf(sc.get()).getLastForegroundNotification();
		assertTrue(shadowOf(n).getContentText().toString().contains("Card"));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(nm).size());
		// Two outgoing rows: only the one holding the dial string passed as new_number is expected
		// to change, back to the number the user dialled.
		long old = row("0800123,0033999#", 1000);
		long last = row("0800123,0033123#", 2000);
		// 3 min 50 s of talk is recorded as 3 minutes, so part minutes are dropped.
		CallService svc = end(sc, 3 * 60000 + 50000);
		CardEntry c = CardUtils.loadCard(app, id);
		assertEquals(1, c.getUsageCounter());
		assertEquals(3, c.getUsageMinutes());
		assertEquals("+33123", number(last));
		assertEquals("0800123,0033999#", number(old));
		assertTrue(shadowOf(svc).isForegroundStopped());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void restartWithoutIntentEndsTheCall() throws Exception {
		long id = card();
		CallService svc = start(id).get();
		// A null intent is handled as the end of the call: the service stops itself and still
		// counts one use.
		svc.onStartCommand(null, 0, 2);
		for (int i = 0; i < 200 && !shadowOf(svc).isStoppedBySelf(); i++) Thread.sleep(50);
		assertTrue(shadowOf(svc).isStoppedBySelf());
		assertEquals(1, CardUtils.loadCard(app, id).getUsageCounter());
	}

	@Test
	public void usageAddsUpOverCalls() throws Exception {
		long id = card();
		end(start(id), 3 * 60000);
		// 3:00 adds 3 minutes and 2:59 adds 2, giving 5 minutes over two uses.
		end(start(id), 2 * 60000 + 59000);
		CardEntry c = CardUtils.loadCard(app, id);
		assertEquals(2, c.getUsageCounter());
		assertEquals(5, c.getUsageMinutes());
	}
}
