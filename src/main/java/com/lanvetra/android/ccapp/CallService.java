/*
 * A foreground service that tracks a call diverted through a calling card. A "start_call" intent
 * stores the card id and the start time in the default preferences, starts an analytics session
 * and posts an ongoing notification. Any other start launches a DelayedStopThread. Two static
 * entry points expose the private update methods. One turns the stored start time into minutes of
 * card usage. The other rewrites the newest matching outgoing call-log row using the number fields
 * saved from the intent. startForeground and stopForeground are found by reflection in onCreate;
 * when they are absent, the service falls back on the NotificationManager.
 */
package com.lanvetra.android.ccapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.lanvetra.android.ccapp.config.AppConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallService extends Service {

	private static final String TAG = CallService.class.getSimpleName();

	/**
	 * Static, so the flag is shared by every instance. startFlurrySession sets it and
	 * endFlurrySession clears it, which ends each started session at most once.
	 */
	private static boolean flurrySessionStarted = false;

	/**
	 * The column order matters: updateCallLog reads index 0 as the row _ID.
	 */
	private static final String[] CALL_LOG_PROJECTION = new String[] { Calls._ID, Calls.NUMBER, Calls.DATE, Calls.TYPE, Calls.CACHED_NAME };

	/**
	 * These are the parameter lists used to look up startForeground(int, Notification) and
	 * stopForeground(boolean) by reflection.
	 */
	private static final Class[] START_FOREGROUND_SIGNATURE = new Class[] { int.class, Notification.class };
	private static final Class[] STOP_FOREGROUND_SIGNATURE = new Class[] { boolean.class };

	private NotificationManager notificationManager;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	/**
	 * The argument arrays are reused: each compat call overwrites their elements before invoking.
	 */
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];

	/**
	 * Set by handleCallIntent and read later by updateCallLog on the same instance. They stay null
	 * until a "start_call" intent reaches this instance.
	 */
	String phoneNumber, newNumber, cardPhoneNumber;
	private Notification notification;

	/**
	 * If onCreate found startForeground, it is invoked reflectively, and an invocation failure is
	 * only reported; the older path is not tried as well. Otherwise the notification is just
	 * posted through the NotificationManager under the same id.
	 */
	private void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if (startForegroundMethod != null) {
			startForegroundArgs[0] = Integer.valueOf(id);
			startForegroundArgs[1] = notification;
			try {
				startForegroundMethod.invoke(this, startForegroundArgs);
			} catch (InvocationTargetException e) {
				CardUtils.reportError(TAG, "Unable to invoke startForeground", e);
			} catch (IllegalAccessException e) {
				CardUtils.reportError(TAG, "Unable to invoke startForeground", e);
			}
			return;
		}
		// Fall back on the old API.
		notificationManager.notify(id, notification);
	}

	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	void stopForegroundCompat(int id) {
		// If we have the new stopForeground API, then use it.
		if (stopForegroundMethod != null) {
			// TRUE asks stopForeground to remove the notification too, which matches what the
			// cancel fallback does.
			stopForegroundArgs[0] = Boolean.TRUE;
			try {
				stopForegroundMethod.invoke(this, stopForegroundArgs);
			} catch (InvocationTargetException e) {
				CardUtils.reportError("ApiDemos", "Unable to invoke stopForeground", e);
			} catch (IllegalAccessException e) {
				CardUtils.reportError("ApiDemos", "Unable to invoke stopForeground", e);
			}
			return;
		}
		notificationManager.cancel(id);
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try {
			// getMethod also finds inherited public methods. If either lookup fails, both fields
			// become null, so the start and stop wrappers always take the same path.
			startForegroundMethod = getClass().getMethod("startForeground", START_FOREGROUND_SIGNATURE);
			stopForegroundMethod = getClass().getMethod("stopForeground", STOP_FOREGROUND_SIGNATURE);
		} catch (NoSuchMethodException e) {
			startForegroundMethod = stopForegroundMethod = null;
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stores the card id and start time that updateCallDivertStats later reads to compute minutes
	 * used. commit writes synchronously.
	 */
	private void saveDivertState(long divertedCardId) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("card.id.inuse", divertedCardId);
		editor.putLong("divert.start.time", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Each start without a call action creates and starts a new thread, given both this context
	 * and the service.
	 */
	private void startServiceTask(Service svc) {
		DelayedStopThread thr = new DelayedStopThread(this, svc);
		thr.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start intent must carry an action. A restart after the system killed the service
		// brings a null intent; the call's state is lost with the process, so the call is ended.
		if (intent != null && intent.getAction().equalsIgnoreCase("start_call")) {
			handleCallIntent(intent);
		} else {
			startServiceTask(this);
		}
		return START_STICKY;
	}

	/**
	 * Safe to call repeatedly: once the flag is false, further calls do nothing.
	 */
	static void endFlurrySession(Context context) {
		if (flurrySessionStarted) {
			FlurryAgent.onEndSession(context);
			flurrySessionStarted = false;
		}
	}

	private void handleCallIntent(Intent intent) {
		// A missing card id is stored as -1.
		long cardId = intent.getLongExtra("card_id", -1);
		newNumber = intent.getStringExtra("new_number");
		phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		String cardName = intent.getStringExtra("card_name");
		cardPhoneNumber = intent.getStringExtra("card_phone_number");

		// The steps run in this order: analytics session, then the stored divert state, then the
		// notification that puts the service in the foreground.
		startFlurrySession(this);
		saveDivertState(cardId);
		showCallNotification(cardName, cardId);
	}

	// Static entry points for the private update methods.
	static void runCallDivertStatsUpdate(CallService service, long endTime) {
		service.updateCallDivertStats(endTime);
	}

	static void runCallLogUpdate(CallService service, Context context) {
		service.updateCallLog(context);
	}

	/**
	 * Minutes are whole and truncated. For example, a start of 1,000,000 ms and an end of
	 * 1,150,000 ms give 150,000 ms, which is 2 minutes. Both stored keys read as 0 when absent.
	 */
	private void updateCallDivertStats(long endTime) {
		CardUtils.logDebug(TAG, "updateCallDivertStats()");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		long start = settings.getLong("divert.start.time", 0);
		long cardId = settings.getLong("card.id.inuse", 0);
		long netTime = endTime - start;
		long minutes = netTime / (60 * 1000);
		CardUtils.updateCardUsage(this, cardId, minutes);
	}

	private void startFlurrySession(final Context context) {
		// Analytics logging is turned off only in production builds. The session key comes from
		// resources, and each handled call logs "call_made".
		if (AppConfig.buildType == BuildType.PRODUCTION) {
			FlurryAgent.setLogEnabled(false);
		}
		FlurryAgent.onStartSession(context, context.getString(R.string.FLURRY_API_KEY));
		FlurryAgent.onEvent("call_made");
		flurrySessionStarted = true;
	}

	private void updateCallLog(Context ctx) {
		CardUtils.logDebug(TAG, " Now updating call log ");

		ContentResolver c = ctx.getContentResolver();
		// Matches only outgoing rows whose number begins with the card number, passed as a bound
		// LIKE argument. For example, "1800" becomes "1800%", which matches "18001234567".
		String whereClause = Calls.TYPE + "=" + Calls.OUTGOING_TYPE + " AND " + Calls.NUMBER + " LIKE ?";
		String[] whereArgs = { cardPhoneNumber + "%" };
		CardUtils.logDebug(TAG, "whereClause=" + whereClause);

		Cursor cur = null;
		try {
			cur = c.query(Calls.CONTENT_URI, CALL_LOG_PROJECTION, whereClause, whereArgs, Calls.DEFAULT_SORT_ORDER);
			CardUtils.logDebug(TAG, "  update call log 1");

			if (cur == null) {
				CardUtils.logInfo(TAG, "Cursor is null");
			} else {
				// Only the first row under the call log's default sort order is changed, and any
				// further matches are left as they are.
				if (cur.moveToFirst()) {
					CardUtils.logDebug(TAG, "  update call log 2");
					// columns = _id, number, date(long),type(int), name

					long pk = cur.getLong(0);
					boolean updateName = true;
					String name = null;
					// The cached name is written only when the device passes isNewDevice and the
					// contact lookup returns a non-empty name; in every other case only the number
					// changes.
					if (CardUtils.isNewDevice()) {
						name = ContactUtils.lookupContactName(ctx, phoneNumber);
						if (TextUtils.isEmpty(name)) {
							updateName = false;
						}
					} else {
						updateName = false;
					}
					ContentValues values = new ContentValues();
					values.put(Calls.NUMBER, "" + this.phoneNumber);
					if (updateName) {
						values.put(Calls.CACHED_NAME, name);
					}

					// The update is filtered by both type and _id, so it can touch only the row
					// read above.
					String[] args = { Calls.OUTGOING_TYPE + "", pk + "" };

					int numOfRows = c.update(Calls.CONTENT_URI, values, Calls.TYPE + "=? AND " + Calls._ID + "=?", args);
					CardUtils.logDebug(TAG, "  update call log3 numofrows=" + numOfRows);
				} else {
					CardUtils.logInfo(TAG, "No record found ");
				}
				CardUtils.logDebug(TAG, "  update call log 4");
			}
		} catch (Exception ex) {
			// Any failure is reported and not rethrown, and the finally block closes the cursor
			// either way.
			CardUtils.reportError(TAG, "call_service", ex);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Uses the same dispatch as onStartCommand, for callers that reach the service through the
		// older onStart entry point.
		if (intent.getAction().equalsIgnoreCase("start_call")) {
			handleCallIntent(intent);
		} else {
			startServiceTask(this);
		}
	}

	/**
	 * Builds an ongoing notification whose text is notification_text formatted with the card name.
	 * Tapping it opens MainActivity with the card id under "card.id". FLAG_UPDATE_CURRENT replaces
	 * the extras of an existing pending intent with request code 0. The notification id 1 is what
	 * a cancel through stopForegroundCompat must use.
	 */
	void showCallNotification(String cardName, long cardId) {

		try {

			int icon = android.R.drawable.stat_sys_phone_call_forward;
			CharSequence tickerText = getString(R.string.call_fwd_notification);
			long when = System.currentTimeMillis();

			notification = new Notification(icon, tickerText, when);

			CharSequence contentTitle = getText(R.string.notification_title);
			String statusText = String.format(getString(R.string.notification_text), cardName);

			Intent notificationIntent;

			notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.putExtra("card.id", cardId);
			PendingIntent contentIntent;
			contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(this, contentTitle, statusText, contentIntent);

			// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action.
			notification.flags = notification.flags + Notification.FLAG_NO_CLEAR;

			// Pass the Notification to the NotificationManager:
			startForegroundCompat(1, notification);

		} catch (Exception ex) {
			// Failures here are only printed, so the call still proceeds without a notification.
			ex.printStackTrace();
		}

	}

}
