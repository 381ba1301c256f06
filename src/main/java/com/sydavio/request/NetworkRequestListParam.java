/*
 * Downloads the Param search fields and mirrors them into the local database;
 * NetworkRequestListAbonnement later looks these rows up by id.
 */
package com.sydavio.request;

import android.app.Application;

import com.sydavio.dao.ParamDao;
import com.sydavio.ralratia.SydavioApplication;
import com.sydavio.model.Param;
import com.android.volley.Response;

/**
 * Tache chargement des champs de recherche
 */

public class NetworkRequestListParam extends NetworkRequestList<Param> {

    private final Application application;

    public NetworkRequestListParam(Application application, String url, Response.Listener<Param[]> listener, Response.ErrorListener errorListener) {
        super(url, Param[].class, listener, errorListener);
        this.application = application;
    }

    @Override
    protected void persistResponse(final Param[] list) {

        ((SydavioApplication) application).getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // Deleting and then inserting inside runInTx replaces the whole table with the
                // downloaded list, with both steps committed as one transaction.
                ParamDao paramDao = ((SydavioApplication) application).getDaoSession().getParamDao();
                paramDao.deleteAll();

                System.err.println("ParamDao insert start");
                // Rows go in in array order; an empty array leaves the table empty.
                for (Param param : list) {
                    paramDao.insert(param);
                }
                System.err.println("ParamDao insert end");
            }
        });
    }
}
