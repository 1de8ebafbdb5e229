package com.lanvetra.android.ccapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.reports.ReportManager;

/**
 * Rewrites an outgoing call so it dials through the default calling card: access number, pauses
 * and PIN, the destination with its prefix swapped, then a terminator.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {

	/**
	 * Defaults that apply until loadDefaultCard copies values from a card.
	 */
	private String accessNumber = "";
	private String pin = "";
	private String terminator = "*";
	private String internationalPrefix = "+";
	private String internationalCode = "00";
	private long defaultCardId = 0L;
	private boolean pinless = false;
	private String cardName = "";

	void endCallService(Context context) {
		CardUtils.logDebug("OutgoingCallReceiver", "endCallService() ");

		Intent intent = new Intent();
		intent.setClass(context, CallService.class);
		intent.setAction("end_call");
		context.startService(intent);
	}

	private void startCallService(Context context, CardEntry cardEntry, String phoneNumber, String divertedNumber) {
		CardUtils.logDebug("OutgoingCallReceiver", "  startCallService() ");

		Intent serviceIntent = new Intent();
		serviceIntent.setAction("start_call");
		serviceIntent.setClass(context, CallService.class);
		serviceIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNumber);
		serviceIntent.putExtra("card_id", cardEntry.getId());
		serviceIntent.putExtra("card_phone_number", cardEntry.getNumber());
		serviceIntent.putExtra("new_number", divertedNumber);
		serviceIntent.putExtra("card_name", cardEntry.getName());
		context.startService(serviceIntent);
	}

	// True for local numbers and for numbers starting with one of the home country codes
	private boolean shouldDivert(Context context, SharedPreferences pref, String phoneNumber) {
		boolean divert = true;

		if (!isLocalCall(phoneNumber)) {
			divert = false;
			String homeCodes = pref.getString(context.getString(R.string.PREF_KEY_HOME_COUNTRY), null);
			if (homeCodes != null && homeCodes.trim().length() > 0) {
				// Spaces around the commas are dropped, so "+44, +33" gives "+44" and "+33".
				String[] phoneNumberPrefixes = homeCodes.trim().split("\\s*,\\s*");
				if (phoneNumberPrefixes != null) {
					for (int i = 0; i < phoneNumberPrefixes.length; i++) {
						divert = phoneNumber.startsWith(phoneNumberPrefixes[i]);
						if (divert) {
							break;
						}
					}
				}
			}
		}

		return divert;
	}

	/**
	 * True when the number starts with any listed specific code. A missing or blank list never
	 * matches.
	 */
	private boolean  matchesSpecificCode(Context context, SharedPreferences pref, String phoneNumber) {
		boolean matches = false; 
		String specificCodes = pref.getString(context.getString(R.string.PREF_KEY_DIVERT_SPECIFIC_CODES), null);
		if (specificCodes != null && specificCodes.trim().length() > 0) {
			String[] phoneNumberPrefixes = specificCodes.trim().split("\\s*,\\s*");
			if (phoneNumberPrefixes != null) {
				for (int i = 0; i < phoneNumberPrefixes.length; i++) {
					if (phoneNumber.startsWith(phoneNumberPrefixes[i])) {
						matches = true;
						break;
					}
				}
			}
		} 
		
		return matches;
	}
	
	private boolean isDivertAll(Context context, SharedPreferences pref) {		
	   return pref.getBoolean(context.getString(R.string.PREF_KEY_DIVERT_ALL), false);
	}

	private boolean isDivertSpecific(Context context, SharedPreferences pref) {		
		   return pref.getBoolean(context.getString(R.string.PREF_KEY_DIVERT_SPECIFIC), false);
		}

	/**
	 * Nothing is rewritten before the EULA is accepted, even though "app_active" defaults to true.
	 */
	private boolean isAppActive(SharedPreferences pref) {
		boolean isAppActive = pref.getBoolean("app_active", true);
		boolean acceptedEula = pref.getBoolean("eula.accepted", false);
		return (isAppActive && acceptedEula);
	}

	/**
	 * Only a number starting with "+" or "00" counts as international.
	 */
	private boolean isLocalCall(String phoneNumber) {
		boolean localCall = !(phoneNumber.startsWith("+") || phoneNumber.startsWith("00"));
		CardUtils.logDebug("OutgoingCallReceiver", "isLocalCall=" + localCall);
		return localCall;
	}

	/**
	 * Returns null and keeps the defaults when no default card is stored or it fails to load.
	 * Field mapping: the default prefix is the one to replace, the prefix replacement takes its
	 * place, and the end char is the terminator.
	 */
	private CardEntry loadDefaultCard(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		long defaultCardId = pref.getLong("default_card_id", -1);
		CardEntry card = null;
		boolean loaded = false;
		if (defaultCardId != -1) {
			card = CardUtils.loadCard(context, defaultCardId);
			if (card != null) {

				this.defaultCardId = defaultCardId;
				accessNumber = card.getNumber();
				pin = card.getPin();
				pinless = card.isPinless();
				internationalPrefix = card.getDefaultPrefix();
				internationalCode = card.getPrefixReplacement();
				terminator = card.getEndChar();

				loaded = true;
			}
		}

		if (loaded) {
			cardName = card.getName();
		}
		return card;
	}

	/**
	 * Loads the card details from preferences. Sets the result number if appropriate
	 */
	@Override
	public void onReceive(Context context, Intent intent) {		
		boolean sendCallIntent;
		ReportManager.init(context);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (isAppActive(pref)) {
			String originalNumber;
			Bundle extras = intent.getExtras();
			originalNumber = extras.getString(Intent.EXTRA_PHONE_NUMBER);
			// The original code and data are kept so the rewritten number goes on with the same
			// code, and the error path can restore the original.
			int origResultCode = getResultCode();
			String newNumber = getResultData();

			try {

				CardEntry cardEntry = loadDefaultCard(context);				

				if (cardEntry != null) {
					sendCallIntent = false;
					// Specific-code mode wins, then divert-all rewrites every number. Otherwise a
					// number is rewritten only when shouldDivert is false, meaning an international
					// number that matches no home code.
					if (isDivertSpecific(context, pref)) {
						sendCallIntent = matchesSpecificCode(context, pref, newNumber);						
					} else {	
					if (isDivertAll(context, pref)) {
						sendCallIntent = true;
					} else {
					sendCallIntent = !shouldDivert(context, pref, newNumber);
					}
				}
					
				} else {
					sendCallIntent = false;
					CardUtils.logDebug("OutgoingCallReceiver", "No calling card details available, so can not divert calls");					
				}

				if (sendCallIntent) {
					StringBuilder number = new StringBuilder();
					number.append(accessNumber);
					// Each comma is a dial pause: getPinNumberDelay() pauses go before the PIN and
					// getPhoneNumberDelay() pauses before the number; values of zero or less add none.
					// Example: PIN delay 2, number delay 1, not pinless, access "A", PIN "P", "+33123" with
					// prefix "+", code "00", terminator "#" gives "A,,P,0033123#". For a pinless
					// card, the PIN and its pauses are left out. A number without the prefix is dialled as it is.
					if (! pinless) {
						int limit = cardEntry.getPinNumberDelay();
						for (int i = 0; i < limit; i++) {
							number.append(',');
						}

						number.append(pin);
					}

					int limit = cardEntry.getPhoneNumberDelay();
					for (int i = 0; i < limit; i++) {
						number.append(',');
					}

					if (newNumber.startsWith(internationalPrefix)) {
						number.append(internationalCode).append(newNumber.substring(internationalPrefix.length()));
					} else {
						number.append(newNumber);
					}
					number.append(terminator);

					final String finalDialNumber = number.toString();
					// Copies the original extras so the other values pass through unchanged.
					Bundle newExtras = new Bundle(extras);
					newExtras.putString(Intent.EXTRA_PHONE_NUMBER, finalDialNumber);
					setResult(origResultCode, finalDialNumber, newExtras);

					// The listener registers itself in its constructor, so no reference is kept
					// here.
					new CallStateListener(this, context, accessNumber, newNumber);
					startCallService(context, cardEntry, newNumber, finalDialNumber);
				} else if (cardEntry != null) {
					CardUtils.logError("OutgoingCallReceiver", " No call divert");
				}
			} catch (Exception e) {
				CardUtils.reportError("OutgoingCallReceiver", " Unable to divert call", e);
				Bundle newExtras1 = new Bundle(extras);
				newExtras1.putString(Intent.EXTRA_PHONE_NUMBER, originalNumber);
				FlurryAgent.onError("call_start", e.getMessage(), getClass().getSimpleName());
				setResult(origResultCode, originalNumber, newExtras1);

			}
		}
	}
}
