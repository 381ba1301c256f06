/*
 * Stand-in for the old Google Cloud Messaging client library's com.google.android.gcm.GCMRegistrar
 * (gcm.jar shipped only with the SDK extras; no artifact is served). Written from the app's
 * callers: registration is made locally instead of by Google's servers. The registration id is
 * kept in the stand-in's own private preferences file and delivered to the app's
 * <package>.GCMIntentService the way the GCM service would deliver it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Static helpers that register the application for push messages.
 */
public final class GCMRegistrar {

	/** Private preferences file of the stand-in. */
	static final String PREFERENCES = "com.google.android.gcm";
	/** Preference key holding the current registration id. */
	static final String PROPERTY_REG_ID = "regId";

	/** Action of the intents that carry a registration or an unregistration. */
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	/** Action of the intents that carry a push message. */
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	/** Extra holding the new registration id. */
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	/** Extra holding the registration id that was removed. */
	static final String EXTRA_UNREGISTERED = "unregistered";

	private GCMRegistrar() {
	}

	/**
	 * Accepts every device: the stand-in needs no Google services.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Accepts every manifest.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * True while a registration id is stored.
	 */
	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	/**
	 * Makes a registration id (kept if one is already stored), stores it and starts the app's
	 * GCMIntentService with a registration intent carrying it, so onRegistered runs there.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			// Sender ids are ignored and an id is made locally and reused; the library asks
			// Google's servers for one on every call.
			regId = "stub-" + UUID.randomUUID().toString();
			getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		}

		Intent intent = newServiceIntent(context, INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	/**
	 * Clears the stored registration id and starts the app's GCMIntentService with an
	 * unregistration intent carrying the old id, so onUnregistered runs there. Nothing happens
	 * when the application is not registered.
	 */
	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		// Unlike the library, which sends the unregister request anyway and clears the stored id
		// only when the callback comes.
		if (regId.length() == 0) {
			return;
		}
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();

		Intent intent = newServiceIntent(context, INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(EXTRA_UNREGISTERED, regId);
		context.startService(intent);
	}

	/**
	 * An intent with the given action aimed at <package>.GCMIntentService.
	 */
	static Intent newServiceIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		return intent;
	}

	private static String getRegistrationId(Context context) {
		// No app-version check, unlike the library, which drops the stored id after an app update.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
