/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.DialogError (the SDK is served
 * only as an AAR, not as a jar). Written from the app's callers: the error handed to
 * Facebook.DialogListener.onError.
 */
package com.facebook.android;

/**
 * Error raised while showing the login dialog, with the error code and the URL that failed.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the SDK class, no getErrorCode or getFailingUrl reads these.
	 */
	private final int errorCode;
	private final String failingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}
}
