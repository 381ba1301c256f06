/*
 * Stand-in for the old Google Cloud Messaging client library's
 * com.google.android.gcm.GCMBroadcastReceiver (gcm.jar shipped only with the SDK extras; no
 * artifact is served). Declared in the manifest only: it hands each GCM broadcast to the app's
 * <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards GCM broadcasts (registration results and messages) to the GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		// Fixed service class and no wake lock, unlike the library, which holds a wake lock and
		// lets a subclass pick the class.
		service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(service);
	}
}
