/*
 * Lists events. It loads them from a cached copy when CacheRequestList reports one for the list
 * address, and otherwise through a network request tagged with this fragment. Both paths end in
 * ListSuccessListener, which marks events found in the reading table as read. It then either opens
 * the event chosen for direct opening or fills the list with an EventAdapter. openItem hands the
 * whole list and a position to an EventSliderFragment.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydavio.model.Event;
import com.sydavio.request.CacheRequestList;
import com.sydavio.request.NetworkRequestListEvent;
import com.sydavio.ui.EventAdapter;
import com.android.volley.Response;
import com.ralratia.www.R;

import java.util.Arrays;

public class EventListFragment extends ContentListFragment<Event> {


    private MainActivity activity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {

        View rootView = inflater.inflate(R.layout.fragment_event_list, container, false);

        // startRequest and the listeners read this field, so they need onCreateView to have run
        // first.
        activity = (MainActivity) getActivity();

        activity.updateToolbar("event");

        return rootView;

    }

    @Override
    protected void startRequest() {

        if(CacheRequestList.isDataListAvailable(activity, "http://aggregator.example/m/jobs/event/list.php?ns=2")){
            new CacheRequestList<>(activity,"http://aggregator.example/m/jobs/event/list.php?ns=2", Event[].class,
                    new ListSuccessListener(), new ListErrorListener());
        }else{

            NetworkRequestListEvent request = new NetworkRequestListEvent(activity.getApplication(),"http://aggregator.example/m/jobs/event/list.php?ns=2",
                    new ListSuccessListener(),new ListErrorListener());
            // Tagging with this fragment lets the queue match the request by tag.
            request.setTag(this);
            requestQueue.add(request);
            // Only the network path stores its request in listRequest; the cache path keeps no
            // reference.
            listRequest = request;
        }
    }

    @Override
    protected void openItem(int position) {
        EventSliderFragment eventSlider = new EventSliderFragment();
        eventSlider.setList(listItem);
        eventSlider.setPosition(position);
        // A direct open pushes the slider without the slide-in animation used for a tap in the
        // list.
        if(isDirectOpen) {
            activity.historyPushFragment(eventSlider, MainActivity.ANIMATE_NONE, true);
        }else{
            activity.historyPushFragment(eventSlider, MainActivity.ANIMATE_RIGHT, true);
        }
    }

    class ListSuccessListener implements Response.Listener<Event[]>{
        @Override
        public void onResponse(Event[] response) {


            listItem = Arrays.asList(response);
            int[] listReading = ((SydavioApplication) activity.getApplication()).getDaoSession().getReadingDao().listReadingKeyEvent();

            for(Event item : listItem){
                // binarySearch gives a reliable answer only when listReading is sorted ascending;
                // a non-negative result means the id has a reading row.
                if(Arrays.binarySearch(listReading, item.getId()) >= 0){
                    item.setRead(true);
                }
            }
            if(isDirectOpen){
                for(Event item : listItem){
                    if(idDirectOpen == item.getId()){
                        // Opens the first event whose id equals idDirectOpen; if no id matches,
                        // nothing opens on this pass.
                        openItem(listItem.indexOf(item));
                        break;
                    }
                }
                // Cleared so that later responses fill the list instead of trying to open an item
                // again.
                isDirectOpen = false;
            }else if (getView() != null) { // a cache answer can arrive once the view is gone
                getView().findViewById(R.id.listLoading).setVisibility(View.GONE);
                getListView().setAdapter(new EventAdapter(activity,listItem));
            }

        }
    }

}
