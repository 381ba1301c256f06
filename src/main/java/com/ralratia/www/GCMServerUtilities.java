/*
 * Reports a device token to the notification server by appending it to the register or unregister
 * URL and queuing a GET on the application's Volley request queue. Both calls return at once. The
 * listeners only print the server's reply or error to standard error.
 */
package com.ralratia.www;

import com.sydavio.ralratia.SydavioApplication;
import com.sydavio.utils.Const;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Helper class used to send the device token to the notification server.
 */
public final class GCMServerUtilities {  
	
    /** 
     * Register this account/device pair within the server.
     *
     * @return always false; the request is sent asynchronously.
     */
    public static boolean register(SydavioApplication app, String token) {
    	StringRequest request = new StringRequest(
			Request.Method.GET, 
			Const.URL_GCM_REGISTER + token, 
			new NotificationSuccessListener(),
			new NotificationErrorListener()
        );
        // The shared "GCM" tag lets every pending token request be cancelled together through the
        // queue.
        request.setTag("GCM");
        app.getRequestQueue().add(request);
        return false;
    }  
    
    public static boolean unregister(SydavioApplication app , String token) {
    	StringRequest request = new StringRequest(
			Request.Method.GET, 
			Const.URL_GCM_UNREGISTER + token, 
			new NotificationSuccessListener(),
			new NotificationErrorListener()
        );
        request.setTag("GCM");
        app.getRequestQueue().add(request);
        // Like register, this returns before the request has finished, so false says nothing about
        // the outcome.
        return false;
    }

    static class NotificationSuccessListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			System.err.println(response);
		}
    }

    static class NotificationErrorListener implements Response.ErrorListener  {
		@Override
		public void onErrorResponse(VolleyError error) {
			System.err.println(error);
		}
    }
}
