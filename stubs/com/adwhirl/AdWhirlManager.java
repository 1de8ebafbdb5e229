// Stand-in for the AdWhirl SDK's configuration manager: it keeps the expiry that the app sets.
package com.adwhirl;

public final class AdWhirlManager {

	static long configExpireTimeout;

	private AdWhirlManager() {
	}

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}
}
