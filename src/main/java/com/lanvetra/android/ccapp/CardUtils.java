/*
 * Static helpers shared by the app's screens: card storage through the content resolver at
 * CardContract.CONTENT_URI, plus preferences, ads, sharing, toggling the call receiver component,
 * and logging. loadCard and loadAllCards both map rows with cursorToCard, which depends on queries
 * returning columns in CARD_COLUMNS order. saveCard, deleteCard and updateCardUsage write back by
 * _id. Query and delete failures are caught and passed to reportError, which logs them and
 * forwards the stack trace to FlurryAgent. Info and debug logging is switched off in production
 * builds, while error logging always runs.
 */
package com.lanvetra.android.ccapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.flurry.android.FlurryAgent;
import com.lanvetra.android.ccapp.adwhirl.MyAdwhirlListner;
import com.lanvetra.android.ccapp.config.AppConfig;
import com.lanvetra.android.ccapp.provider.CardContract;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class CardUtils {

	public static String[] CARD_COLUMNS;

	/**
	 * Set only by the static block: it becomes true once the probe call returns without throwing.
	 * isNewDevice reports it.
	 */
	private static boolean deviceSupported = false;

	static {
		// fails on devices older than Android 2.0
		try {
			// Catching Throwable rather than Exception also covers Errors, such as linkage errors,
			// leaving deviceSupported false.
			DeviceProbe.ensureContactsLoaded();
			deviceSupported = true;
		} catch (Throwable t) {

		}
		// Order matters because cursorToCard reads columns by index in this order; inserting or
		// moving a name shifts every field after it.
		CARD_COLUMNS = new String[] { "_id", "card_default_prefix",
				"card_default_prefix_rpl", "phone_number_delay",
				"pin_number_delay", "card_end_char", "card_", "card__ph_num_",

				"card_pin_", "card_pinless", "card_talk_time", "card_usage_counter",
				"card_usage_minues", "default_card_id", "creation_date",
				"modification_date" };
	}

	public final static String LINE_SEPARATOR = System
			.getProperty("line.separator");

	/**
	 * Returns the card whose _id equals cardId, or null when the query throws, returns no cursor,
	 * or finds no row. Any cursor that was opened is closed in the finally block.
	 */
	public static CardEntry loadCard(Context context, long cardId) {

		CardEntry card = null;
		Cursor c = null;

		String where = "_id=?";
		String[] whereArgs = { Long.toString(cardId) };
		try {
			c = context.getContentResolver().query(CardContract.CONTENT_URI, CARD_COLUMNS,
					where, whereArgs, null);
		} catch (Exception e) {
			CardUtils.reportError("Util", e.getMessage(), e);
		}

		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						card = cursorToCard(c);
					}
				}
			} finally {
				c.close();
			}
		}

		return card;
	}

	/**
	 * Reads only the cursor's current row, so callers must position it first and must have queried
	 * with CARD_COLUMNS. For example, index 6 (card_) becomes the name, and an int of 1 at index 9
	 * (card_pinless) becomes true.
	 */
	public static CardEntry cursorToCard(Cursor cursor) {
		CardEntry entry = new CardEntry();
		entry.setId(cursor.getLong(0));
		entry.setDefaultPrefix(cursor.getString(1));
		entry.setPrefixReplacement(cursor.getString(2));
		entry.setPhoneNumberDelay(cursor.getInt(3));
		entry.setPinNumberDelay(cursor.getInt(4));
		entry.setEndChar(cursor.getString(5));
		entry.setName(cursor.getString(6));
		entry.setNumber(cursor.getString(7));
		entry.setPin(cursor.getString(8));
		entry.setPinless(isNonZero(cursor.getInt(9)));
		entry.setTalkTime(cursor.getInt(10));
		entry.setUsageCounter(cursor.getInt(11));
		entry.setUsageMinutes(cursor.getInt(12));
		entry.setCreationDate(cursor.getLong(14));
		entry.setModificationDate(cursor.getLong(15));

		return entry;
	}

	/**
	 * Returns cards sorted by the modification_date column. It returns null rather than an empty
	 * list when the table is empty or the query fails; CardListAdapter.setCards accepts that null
	 * and shows zero rows.
	 */
	public static List loadAllCards(Context context) {

		List cards = null;

		ContentResolver resolver = context.getContentResolver();

		Cursor c = null;
		try {
			c = resolver.query(CardContract.CONTENT_URI, CARD_COLUMNS, null, null,
					"modification_date");
		} catch (Exception e) {
			CardUtils.reportError("Util", e.getMessage(), e);
		}

		if (c != null) {
			try {
				if (c.getCount() > 0) {
					cards = new ArrayList();
					// moveToNext, starting from the position before the first row, visits each row
					// exactly once.
					while (c.moveToNext()) {
						cards.add(cursorToCard(c));
					}

				}
			} finally {
				c.close();
			}
		}

		return cards;

	}

	/**
	 * Returns true only when the provider reports at least one deleted row; a failed call leaves
	 * res at 0 and returns false.
	 */
	public static boolean deleteCard(Context context, long cardId) {

		int res = 0;
		String where = "_id=?";
		String[] whereArgs = { Long.toString(cardId) };
		try {
			res = context.getContentResolver().delete(CardContract.CONTENT_URI, where,
					whereArgs);
		} catch (Exception e) {
			CardUtils.reportError("Util", e.getMessage(), e);
		}

		return res > 0;
	}

	/**
	 * Inserts when the card has no positive id and updates otherwise. Returns the stored row's id,
	 * or 0 when the update matched no row or the insert returned no URI. Resolver exceptions are
	 * not caught here and reach the caller.
	 */
	public static long saveCard(CardEntry card, Context context) {

		long id = 0;

		CardUtils.logInfo("Util", "storeCardEntry");
		ContentValues cardDetails = new ContentValues();
		cardDetails.put("card_", card.getName());

		cardDetails.put("card__ph_num_", card.getNumber());

		cardDetails.put("card_pin_", card.getPin());

		cardDetails.put("card_pinless", card.isPinless());
		cardDetails.put("card_default_prefix", card.getDefaultPrefix());
		cardDetails.put("card_default_prefix_rpl", card.getPrefixReplacement());
		cardDetails.put("card_end_char", card.getEndChar());
		cardDetails.put("pin_number_delay", card.getPinNumberDelay());
		cardDetails.put("phone_number_delay", card.getPhoneNumberDelay());
		cardDetails.put("card_talk_time", card.getTalkTime());

		cardDetails.put("creation_date", card.getCreationDate());
		// Every save stamps the current time, which is the column loadAllCards sorts by.
		cardDetails.put("modification_date", System.currentTimeMillis());

		// For example, a card loaded with id 5 is updated and 5 is returned, while a new entry
		// with id 0 is inserted.
		if (card.getId() > 0) {
			CardUtils.logInfo("Util", "updating");

			String where = "_id=?";
			String[] whereArgs = { Long.toString(card.getId()) };

			if (context.getContentResolver().update(CardContract.CONTENT_URI, cardDetails,
					where, whereArgs) > 0) {
				id = card.getId();
			}
		} else {
			CardUtils.logInfo("Util", "inserting");

			Uri uri = context.getContentResolver().insert(CardContract.CONTENT_URI,
					cardDetails);
			if (uri != null) {
				// parseId reads the number at the end of the returned URI, so a URI ending in /7
				// gives 7.
				id = ContentUris.parseId(uri);

			}

		}

		return id;
	}

	public static int booleanToInt(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * Any non-zero int counts as true, so 2 and -1 both give true.
	 */
	public static boolean isNonZero(int value) {
		return value != 0;
	}

	/**
	 * Looks up the version name for the package of the context's runtime class. If the lookup
	 * throws, for example because no installed package has that name, the result is an empty
	 * string.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		String packageName = context.getClass().getPackage().getName();
		try {
			version = context.getPackageManager().getPackageInfo(packageName,
					0).versionName;

		} catch (Exception e) {
			CardUtils.reportError("Util", e.getMessage(), e);
		}

		return version;
	}

	/**
	 * Switches the OutgoingCallReceiver component's enabled state in the package manager, where
	 * the setting persists until changed again. DONT_KILL_APP keeps the running app alive across
	 * the change.
	 */
	public static void setAppEnabled(Context context, boolean enable) {

		PackageManager pm = context.getPackageManager();
		ComponentName componentName = new ComponentName(context,
				com.lanvetra.android.ccapp.OutgoingCallReceiver.class);

		if (enable) {
			CardUtils.logDebug("Util", "Application is  enabled");
			pm.setComponentEnabledSetting(componentName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

		} else {
			CardUtils.logDebug("Util", "Application is  disabled");
			pm.setComponentEnabledSetting(componentName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}

	}

	/**
	 * Returns the flag computed once when the class loaded; non-production builds also log it on
	 * each call.
	 */
	public static boolean isNewDevice() {

		boolean newDevice = deviceSupported;
		if (newDevice) {
			CardUtils.logDebug("Util", "This is device is  2+");
		} else {
			CardUtils.logDebug("Util", "This is old device less than 2.0");
		}
		return newDevice;
	}

	/**
	 * Returns early when layout is null. The ad view itself is looked up in the activity under
	 * R.id.adwhirl_layout, separately from the layout argument, which only receives the size and
	 * gravity.
	 */
	public static void setupAds(Activity activity, LinearLayout layout) {
		if (layout == null) {
			CardUtils.logError("Util", "AdWhirl: Layout is null!");
			return;
		}

		// Figure out the dimensions
		float scale = activity.getResources().getDisplayMetrics().density;
		// Converts density-independent sizes to pixels, truncating the result; for example,
		// density 1.5 gives 480 by 78 pixels.
		int width = (int) (320 * scale);
		int height = (int) (52 * scale);

		CardUtils.logDebug("Util", "AD width=" + width + ", height=" + height);

		AdWhirlTargeting.setKeywords("Calling cards, cheaph phone call, voip, internationa phone call, abroad, bank, ");

		// Test mode and the short configuration timeout apply to every build type except
		// PRODUCTION.
		if (AppConfig.buildType != BuildType.PRODUCTION) {
			AdWhirlTargeting.setTestMode(true);
			// configuration expires after 2 minutes
			AdWhirlManager.setConfigExpireTimeout(2 * 60 * 1000);
		} else {
			// configuration expires after 24 hours
			AdWhirlTargeting.setTestMode(false);
			AdWhirlManager.setConfigExpireTimeout(24 * 60 * 60 * 1000);
		}
		// Look up the adView
		AdWhirlLayout adView = (AdWhirlLayout) activity
				.findViewById(R.id.adwhirl_layout);
		adView.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		layout.setLayoutParams(params);

		// Setup the listener
		adView.setAdWhirlInterface(new MyAdwhirlListner(activity, adView));

		layout.invalidate();

	}

	public static void setEulaAccepted(Context context, boolean check) {

		// commit writes the flag synchronously. isEulaAccepted reads it back and returns false
		// until this method has stored true.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("eula.accepted", check).commit();
	}

	public static boolean isEulaAccepted(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("eula.accepted", false);
	}

	/**
	 * Loads the card, then updates it, adding callMinutes to the stored minutes and 1 to the
	 * counter. For example, a card at counter 4 and 30 minutes becomes counter 5 and 35 minutes
	 * after a 5 minute call. If the card cannot be loaded, both values start from 0, giving
	 * counter 1.
	 */
	public static void updateCardUsage(Context context, long cardId, long callMinutes) {
		CardUtils.logInfo("Util", "updateCardUsage");
		long counter = 0;
		long totalMinutes = 0L;
		String where = "_id=?";
		String[] whereArgs = { Long.toString(cardId) };
		CardEntry card = CardUtils.loadCard(context, cardId);
		if (card != null) {
			counter = card.getUsageCounter();
			totalMinutes = card.getUsageMinutes();
		}

		totalMinutes = callMinutes + totalMinutes;
		counter = 1l + counter;
		CardUtils.logDebug("Util", "totalMiutes=" + totalMinutes
				+ ", counter=" + counter);
		// update all details
		ContentValues details = new ContentValues();

		details.put("card_usage_counter", counter);
		details.put("card_usage_minues", totalMinutes);

		context.getContentResolver().update(CardContract.CONTENT_URI, details, where, whereArgs);

	}

	public static void hideView(Activity activity, ViewGroup container) {
		// GONE also frees the container's space in the layout, unlike INVISIBLE.
		container.setVisibility(View.GONE);

	}

	/**
	 * Java selects this overload only for arguments not typed as Exception; it takes the same
	 * steps as the overload below.
	 */
	public static void reportError(String TAG, String msg, Throwable th) {
		CardUtils.logError(TAG, msg);
		th.printStackTrace();
		String stackTrace = CardUtils.stackTraceToString((Exception) th);

		FlurryAgent.onError(TAG, stackTrace, msg);

	}

	/**
	 * Logs the message, prints the trace to standard error, then sends the tag, the formatted
	 * trace and the message to FlurryAgent.onError.
	 */
	public static void reportError(String TAG, String msg, Exception e) {
		CardUtils.logError(TAG, msg);
		e.printStackTrace();
		String stackTrace = CardUtils.stackTraceToString(e);

		FlurryAgent.onError(TAG, stackTrace, msg);

	}

	/**
	 * Builds " [ class name ] message" followed by the full printed trace. For example, a
	 * NumberFormatException with message abc starts with " [ java.lang.NumberFormatException ]
	 * abc", and a null message prints as null.
	 */
	public static String stackTraceToString(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter writer = new PrintWriter(sw);
		writer.print(" [ ");
		writer.print(e.getClass().getName());
		writer.print(" ] ");
		writer.print(e.getMessage());
		e.printStackTrace(writer);

		return sw.toString();
	}

	/**
	 * The share event is logged before the chooser starts; a failure to start the chooser is
	 * reported rather than thrown.
	 */
	public static void shareApplication(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					context.getString(R.string.share_subject));
			intent.putExtra(Intent.EXTRA_TEXT,
					context.getString(R.string.share_text));
			FlurryAgent.onEvent("shareApplication");
			context.startActivity(Intent.createChooser(intent,
					context.getString(R.string.share_title)));
		} catch (Exception e) {
			CardUtils.reportError("Util", e.getMessage(), e);
		}

	}

	public static void showAds(Activity activity, LinearLayout layout) {
		// AppPreferences.areAdsEnabled decides between setting up ads and hiding the layout with
		// GONE.
		if (AppPreferences.areAdsEnabled(activity)) {
			CardUtils.setupAds(activity, layout);
		} else {

			CardUtils.hideView(activity, layout);
		}
	}

	/**
	 * Info and debug output is dropped when buildType is PRODUCTION.
	 */
	public static void logInfo(String TAG, String message) {
		if (AppConfig.buildType != BuildType.PRODUCTION)
			Log.i(TAG, message);
	}

	public static void logDebug(String TAG, String message) {
		if (AppConfig.buildType != BuildType.PRODUCTION)
			Log.d(TAG, message);
	}

	/**
	 * Logs in every build type. String.valueOf turns a null message, such as a null getMessage()
	 * passed through reportError, into the text null.
	 */
	public static void logError(String TAG, String message) {
		Log.e(TAG, String.valueOf(message));
	}

} // class
