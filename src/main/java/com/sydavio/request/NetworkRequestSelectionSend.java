/*
 * Sends a GET request to the given URL and hands the response body to the listener unparsed, as a
 * string, storing nothing.
 */
package com.sydavio.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * Tache d'envoi de la sélection
 */

public class NetworkRequestSelectionSend extends StringRequest {

    public NetworkRequestSelectionSend(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }
}
