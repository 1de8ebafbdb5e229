// Stand-in for the MobFox ad SDK's request mode.
package com.mobfox.sdk;

public enum Mode {
	LIVE, TEST
}
