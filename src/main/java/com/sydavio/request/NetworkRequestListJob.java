/*
 * Requests an array of Job items; its persistResponse override is empty, so unlike the other list
 * requests here it writes nothing to a file or the database.
 */
package com.sydavio.request;

import android.app.Application;

import com.sydavio.model.Job;
import com.android.volley.Response;

/**
 * Tache de chargement des offres
 */

public class NetworkRequestListJob extends NetworkRequestList<Job> {

    private final Application application;

    public NetworkRequestListJob(Application application, String url, Response.Listener<Job[]> listener, Response.ErrorListener errorListener) {
        super(url, Job[].class, listener, errorListener);
        this.application = application;
    }

    @Override
    protected void persistResponse(Job[] list) {

    }
}
