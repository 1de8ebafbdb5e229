/*
 * Tests ImportExportActivity's backup of all cards to ccapp_backup/ccapp_backup.xml on external
 * storage and its restore from that file. Cards are saved through CardUtils, and the activity is
 * started with the export or import action. Its button is then pressed, and the status text and
 * the stored cards are checked. AsyncTasks run at once on the calling thread, so the work is
 * finished once the looper is drained.
 */
package com.lanvetra.android.ccapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
	Context c = RuntimeEnvironment.getApplication();
	File dir = new File(Environment.getExternalStorageDirectory(), "ccapp_backup");
	File file = new File(dir, "ccapp_backup.xml");

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Each field differs per card so an export can be checked value by value. The PIN is 12 plus
	 * the name, and the PIN delay is one more than the phone delay, so delay 3 writes
	 * pin_number_delay 4.
	 */
	long card(String name, String number, boolean pinless, int delay) {
		CardEntry e = new CardEntry();
		e.setName(name); e.setNumber(number); e.setPin("12" + name); e.setPinless(pinless);
		e.setDefaultPrefix("+"); e.setPrefixReplacement("00"); e.setEndChar("#");
		e.setPhoneNumberDelay(delay); e.setPinNumberDelay(delay + 1); e.setTalkTime(60);
		return CardUtils.saveCard(e, c);
	}

	/**
	 * Describes every stored card, without its id, as one string; the TreeSet sorts the entries so
	 * the result does not depend on load order.
	 */
	String cards() {
		TreeSet<String> s = new TreeSet<>();
		for (CardEntry e : (List<CardEntry>) CardUtils.loadAllCards(c))
			s.add(e.getName() + " " + e.getNumber() + " " + e.getPin() + " " + e.isPinless() + " " + e.getDefaultPrefix()
					+ e.getPrefixReplacement() + e.getEndChar() + " " + e.getPhoneNumberDelay() + " " + e.getPinNumberDelay() + " " + e.getTalkTime());
		return s.toString();
	}

	Activity start(String action) {
		return Robolectric.buildActivity(ImportExportActivity.class, new Intent(action)).setup().get();
	}

	String click(Activity a) {
		a.findViewById(R.id.actionButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) a.findViewById(R.id.statusTextView)).getText().toString();
	}

	@Test
	public void exportWritesEveryCardToSdCard() throws Exception {
		card("Alpha", "0800111", false, 3);
		card("Beta", "0800222", true, 5);
		Activity a = start(ImportExportActivity.ACTION_EXPORT);
		// Storage is not mounted at first, so export reports that and writes no file.
		assertTrue(click(a).contains("SD card is not ready"));
		assertFalse(file.exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(click(a).startsWith("Export successful"));
		String xml = new String(Files.readAllBytes(file.toPath()));
		// Each expected value ends at '<', so the element must hold exactly that text.
		for (String s : new String[] { "<card_>Alpha<", "<card__ph_num_>0800111<", "<card_pin_>12Alpha<",
				"<phone_number_delay>3<", "<pin_number_delay>4<", "<card_>Beta<", "<card__ph_num_>0800222<",
				"<phone_number_delay>5<", "<card_talk_time>60<" })
			assertTrue(s, xml.contains(s));
	}

	@Test
	public void importRestoresExportedCards() {
		card("Alpha", "0800111", false, 3);
		long beta = card("Beta", "0800222", true, 5);
		String before = cards();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(start(ImportExportActivity.ACTION_EXPORT));
		CardEntry b = CardUtils.loadCard(c, beta);
		b.setName("Changed");
		CardUtils.saveCard(b, c);
		// Import puts Beta's exported name back on the same row, and the store then matches the
		// snapshot taken before export.
		String status = click(start(ImportExportActivity.ACTION_IMPORT));
		assertEquals("Beta", CardUtils.loadCard(c, beta).getName());
		assertEquals(before, cards());
		assertTrue(status.contains("imported 2 card(s)"));
	}

	@Test
	public void importWithoutFolderOrFile() {
		Activity a = start(ImportExportActivity.ACTION_IMPORT);
		// These messages contain two spaces, matching the activity's text exactly.
		assertTrue(click(a).contains("Backup directory does not  exists."));
		dir.mkdirs();
		assertTrue(click(a).contains("Backup file does not  exists."));
	}

	@Test
	public void importJoinsSplitTextAndFallsBackOnBadNumbers() throws Exception {
		long old = card("Old", "1", false, 2);
		dir.mkdirs();
		Files.write(file.toPath(), ("<CCApp><Card><card_>New &amp; Co</card_><card__ph_num_>2</card__ph_num_><_id>x</_id>"
				+ "<phone_number_delay>a</phone_number_delay><pin_number_delay>b</pin_number_delay></Card></CCApp>").getBytes());
		// The entity-split name is joined back into New & Co. The non-numeric _id adds the card as
		// a new row, old + 1, leaving Old untouched. The unreadable delays a and b both fall back
		// to 1.
		assertTrue(click(start(ImportExportActivity.ACTION_IMPORT)).contains("imported 1 card(s)"));
		assertEquals(2, CardUtils.loadAllCards(c).size());
		assertEquals("Old", CardUtils.loadCard(c, old).getName());
		CardEntry e = CardUtils.loadCard(c, old + 1);
		assertEquals("New & Co 1 1", e.getName() + " " + e.getPhoneNumberDelay() + " " + e.getPinNumberDelay());
	}
}
