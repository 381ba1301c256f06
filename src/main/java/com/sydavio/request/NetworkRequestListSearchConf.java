/*
 * Reads a JSON object that maps each key to a list of strings, flattens it into SearchConf pairs
 * and stores them in the search-param table. parseNetworkResponse replaces the inherited array
 * decoding, calls persistResponse itself and then hands the same array to Volley.
 */
package com.sydavio.request;

import android.app.Application;

import com.sydavio.dao.SearchParamDao;
import com.sydavio.ralratia.SydavioApplication;
import com.sydavio.model.SearchConf;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tache chargement de la configuration de recherche
 */
public class NetworkRequestListSearchConf extends NetworkRequestList<SearchConf> {

    private final Application application;

    public NetworkRequestListSearchConf(Application application, String url, Response.Listener<SearchConf[]> listener, Response.ErrorListener errorListener) {
        super(url, SearchConf[].class, listener, errorListener);
        this.application = application;
    }

    @Override
    protected Response<SearchConf[]> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // A TypeToken is needed because the body is an object, not the SearchConf array named
            // in the constructor.
            Type mapType= new TypeToken<Map<String, ArrayList<String>>>(){}.getType();
            // An empty body yields a null map, so the loop below fails and a ParseError is
            // returned.
            Map<String, ArrayList<String>> listConf = gson.fromJson(json, mapType);

            List<SearchConf> list = new ArrayList<SearchConf>();
            // For example, {"a":["x","y"],"b":["z"]} yields three pairs, (a,x), (a,y) and (b,z); a
            // key with an empty list yields none.
            for (Map.Entry<String, ArrayList<String>> conf : listConf.entrySet()) {
                for (String param : conf.getValue()) {
                    list.add(new SearchConf(conf.getKey(), param));
                }
            }

            SearchConf[] array = list.toArray(new SearchConf[list.size()]);

            // The database is rewritten here, before the response is returned, so the listener
            // runs after the new rows are stored.
            persistResponse(array);

            return Response.success(array, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void persistResponse(final SearchConf[] list) {

        ((SydavioApplication) application).getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // Old rows are deleted in the same transaction as the inserts, so the table holds
                // exactly the latest response.
                SearchParamDao searchParamDao = ((SydavioApplication) application).getDaoSession().getSearchParamDao();
                searchParamDao.deleteAll();

                System.err.println("SearchParamDao insert start");
                for (SearchConf param : list) {
                    searchParamDao.insert(param);
                }
                System.err.println("SearchParamDao insert end");
            }
        });
    }
}
