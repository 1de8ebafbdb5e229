/*
 * Tests how an outgoing call is rewritten to go through the default calling card. Each dial sends
 * an ordered NEW_OUTGOING_CALL broadcast and reads the number left at its end. The tests check
 * which numbers are diverted under the home country, divert-all and divert-specific settings, and
 * what CallService is told. They also check that the phone state listener ends the call service
 * only after the line has gone off hook and back to idle.
 */
package com.lanvetra.android.ccapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Expected start of every diverted number for the PIN card below: its access number, pauses,
	 * its PIN and a further pause.
	 */
	private static final String VIA = "0800123,,4321,";

	private long card(boolean pinless) {
		CardEntry c = new CardEntry();
		c.setName("Card");
		c.setNumber("0800123");
		c.setPin("4321");
		c.setPinless(pinless);
		c.setDefaultPrefix("+");
		c.setPrefixReplacement("00");
		c.setEndChar("#");
		c.setPinNumberDelay(2);
		c.setPhoneNumberDelay(1);
		long id = CardUtils.saveCard(c, app);
		prefs.edit().putBoolean("eula.accepted", true).putLong("default_card_id", id).commit();
		return id;
	}

	private void set(int key, Object v) {
		SharedPreferences.Editor e = prefs.edit();
		if (v instanceof Boolean) e.putBoolean(app.getString(key), (Boolean) v);
		else e.putString(app.getString(key), (String) v);
		e.commit();
	}

	/**
	 * The final receiver runs after every other receiver, so its result data is the number that
	 * would be dialled; draining the main looper delivers the broadcast.
	 */
	private String dial(String number) {
		String[] out = new String[1];
		Intent i = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		app.sendOrderedBroadcast(i, null, new BroadcastReceiver() {
			public void onReceive(Context c, Intent in) { out[0] = getResultData(); }
		}, null, Activity.RESULT_OK, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		return out[0];
	}

	@Test
	public void internationalNumberIsDialledThroughDefaultCard() {
		long id = card(false);
		set(R.string.PREF_KEY_HOME_COUNTRY, "+44");
		// +33123 is outside the home code +44, so the card's + to 00 replacement and # end give
		// VIA + 0033123#.
		assertEquals(VIA + "0033123#", dial("+33123"));
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(CallService.class.getName(), s.getComponent().getClassName());
		assertEquals("start_call", s.getAction());
		assertEquals(id, s.getLongExtra("card_id", 0));
		assertEquals("0800123", s.getStringExtra("card_phone_number"));
		assertEquals("+33123", s.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		assertEquals(VIA + "0033123#", s.getStringExtra("new_number"));
		assertEquals("Card", s.getStringExtra("card_name"));
	}

	@Test
	public void localAndHomeCodeNumbersAreLeftAlone() {
		card(false);
		set(R.string.PREF_KEY_HOME_COUNTRY, "+44,0044");
		// The home setting can list several codes separated by commas. Numbers with either code,
		// or without an international prefix, pass unchanged, while the + and 00 forms of another
		// code are both diverted.
		assertEquals("0123", dial("0123"));
		assertEquals("+44123", dial("+44123"));
		assertEquals("0044123", dial("0044123"));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(VIA + "0033123#", dial("+33123"));
		assertEquals(VIA + "0033123#", dial("0033123"));
	}

	@Test
	public void divertSpecificDivertsOnlyMatchingCodes() {
		card(false);
		set(R.string.PREF_KEY_HOME_COUNTRY, "+33");
		set(R.string.PREF_KEY_DIVERT_SPECIFIC, true);
		set(R.string.PREF_KEY_DIVERT_SPECIFIC_CODES, "+33,01");
		assertEquals(VIA + "0033123#", dial("+33123"));
		// With divert-specific on, only numbers that start with a listed code are diverted, even
		// those with the home code +33; 0123 has no + to replace, so it only gains #.
		assertEquals(VIA + "0123#", dial("0123"));
		assertEquals("+49123", dial("+49123"));
		assertEquals("0223", dial("0223"));
	}

	@Test
	public void divertAllDivertsLocalAndHomeCodeNumbers() {
		card(false);
		set(R.string.PREF_KEY_HOME_COUNTRY, "+44");
		set(R.string.PREF_KEY_DIVERT_ALL, true);
		// Divert-all sends local and home-code numbers through the card as well.
		assertEquals(VIA + "0123#", dial("0123"));
		assertEquals(VIA + "0044123#", dial("+44123"));
	}

	@Test
	public void inactiveAppUnacceptedEulaOrNoCardLeaveNumberAlone() {
		card(false);
		prefs.edit().putBoolean("app_active", false).commit();
		assertEquals("+33123", dial("+33123"));
		prefs.edit().putBoolean("app_active", true).putBoolean("eula.accepted", false).commit();
		assertEquals("+33123", dial("+33123"));
		prefs.edit().putBoolean("eula.accepted", true).remove("default_card_id").commit();
		assertEquals("+33123", dial("+33123"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pinlessCardDialsNoPin() {
		card(true);
		// A pinless card dials the access number, a single pause, then the number.
		assertEquals("0800123,0033123#", dial("+33123"));
	}

	@Test
	public void callGoingIdleAfterOffHookEndsCallService() {
		card(false);
		dial("+33123");
		shadowOf(app).clearStartedServices();
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		// Idle before any off-hook state ends nothing. Off hook followed by idle sends end_call
		// once, and a second such cycle starts no further service.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals("end_call", s.getAction());
		assertEquals(CallService.class.getName(), s.getComponent().getClassName());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
