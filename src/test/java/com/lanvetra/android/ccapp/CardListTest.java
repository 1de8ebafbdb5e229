/*
 * Tests the card list in MainActivity and the card form in CardEntryActivity together. Cards are
 * saved through CardUtils or through the form, and the list is read back row by row as text. Edits
 * come from menu items, row taps, context menu entries and activity pause. AsyncTasks run at once
 * on the calling thread and the main looper is drained after each step, so every list refresh is
 * done before the assertions.
 */
package com.lanvetra.android.ccapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.*;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardListTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs.edit().putBoolean("eula.accepted", true)
				.putString(app.getString(R.string.PREF_KEY_HOME_COUNTRY), "+44").commit();
	}

	/**
	 * The talk time also builds the access number, so talk 30 gives number 080030. The 3 ms sleep
	 * keeps each save's change time apart, which the list order depends on.
	 */
	private long save(long id, String name, int talk) throws Exception {
		CardEntry c = new CardEntry();
		c.setId(id);
		c.setName(name);
		c.setNumber("0800" + talk);
		c.setPin("12");
		c.setTalkTime(talk);
		c.setPhoneNumberDelay(3);
		c.setPinNumberDelay(5);
		Thread.sleep(3);
		return CardUtils.saveCard(c, app);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<MainActivity> main() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
		idle();
		return c;
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.cardListView);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Renders the visible rows as name,talk time,used minutes,use count, followed by * for the
	 * default card, nothing for the grey circle and ? for any other indicator, with each row ended
	 * by ';', e.g. "A2,90,7,1*;".
	 */
	private static String rows(Activity a) {
		ListView lv = list(a);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			int res = shadowOf(((ImageView) r.findViewById(R.id.defaultIndicator)).getDrawable()).getCreatedFromResId();
			s.append(text(r, R.id.cardName)).append(',').append(text(r, R.id.totalTalkTime)).append(',')
					.append(text(r, R.id.usedMinutes)).append(',').append(text(r, R.id.usageCount))
					.append(res == R.drawable.default_selection ? "*" : res == R.drawable.circle_grey ? "" : "?").append(';');
		}
		return s.toString();
	}

	/**
	 * Long-presses a row and picks an entry from the dialog it opens; index 0 makes the card the
	 * default and index 1 asks to delete it.
	 */
	private static void contextItem(Activity a, int row, int index) {
		list(a).getChildAt(row).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, 0);
		idle();
	}

	/**
	 * getNextStartedActivity consumes the intent, so callers that inspect it first use
	 * peekNextStartedActivity.
	 */
	private static CardEntryActivity entry(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(CardEntryActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(CardEntryActivity.class, i).setup().get();
	}

	private static EditText field(Activity a, int id) {
		return a.findViewById(id);
	}

	@Test
	public void listShowsCardsOldestChangeFirst() throws Exception {
		assertEquals(app.getString(R.string.no_entries), text(main().get().getWindow().getDecorView(), R.id.emptyText));
		long a = save(0, "A", 60);
		long b = save(0, "B", 30);
		// Usage of 7 minutes makes A show 7 used minutes and one use. Re-saving A under the same
		// id as A2 keeps that usage but makes A the most recently changed card, so B comes first.
		CardUtils.updateCardUsage(app, a, 7);
		save(a, "A2", 90);
		prefs.edit().putLong("default_card_id", a).commit();
		assertEquals("B,30,0,0;A2,90,7,1*;", rows(main().get()));
	}

	@Test
	public void newCardValidatesSavesAndIsListed() throws Exception {
		ActivityController<MainActivity> mc = main();
		shadowOf(mc.get()).clickMenuItem(R.id.menu_new_entry);
		Intent i = shadowOf(mc.get()).peekNextStartedActivity();
		assertEquals("new_entry", i.getAction());
		CardEntryActivity e = entry(mc.get());
		assertEquals("+", field(e, R.id.defaultPrefix).getText().toString());
		assertEquals("00", field(e, R.id.defaultPrefixReplace).getText().toString());
		assertEquals("#", field(e, R.id.endChar).getText().toString());
		assertTrue(((CheckBox) e.findViewById(R.id.defaultCheckBox)).isChecked());
		// Each step saves with a required field empty, and confirming the error dialog must move
		// focus from the talk time field to that field. The name is filled after the first step,
		// so the second step fails only on the access number.
		int[][] steps = { { R.id.cardName, R.string.empty_field_card_name }, { R.id.cardPhoneNumber, R.string.empty_field_accee_number } };
		for (int[] s : steps) {
			field(e, R.id.totalTalkTime).requestFocus();
			shadowOf(e).clickMenuItem(R.id.menu_save);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(app.getString(s[1]), shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(field(e, s[0]).hasFocus());
			field(e, R.id.cardName).setText("New");
		}
		field(e, R.id.cardPhoneNumber).setText("0800");
		shadowOf(e).clickMenuItem(R.id.menu_save);
		List<?> cards = CardUtils.loadAllCards(app);
		assertEquals(1, cards.size());
		long id = ((CardEntry) cards.get(0)).getId();
		// The form opened with its default box ticked, and the saved card became the default.
		assertEquals(id, prefs.getLong("default_card_id", -1));
		assertEquals(app.getString(R.string.card_entry_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());
		// The list shows the new card only after a pause and resume of MainActivity.
		mc.pause().resume();
		idle();
		assertEquals("New,0,0,0*;", rows(mc.get()));
	}

	@Test
	public void tapRowEditsSameCard() throws Exception {
		save(0, "A", 60);
		long b = save(0, "B", 30);
		MainActivity m = main().get();
		ListView lv = list(m);
		// Rows are oldest change first, so position 1 is B.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		Intent i = shadowOf(m).peekNextStartedActivity();
		assertEquals("update_entry", i.getAction());
		assertEquals(b, i.getLongExtra("_id", 0));
		CardEntryActivity e = entry(m);
		assertEquals("B", field(e, R.id.cardName).getText().toString());
		assertEquals("080030", field(e, R.id.cardPhoneNumber).getText().toString());
		assertEquals("30", field(e, R.id.totalTalkTime).getText().toString());
		assertEquals("3", ((Spinner) e.findViewById(R.id.phoneNumberDelaySpinner)).getSelectedItem());
		assertEquals("5", ((Spinner) e.findViewById(R.id.pinNumberDelaySpinner)).getSelectedItem());
		field(e, R.id.cardName).setText("B2");
		shadowOf(e).clickMenuItem(R.id.menu_save);
		// Saving an update_entry form rewrites card b in place: there are still two cards, and the
		// delays from the spinners are kept.
		assertEquals(2, CardUtils.loadAllCards(app).size());
		CardEntry c = CardUtils.loadCard(app, b);
		assertEquals("B2", c.getName());
		assertEquals(3, c.getPhoneNumberDelay());
		assertEquals(5, c.getPinNumberDelay());
		assertEquals(app.getString(R.string.card_entry_updated), ShadowToast.getTextOfLatestToast());
	}

	private ActivityController<CardEntryActivity> filledNewEntry() {
		Intent i = new Intent("new_entry").setClass(app, CardEntryActivity.class);
		ActivityController<CardEntryActivity> c = Robolectric.buildActivity(CardEntryActivity.class, i).setup();
		field(c.get(), R.id.cardName).setText("Left");
		field(c.get(), R.id.cardPhoneNumber).setText("0800");
		return c;
	}

	@Test
	public void leaveSavesWithoutDefaultCancelSavesNothing() throws Exception {
		ActivityController<CardEntryActivity> c = filledNewEntry();
		// Cancel finishes the form, and the pause that follows saves nothing. loadAllCards returns
		// null, not an empty list, when there are no cards.
		shadowOf(c.get()).clickMenuItem(R.id.menu_cancle);
		assertTrue(c.get().isFinishing());
		c.pause();
		assertNull(CardUtils.loadAllCards(app));
		long a = save(0, "A", 60);
		prefs.edit().putLong("default_card_id", a).commit();
		// Leaving a filled form by pause alone saves it as a second card, while the earlier
		// default card a stays the default.
		filledNewEntry().pause();
		List<?> cards = CardUtils.loadAllCards(app);
		assertEquals(2, cards.size());
		assertEquals("Left", ((CardEntry) cards.get(1)).getName());
		assertEquals(a, prefs.getLong("default_card_id", -1));
	}

	@Test
	public void unsavedInputSurvivesPauseAndResume() {
		ActivityController<CardEntryActivity> c = filledNewEntry();
		// With the access number cleared, a pause saves nothing, yet the typed name is still in
		// the form after resuming.
		field(c.get(), R.id.cardPhoneNumber).setText("");
		c.pause().resume();
		assertEquals("Left", field(c.get(), R.id.cardName).getText().toString());
		assertNull(CardUtils.loadAllCards(app));
	}

	@Test
	public void setDefaultFromContextMenu() throws Exception {
		long a = save(0, "A", 60);
		long b = save(0, "B", 30);
		prefs.edit().putLong("default_card_id", a).commit();
		MainActivity m = main().get();
		assertEquals("A,60,0,0*;B,30,0,0;", rows(m));
		// Row 1 is B; entry 0 moves the default mark from A to B.
		contextItem(m, 1, 0);
		assertEquals(b, prefs.getLong("default_card_id", -1));
		assertEquals("A,60,0,0;B,30,0,0*;", rows(m));
	}

	@Test
	public void deleteFromContextMenu() throws Exception {
		long a = save(0, "A", 60);
		save(0, "B", 30);
		MainActivity m = main().get();
		// Entry 1 on row 1 opens a confirmation; only its positive button deletes card B.
		contextItem(m, 1, 1);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.delete_card_message), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		List<?> cards = CardUtils.loadAllCards(app);
		assertEquals(1, cards.size());
		assertEquals(a, ((CardEntry) cards.get(0)).getId());
		assertEquals("A,60,0,0;", rows(m));
	}

	/**
	 * The ad area must be 320 by 52 dp converted to pixels and truncated, e.g. 480 by 78 at
	 * density 1.5. It must also be centred horizontally, hold the adwhirl_layout view and be
	 * visible.
	 */
	private static void assertAds(Activity a) {
		LinearLayout l = a.findViewById(R.id.adlayout);
		float dp = a.getResources().getDisplayMetrics().density;
		assertEquals((int) (320 * dp), l.getLayoutParams().width);
		assertEquals((int) (52 * dp), l.getLayoutParams().height);
		assertEquals(Gravity.CENTER_HORIZONTAL, l.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertNotNull(l.findViewById(R.id.adwhirl_layout));
		assertEquals(View.VISIBLE, l.getVisibility());
	}

	@Test
	public void adsAreaOnListAndEntryHiddenWhenOff() {
		assertAds(main().get());
		assertAds(filledNewEntry().get());
		// Turning ads.status off hides the ad area with GONE, so it takes no space.
		prefs.edit().putBoolean("ads.status", false).commit();
		assertEquals(View.GONE, main().get().findViewById(R.id.adlayout).getVisibility());
	}
}
