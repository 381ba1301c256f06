/*
 * Receives push messages and registration callbacks from Google Cloud Messaging. The constructor
 * passes the sender ID to the base service. Registration and unregistration tokens are forwarded
 * to GCMServerUtilities, which reports them to the server. While the device is still registered,
 * each incoming message becomes a single notification that opens MainActivity with the message
 * URL.
 */
package com.ralratia.www;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sydavio.ralratia.SydavioApplication;
import com.sydavio.ralratia.MainActivity;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "===GCMIntentService===";

	public GCMIntentService() {
		super(SydavioApplication.GCM_SENDER);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Messages that arrive after the local registration was cleared are logged and dropped
		// instead of shown.
		if(GCMRegistrar.isRegistered(this.getApplicationContext())){
			// A missing key yields null here, and a null url is left out of the launch intent.
			String message = intent.getExtras().getString("message");
			String title = intent.getExtras().getString("title");
			String ticker = intent.getExtras().getString("ticker");
			String url = intent.getExtras().getString("url");
			sendNotification(title,message,ticker,url);
		} else {
			Log.i(TAG, "not registerer");
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		System.err.println(registrationId);
		// The cast requires the application class to be SydavioApplication, which supplies the
		// request queue.
		GCMServerUtilities.register((SydavioApplication) getApplication(), registrationId);
	}

	/**
	 * Method called on device unregistred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		GCMServerUtilities.unregister((SydavioApplication) getApplication(), registrationId);
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(String title, String msg, String ticker, String url) {

		Intent i = new Intent(this, MainActivity.class);
		Bundle bundle = new Bundle();
		if (url != null) {
			bundle.putString("url", url);
		}
		bundle.putBoolean("isNotification", true);
		i.putExtras(bundle);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each new message
		// overwrites the url extras that an earlier notification still on screen would open with.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// build 
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setNumber(10)
				.setTicker(ticker)
				.setAutoCancel(true)
		    	.setContentTitle(title)
		        // style
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg); 

		NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Will display the notification in the notification bar
		mBuilder.setContentIntent(pIntent);
		// The fixed id 1 makes each new message replace the previous notification rather than add
		// another.
		mNotificationManager.notify(1, mBuilder.build());

	}
}
