/*
 * Entry screen for searching: a carousel of featured items above a list whose first row opens the
 * saved searches and whose other rows are the values of the one parameter flagged IsMain.
 * onCreateView gathers the shared request queue, image loader and carousel data from the
 * application; onViewCreated then loads the main parameter and its values from the database and
 * asks the server for a count per value, written back into the values. Picking a value starts a
 * fresh Search focused on that parameter and opens SearchParamListFragment.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.sydavio.dao.ParamDao;
import com.sydavio.dao.ValueDao;
import com.sydavio.model.Carousel;
import com.sydavio.model.Param;
import com.sydavio.model.Search;
import com.sydavio.model.Value;
import com.sydavio.request.NetworkRequestSearchCountPerValue;
import com.sydavio.ui.ValueAdapter;
import com.sydavio.view.CustomCarousel;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralratia.www.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class SearchHomeFragment extends ListFragment {

    /**
     * Header row added to the list as position 0; it leads to the saved searches.
     */
    View header;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private List<Carousel> listCarousel;
    private CustomCarousel carousel;

    private ValueAdapter valueAdapter;
    private MainActivity activity;
    private Param param;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_home, container, false);
        activity = (MainActivity) getActivity();
        activity.updateToolbar("search");

        requestQueue = ((SydavioApplication) getActivity().getApplication()).getRequestQueue();
        imageLoader = ((SydavioApplication) getActivity().getApplication()).getImageLoader();

        listCarousel = ((SydavioApplication) getActivity().getApplication()).getListCarousel();

        carousel = (CustomCarousel) view.findViewById(R.id.carousel);
        ImageView carouselPlaceholder = (ImageView) view.findViewById(R.id.carousel_placeholder);
        View carouselContainer = view.findViewById(R.id.carousel_container);

        // An empty or missing carousel list swaps the carousel for a static placeholder.
        if (listCarousel != null && listCarousel.size() > 0) {
            carousel.setFeatureItems(activity, listCarousel, imageLoader);
            carouselContainer.setVisibility(View.VISIBLE);
            carouselPlaceholder.setVisibility(View.GONE);
        } else {
            carouselContainer.setVisibility(View.GONE);
            carouselPlaceholder.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadMainParam();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playing only makes sense with more than one item; a single item stays still, and onPause
        // applies the same rule.
        if (listCarousel != null && listCarousel.size() > 1) {
            carousel.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listCarousel != null && listCarousel.size() > 1) {
            carousel.pause();
        }
        // Volley does not deliver responses for cancelled requests, so a pending count cannot
        // touch the values after the fragment pauses.
        requestQueue.cancelAll(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Position 0 is the header, so value rows are shifted by one: position 3 selects value
        // index 2.
        if (position != 0) {
            // All selections are cleared first, so exactly one value of the main parameter ends up
            // selected.
            for (Value value : param.getListValue()) { value.setSelected(false); }
            param.getValue(param.getListValue().get(position-1).getId()).setSelected(true);

            Search search = new Search();
            search.clear();
            search.setCurrentParamModule(param);

            SearchParamListFragment nextPage = new SearchParamListFragment();
            nextPage.setSearch(search);
            activity.historyPushFragment(nextPage, MainActivity.ANIMATE_RIGHT, true);
        } else {
            LastSearchListFragment nextPage = new LastSearchListFragment();
            activity.historyPushFragment(nextPage, MainActivity.ANIMATE_RIGHT, true);
        }
    }

    private void loadMainParam() {
        // The parameter is queried only once per fragment instance and reused when the view is
        // recreated; greenDAO unique() gives null when no row has IsMain set.
        if (param == null) {
            QueryBuilder<Param> qbParam = ((SydavioApplication) getActivity().getApplication()).getDaoSession().getParamDao().queryBuilder();
            qbParam.where(ParamDao.Properties.IsMain.eq(1));
            param = qbParam.unique();
        }

        // With no main parameter the list stays empty and no count is requested.
        if (param != null) {
            QueryBuilder<Value> qbValue = ((SydavioApplication) getActivity().getApplication()).getDaoSession().getValueDao().queryBuilder();
            qbValue.where(ValueDao.Properties.Param.eq(param.getId()));
            // The values are reloaded each time, replacing any counts or selections from the
            // previous view.
            param.setListValue(qbValue.list());

            header = View.inflate(activity, R.layout.cell_last_search_main, null);
            valueAdapter = new ValueAdapter(getActivity(), param.getListValue(), true, header);
            // The header is added before setAdapter, as older Android versions reject
            // addHeaderView once an adapter is set.
            getListView().addHeaderView(header);
            getListView().setAdapter(valueAdapter);
            requestCount();
        }
    }

    private void requestCount() {
        // #SEARCH# is replaced with nothing here, leaving the URL ending in "&".
        String url = "http://feeds.example/m/app/job/count_value.php?ns=2&param=#PARAM#&#SEARCH#".replace("#SEARCH#", "");
        try {
            // The parameter id is URL-encoded; UTF-8 is always supported, so the empty catch is
            // not reached in practice.
            url = url.replace("#PARAM#", URLEncoder.encode(param.getId(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {}

        NetworkRequestSearchCountPerValue countRequest = new NetworkRequestSearchCountPerValue(url, new ListSuccessListener(), new ListErrorListener());
        countRequest.setTag(this);
        requestQueue.add(countRequest);
    }

    class ListErrorListener implements Response.ErrorListener {
        public void onErrorResponse(VolleyError error) {
            // On failure every value shows a count of "0".
            for (Value value : param.getListValue()) {
                value.setCount("0");
            }
        }
    }

    class ListSuccessListener implements Response.Listener<JSONObject> {
        public void onResponse(JSONObject response) {
            for (Value value : param.getListValue()) {
                try {
                    // The response maps each value id to its count; a missing id or a value that
                    // is not a String (for example a number) falls to the catch and becomes "0".
                    value.setCount((String) response.get(value.getId()));
                } catch (Exception e) {
                    value.setCount("0");
                }
            }
            valueAdapter.notifyDataSetChanged();
        }
    }
}
