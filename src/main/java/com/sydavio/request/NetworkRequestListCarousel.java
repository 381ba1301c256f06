/*
 * Requests an array of Carousel items and overrides persistResponse to keep them as JSON in the
 * app's private files directory.
 */
package com.sydavio.request;

import android.app.Application;

import com.sydavio.model.Carousel;
import com.android.volley.Response;

import java.io.File;
import java.io.FileWriter;

/**
 * Tache de chargement du carousel
 */
public class NetworkRequestListCarousel extends NetworkRequestList<Carousel> {

    private final Application application;

    public NetworkRequestListCarousel(Application application, String url, Response.Listener<Carousel[]> listener, Response.ErrorListener errorListener) {
        super(url, Carousel[].class, listener, errorListener);
        this.application = application;
    }

    @Override
    protected void persistResponse(Carousel[] list) {
        /** Stockage du carousel dans un fichier */
        String path = application.getFilesDir().toString();
        // Unlike the cache directory, the files directory is not purged by the system, and the
        // hash-code name makes each fetch of one URL overwrite the previous save.
        File file = new File(path, Integer.toString(url.hashCode()));

        try (FileWriter writer = new FileWriter(file)) {
            writer.write(gson.toJson(list));
        } catch (Exception e) {
            System.err.println("Sauvegarde du carousel : " + e);
        }
    }
}
