// Stand-in for the MobFox ad SDK's failed-request exception.
package com.mobfox.sdk;

public class RequestException extends Exception {

	public RequestException(String message) {
		super(message);
	}
}
