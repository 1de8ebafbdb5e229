// Stand-in for the AdWhirl SDK's settings reader: it answers the test mode that the app set.
package com.adwhirl;

public final class h {

	private h() {
	}

	public static boolean b() {
		return AdWhirlTargeting.testMode;
	}
}
