/*
 * Fetches a single Version object through the generic NetworkRequest, passing null as its fourth
 * argument, with Volley caching turned off so each request goes to the network.
 */
package com.sydavio.request;

import com.sydavio.model.Version;
import com.android.volley.Response;

/**
 * Tache chargement de l'information sur la version
 */
public class NetworkRequestVersion extends NetworkRequest<Version> {

    public NetworkRequestVersion(String url, Response.Listener<Version> listener, Response.ErrorListener errorListener) {
        super(url, Version.class, null, listener, errorListener);
        setShouldCache(false);
    }
}
