/*
 * Downloads the values of the search fields and mirrors them into the local database, where
 * NetworkRequestListAbonnement resolves value ids against them.
 */
package com.sydavio.request;

import android.app.Application;

import com.sydavio.dao.ValueDao;
import com.sydavio.ralratia.SydavioApplication;
import com.sydavio.model.Value;
import com.android.volley.Response;

/**
 * Tache chargement des valeurs des champs de recherche
 */

public class NetworkRequestListValue extends NetworkRequestList<Value> {

    private final Application application;

    public NetworkRequestListValue(Application application, String url, Response.Listener<Value[]> listener, Response.ErrorListener errorListener) {
        super(url, Value[].class, listener, errorListener);
        this.application = application;
    }

    @Override
    protected void persistResponse(final Value[] list) {
        ((SydavioApplication) application).getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // deleteAll and the inserts run in one runInTx transaction, so the table is
                // swapped for the new list as a single commit.
                ValueDao valueDao = ((SydavioApplication) application).getDaoSession().getValueDao();
                valueDao.deleteAll();

                System.err.println("ValueDao insert start");
                // Values are inserted in array order; an empty response leaves the table with no
                // rows.
                for (Value value : list) {
                    valueDao.insert(value);
                }
                System.err.println("ValueDao insert end");
            }
        });
    }
}
