/*
 * Lists news items and opens one in a swipeable pager. startRequest reads the list through
 * CacheRequestList when that reports the feed is available, or otherwise queues a network request
 * tagged with this fragment; both hand their result to ListSuccessListener. That listener marks
 * items already read from the stored reading keys, then either jumps straight to the item whose id
 * equals idDirectOpen or fills the list view with a NewsAdapter. openItem passes the whole list
 * and the chosen index to a NewsSliderFragment.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydavio.model.News;
import com.sydavio.request.CacheRequestList;
import com.sydavio.request.NetworkRequestListNews;
import com.sydavio.ui.NewsAdapter;
import com.android.volley.Response;
import com.ralratia.www.R;

import java.util.Arrays;

public class NewsListFragment extends ContentListFragment<News> {

    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);

        // activity is set only here, so startRequest and the listeners need onCreateView to have
        // run first.
        activity = (MainActivity) getActivity();
        activity.updateToolbar("news");

        return view;
    }

    @Override
    protected void startRequest() {

        // The same feed URL is used for the cache check and for both request types.
        if (CacheRequestList.isDataListAvailable(activity, "http://feeds.example/m/app/news/list.php?ns=2")) {
            new CacheRequestList<News>(activity, "http://feeds.example/m/app/news/list.php?ns=2", News[].class, new ListSuccessListener(), new ListErrorListener());

        } else {
            NetworkRequestListNews newsRequest = new NetworkRequestListNews(activity.getApplication(), "http://feeds.example/m/app/news/list.php?ns=2", new ListSuccessListener(), new ListErrorListener());
            // Tagging with the fragment lets cancelAll(this) drop the request as a group; cached
            // answers are not queued and so cannot be cancelled this way.
            newsRequest.setTag(this);
            requestQueue.add(newsRequest);
            listRequest = newsRequest;
        }
    }

    @Override
    protected void openItem(int position) {
        NewsSliderFragment nextFragment = new NewsSliderFragment();
        nextFragment.setList(listItem);
        nextFragment.setPosition(position);

        // A direct open pushes the slider with no animation; a tap slides it in from the right.
        if (isDirectOpen) {
            activity.historyPushFragment(nextFragment, MainActivity.ANIMATE_NONE, true);
        } else {
            activity.historyPushFragment(nextFragment, MainActivity.ANIMATE_RIGHT, true);
        }
    }

    class ListSuccessListener implements Response.Listener<News[]> {
        public void onResponse(News[] response) {
            listItem = Arrays.asList(response);

            // Arrays.binarySearch is only correct on an ascending array, so this relies on
            // listReadingKeyNews returning its keys sorted.
            int[] listReading = ((SydavioApplication) activity.getApplication()).getDaoSession().getReadingDao().listReadingKeyNews();
            for (News item : listItem) {
                if (Arrays.binarySearch(listReading, item.getId()) >= 0) {
                    item.setRead(true);
                }
            }

            // In direct-open mode the list view is not given an adapter in this call; if no id
            // matches, nothing opens.
            if (isDirectOpen) {
                for (News item : listItem) {
                    if (idDirectOpen == item.getId()) {
                        openItem(listItem.indexOf(item));
                        break;
                    }
                }
                // Clearing the flag makes the next response fill the list normally.
                isDirectOpen = false;
            } else if (getView() != null) { // a cache answer can arrive once the view is gone
                getView().findViewById(R.id.listLoading).setVisibility(View.GONE);
                getListView().setAdapter(new NewsAdapter(activity, listItem,
                        ((SydavioApplication) activity.getApplication()).getImageLoader()));
            }
        }
    }
}
