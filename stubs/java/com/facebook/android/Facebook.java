/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.Facebook (the SDK is served only
 * as an AAR, not as a jar). Written from the app's callers (FacebookActivity): it holds the
 * access token and its expiry, and authorize() completes at once with a token made locally
 * instead of opening the Facebook login dialog.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Session holder for one Facebook application id.
 */
public class Facebook {

	/** Lifetime of a token made by authorize(): 60 days, in seconds. */
	private static final long TOKEN_LIFETIME_SECONDS = 60L * 24 * 60 * 60;

	private final String appId;
	private String accessToken = null;
	/** Expiry time in milliseconds since the epoch; 0 means the token never expires. */
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * True when a token is set and it has not expired yet.
	 */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Logs in at once: a token is made locally for the application id and the permissions, an
	 * expiry is set, and listener.onComplete receives them in a Bundle (access_token, and
	 * expires_in in seconds), on the calling thread.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// Activity and permissions are ignored here; the SDK opens a login dialog or the Facebook
		// app asking for them, and can end in onCancel or onError, never called by this stub.
		accessToken = "stub-" + appId + "-" + UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000L;

		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", Long.toString(TOKEN_LIFETIME_SECONDS));
		listener.onComplete(values);
	}

	/**
	 * No login activity is ever started, so there is no result to handle.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Receives the outcome of authorize().
	 */
	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
