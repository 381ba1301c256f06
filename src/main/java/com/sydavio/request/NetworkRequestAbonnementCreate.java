/*
 * GET request that delivers the raw response body as a String and adds nothing to StringRequest.
 */
package com.sydavio.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class NetworkRequestAbonnementCreate extends StringRequest {
	public NetworkRequestAbonnementCreate(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}
}
