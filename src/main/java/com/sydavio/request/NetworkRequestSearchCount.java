/*
 * Sends a GET request to the given URL and passes the raw response body to the listener as a
 * string, without parsing or storing it.
 */
package com.sydavio.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * Tache de comptage des résultats de recherche
 */

public class NetworkRequestSearchCount extends StringRequest {

    public NetworkRequestSearchCount(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }
}
