/*
 * Lists the app's notifications, reading them from the local cache when the cache has them and
 * from the network otherwise. Both paths deliver to the same success listener, which marks entries
 * already recorded in the ReadingDao as read, fills the list, stores the current time in seconds
 * and resets the activity's notification count. On pause, every entry that was unread when the
 * list loaded is recorded as read. The queue, listRequest and listItem come from
 * ContentListFragment.
 */
package com.sydavio.ralratia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydavio.dao.ReadingDao;
import com.sydavio.model.Activite;
import com.sydavio.model.Reading;
import com.sydavio.request.CacheRequestList;
import com.sydavio.request.NetworkRequestListActivite;
import com.sydavio.ui.ActiviteAdapter;
import com.sydavio.utils.Utilities;
import com.android.volley.Response;
import com.ralratia.www.R;
import com.sydavio.utils.Const;

import java.util.Arrays;

public class ActivityListFragment extends ContentListFragment<Activite> {

    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {

        View rootView = inflater.inflate(R.layout.fragment_event_list, container, false);
        activity = (MainActivity) getActivity();
        activity.updateToolbar("notification");
        return rootView;
    }

    @Override
    protected void startRequest() {
        // The cache is checked under the same URL that the network request uses, so both paths
        // stay keyed to one endpoint.
        if (CacheRequestList.isDataListAvailable(activity, "http://api.example/m/app/notification/list.php?ns=2")) {
            // A cache read is not added to requestQueue and has no tag, so onPause cannot cancel
            // it; this is why the listener checks getView.
            new CacheRequestList<Activite>(activity, "http://api.example/m/app/notification/list.php?ns=2",
                    Activite[].class, new ListSuccessListener(), new ListErrorListener());
        } else {
            NetworkRequestListActivite request = new NetworkRequestListActivite(activity.getApplication(), "http://api.example/m/app/notification/list.php?ns=2",
                    new ListSuccessListener(), new ListErrorListener());
            request.setTag(this);
            requestQueue.add(request);
            // Kept so that the base class can find and cancel or restart the request.
            listRequest = request;
        }
    }

    @Override
    protected void openItem(int position) {
        Activite activite = listItem.get(position);
        if (activite.getLink() != null) {
            // Entries without a link do nothing when tapped.
            Utilities.linkOpener((MainActivity) getActivity(), activite.getLink());
        }
    }

    class ListSuccessListener implements Response.Listener<Activite[]> {

        @Override
        public void onResponse(Activite[] response) {
            // A cache answer can arrive once the view is gone
            if (getView() == null) {
                return;
            }

            listItem = Arrays.asList(response);
            int[] listReading = ((SydavioApplication) activity.getApplication()).getDaoSession().getReadingDao()
                    .listReadingKeyActivity();
            for (Activite activite : listItem) {
                // binarySearch gives correct answers only if listReadingKeyActivity returns the
                // ids sorted in ascending order.
                if (Arrays.binarySearch(listReading, activite.getId()) >= 0) {
                    activite.setRead(true);
                }
            }
            getListView().setAdapter(new ActiviteAdapter(activity, listItem));
            getView().findViewById(R.id.listLoading).setVisibility(View.GONE);
            // Unix time in seconds, not milliseconds, stored as the moment the notifications were
            // last seen.
            Long ts = System.currentTimeMillis() / 1000;
            SharedPreferences.Editor editor = activity.getSharedPreferences(Const.PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putLong(Const.SETTING_ACTIVITE_TS, ts);
            editor.apply();
            // The badge is cleared only once the list has actually been shown.
            activity.updateNotificationCount(0);
        }
    }

    @Override
    public void onPause() {
        if (listItem != null) {
            // listItem stays null if no answer arrived before the pause, and markReaded would then
            // fail on the loop.
            markReaded();
        }
        super.onPause();
    }

    public void markReaded() {
        for (final Activite activite : listItem) {

            // Entries marked read at load time are skipped; each unread one gets its own
            // transaction that inserts a single Reading.
            if (!activite.isRead()) {
                ((SydavioApplication) activity.getApplication()).getDaoSession().runInTx(new Runnable() {
                    public void run() {
                        ReadingDao dao = ((SydavioApplication) activity.getApplication()).getDaoSession().getReadingDao();
                        Reading reading = Reading.createReadingActivity(activite.getId());
                        dao.insert(reading);
                    }
                });
            }
        }
    }
}
