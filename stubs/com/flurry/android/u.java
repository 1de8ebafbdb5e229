// Stand-in for the Flurry analytics SDK's shortened class name: each call goes to the same
// FlurryAgent stand-in.
package com.flurry.android;

import android.content.Context;

public final class u {

	private u() {
	}

	public static void a(boolean enabled) {
		FlurryAgent.a(enabled);
	}

	public static void a(Context context, String apiKey) {
		FlurryAgent.onStartSession(context, apiKey);
	}

	public static void a(Context context) {
		FlurryAgent.onEndSession(context);
	}

	public static void a(String eventId) {
		FlurryAgent.onEvent(eventId);
	}
}
