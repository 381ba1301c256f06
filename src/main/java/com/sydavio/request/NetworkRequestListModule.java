/*
 * Requests an array of Module items and overrides persistResponse to store them as JSON in the
 * app's private files directory.
 */
package com.sydavio.request;

import android.app.Application;

import com.sydavio.model.Module;
import com.android.volley.Response;

import java.io.File;
import java.io.FileWriter;

/**
 * Tache de chargement des modules
 */
public class NetworkRequestListModule extends NetworkRequestList<Module> {

    private final Application application;

    public NetworkRequestListModule(Application application, String url, Response.Listener<Module[]> listener, Response.ErrorListener errorListener) {
        super(url, Module[].class, listener, errorListener);
        this.application = application;
    }

    @Override
    protected void persistResponse(Module[] list) {
        /** Stockage des modules dans un fichier */
        String path = application.getFilesDir().toString();
        // The files directory survives system cache cleanup, and the hash-code name keeps one file
        // per URL, overwritten on each successful fetch.
        File file = new File(path, Integer.toString(url.hashCode()));

        try (FileWriter writer = new FileWriter(file)) {
            writer.write(gson.toJson(list));
        } catch (Exception e) {
            System.err.println("Sauvegarde des modules impossible : " + e);
        }
    }
}
