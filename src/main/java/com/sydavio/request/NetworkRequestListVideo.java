/*
 * Requests an array of Playlist items and overrides persistResponse to cache them as JSON in the
 * app's cache directory.
 */
package com.sydavio.request;

import android.app.Application;

import com.sydavio.model.Playlist;
import com.android.volley.Response;

import java.io.File;
import java.io.FileWriter;

/**
 * Tache de chargement des vidéos
 */
public class NetworkRequestListVideo extends NetworkRequestList<Playlist> {

    private final Application application;

    public NetworkRequestListVideo(Application application, String url, Response.Listener<Playlist[]> listener, Response.ErrorListener errorListener) {
        super(url, Playlist[].class, listener, errorListener);
        this.application = application;
    }

    @Override
    protected void persistResponse(Playlist[] list) {
        /** Stockage des playlists dans un fichier */
        String path = application.getCacheDir().toString();
        // One file per URL, named by its hash code and overwritten on each fetch; Android may
        // remove it when storage is short.
        File file = new File(path, Integer.toString(url.hashCode()));

        try (FileWriter writer = new FileWriter(file)) {
            writer.write(gson.toJson(list));
        } catch (Exception e) {
            System.err.println("Mise en cache des playlists impossible : " + e);
        }
    }
}
