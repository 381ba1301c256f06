/*
 * Adds nothing to JsonObjectRequest except fixing the method to GET with no body; Volley parses
 * the response into a JSONObject for listener, or calls errorListener when the request or the
 * parsing fails.
 */
package com.sydavio.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Counts search results for each value of a search parameter.
 */

public class NetworkRequestSearchCountPerValue extends JsonObjectRequest {

    /**
     * Plain GET. The body is parsed as a JSON object mapping each value id to its count.
     */
    public NetworkRequestSearchCountPerValue(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }
}
