// Stand-in for the Flurry analytics SDK, which no registry serves: it records nothing and sends
// nothing; it only lets the app's calls run.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onError(String errorId, String message, String errorClass) {
	}

	public static void onEvent(String eventId) {
	}
}
