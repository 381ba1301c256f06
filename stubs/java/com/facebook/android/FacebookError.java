/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.FacebookError (the SDK is served
 * only as an AAR, not as a jar). Written from the app's callers: an unchecked error carrying a
 * message.
 */
package com.facebook.android;

/**
 * Error reported by the Facebook API.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only this constructor; the SDK class also takes an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
