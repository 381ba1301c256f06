/*
 * Turns a downloaded JSON array of Abonnement items into display-ready objects and caches them.
 * parseNetworkResponse decodes the body and loads every stored Param and Value through the
 * application's DAO session. For each Abonnement it then builds a Search from those rows, setting
 * the title from main params and the value text from the others. The array is written to a cache
 * file through persistResponse before Volley receives the success response. If the Param and Value
 * tables are empty, no lookup matches and each Search stays empty.
 */
package com.sydavio.request;

import android.app.Application;

import com.sydavio.ralratia.SydavioApplication;
import com.sydavio.model.Abonnement;
import com.sydavio.model.Param;
import com.sydavio.model.Search;
import com.sydavio.model.Value;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkRequestListAbonnement extends NetworkRequestList<Abonnement> {

    /**
     * Used for the cache directory and, cast to SydavioApplication, for DAO access; any other
     * Application type makes parsing fail with a ParseError.
     */
    private final Application application;

    public NetworkRequestListAbonnement(Application application, String url, Response.Listener<Abonnement[]> listener, Response.ErrorListener errorListener) {
        super(url, Abonnement[].class, listener, errorListener);
        this.application = application;
    }

    @Override
    protected void persistResponse(Abonnement[] list) {

        /** Stockage des abonnements dans un fichier */
        String path = application.getCacheDir().toString();
        // The name is the decimal hash of the URL, possibly negative, so a given URL always
        // rewrites the same file.
        File file = new File(path, Integer.toString(url.hashCode()));

        try (FileWriter writer = new FileWriter(file)) {
            writer.write(gson.toJson(list));
        } catch (Exception e) {
            // A failed write is only logged, and parsing still returns success.
            System.err.println("Mise en cache des playlists impossible : " + e);
        }
    }

    @Override
    protected Response<Abonnement[]> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // An empty body decodes to null, and the loop below then fails, which is reported as a
            // ParseError.
            Abonnement[] list = gson.fromJson(json, clazz);

            List<Param> listParam = ((SydavioApplication) application).getDaoSession().getParamDao().queryBuilder().list();
            List<Value> listValue = ((SydavioApplication) application).getDaoSession().getValueDao().queryBuilder().list();

            ((SydavioApplication) application).getDaoSession().clear();

            // Both builders are reused and emptied at the start of each item, so text never
            // carries over from one Abonnement to the next.
            StringBuilder title = new StringBuilder();
            StringBuilder subtitle = new StringBuilder();
            for (Abonnement abonnement : list) {
                title.delete(0, title.length());
                subtitle.delete(0, subtitle.length());
                Search search = new Search();
                if (abonnement.getParam() != null) {
                    Set<Map.Entry<String, List<String>>> paramEntry = abonnement.getParam().entrySet();
                    for (Map.Entry<String, List<String>> pair : paramEntry) {
                        for (Param shared : listParam) {
                            // Matching is by string id against the keys of the item's param map,
                            // so keys with no stored Param are dropped.
                            if (shared.getId().equals(pair.getKey())) {
                                // Each Abonnement's Search gets its own Param, so a later item
                                // cannot refill the value list of an earlier one.
                                Param param = new Param(shared.getId(), shared.getTitle(), shared.getIsMain());
                                if (param.getIsMain()) {
                                    param.setListValue(new ArrayList<Value>());
                                    for (String valueId : pair.getValue()) {
                                        for (Value value : listValue) {
                                            if (value.getId().equals(valueId)) {
                                                // Main values are joined with no separator: values X
                                                // then Y give the title XY.
                                                title.append(value.getValue());
                                                param.getListValue().add(value);

                                                // Reassigned on every match, so the last matching
                                                // main value is the one left as current.
                                                search.setCurrentParamModule(param);
                                                value.setSelected(true);
                                                search.setCurrentValueModule(value);
                                            }
                                        }
                                    }

                                    // Set after each main param, so with several main params the
                                    // final title holds all their values.
                                    if (title.length() > 0) {
                                        abonnement.setTitle(title.toString());
                                    }
                                } else {

                                    param.setListValue(new ArrayList<Value>());
                                    search.addParam(param);

                                    for (String valueId : pair.getValue()) {
                                        for (Value value : listValue) {
                                            if (value.getId().equals(valueId)) {
                                                subtitle.append(value.getValue());
                                                subtitle.append(", ");

                                                value.setSelected(true);
                                                param.getListValue().add(value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Retire le dernier séparateur ", "
                    if (subtitle.length() > 2) {
                        // For example, values A and B build "A, B, " with length 6, and these two
                        // deletions leave "A, B".
                        subtitle.deleteCharAt(subtitle.length() - 1);
                        subtitle.deleteCharAt(subtitle.length() - 1);
                    }

                    // An item with no non-main values keeps the value text it was decoded with.
                    if (subtitle.length() > 0) {
                        abonnement.setValue(subtitle.toString());
                    }
                }
                // Every item gets a Search, including one with a null param map, whose Search
                // stays empty.
                abonnement.setSearch(search);
            }

            /** Stockage des abonnements dans un fichier */
            persistResponse(list);

            return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception e) {
            // Any failure, whether in decoding, DAO access or the cast, reaches the error listener
            // as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
