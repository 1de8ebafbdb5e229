// Stand-in for the AdWhirl SDK's targeting settings: it keeps the keywords and the test mode.
package com.adwhirl;

public final class AdWhirlTargeting {

	static String keywords;
	static boolean testMode;

	private AdWhirlTargeting() {
	}

	public static void setKeywords(String keywords) {
		AdWhirlTargeting.keywords = keywords;
	}

	public static void setTestMode(boolean testMode) {
		AdWhirlTargeting.testMode = testMode;
	}

	public static boolean getTestMode() {
		return testMode;
	}
}
