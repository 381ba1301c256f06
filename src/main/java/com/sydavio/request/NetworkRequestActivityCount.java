/*
 * GET request delivering the raw response body as a String; it adds nothing to StringRequest.
 */
package com.sydavio.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class NetworkRequestActivityCount extends StringRequest {
	public NetworkRequestActivityCount(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}
}
