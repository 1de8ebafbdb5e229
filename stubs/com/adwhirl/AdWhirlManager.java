// Stand-in for the AdWhirl SDK's configuration manager: it keeps the expiry that the app sets
// and counts no rollovers.
package com.adwhirl;

public final class AdWhirlManager {

	static long configExpireTimeout;

	AdWhirlManager() {
	}

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}

	public void resetRollover() {
	}
}
