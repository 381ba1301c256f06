/*
 * Stand-in for the old Google Cloud Messaging client library's
 * com.google.android.gcm.GCMBaseIntentService (gcm.jar shipped only with the SDK extras; no
 * artifact is served). Written from the app's GCMIntentService: an IntentService that turns the
 * intents sent by GCMRegistrar and GCMBroadcastReceiver into the callbacks below.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the application's GCMIntentService. Intents are dispatched as follows:
 * <ul>
 * <li>action com.google.android.c2dm.intent.REGISTRATION with extra registration_id: onRegistered;</li>
 * <li>the same action with extra unregistered: onUnregistered;</li>
 * <li>action com.google.android.c2dm.intent.RECEIVE: onMessage.</li>
 * </ul>
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds != null && senderIds.length > 0 ? senderIds[0] : ""));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();

		// An error extra in a registration answer is ignored, so onError and onRecoverableError
		// are never called; the library's service passes it to them and retries while
		// onRecoverableError returns true.
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else if (regId != null) {
				onRegistered(context, regId);
			}
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			onMessage(context, intent);
		}
	}

	/**
	 * A push message arrived; its payload is in the intent's extras.
	 */
	protected abstract void onMessage(Context context, Intent intent);

	/**
	 * Registration or unregistration failed for good.
	 */
	protected abstract void onError(Context context, String errorId);

	/**
	 * Registration or unregistration failed for a reason that may go away. Returns whether it
	 * should be retried.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/**
	 * The application got the given registration id.
	 */
	protected abstract void onRegistered(Context context, String registrationId);

	/**
	 * The given registration id was removed.
	 */
	protected abstract void onUnregistered(Context context, String registrationId);
}
