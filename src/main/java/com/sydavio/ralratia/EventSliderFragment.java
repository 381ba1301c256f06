/*
 * Pages through the event list one EventDetailFragment at a time, starting at the position set by
 * the caller. Each page gets its event, a one-based position and the total count. markReaded
 * records the shown event in the reading table so it is stored as read. The Event objects are the
 * same ones the list fragment passed in, so the in-memory read flag is shared with it.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydavio.dao.ReadingDao;
import com.sydavio.model.Event;
import com.sydavio.model.Reading;
import com.ralratia.www.R;

public class EventSliderFragment extends ContentSliderFragment<Event> {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle inState) {
        View rootView = inflater.inflate(R.layout.fragment_event_slider,
                container, false);


        activity = (MainActivity) getActivity();

        activity.updateToolbar("event");


        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setOnPageChangeListener(new PageChangeListener());
        pager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        // The page must be set after the adapter, since the adapter defines how many pages exist.
        pager.setCurrentItem(position);

        // The starting page is marked here because it is shown without a page change.
        markReaded(position);

        return rootView;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            EventDetailFragment page = new EventDetailFragment();
            page.setEvent(listItem.get(position));
            // position is zero-based, so page index 0 shows as 1 of the total.
            page.setPos(position+1);
            page.setTotal(getCount());
            return page;
        }

        @Override
        public int getCount() {
            return listItem.size();
        }


    }

    protected void markReaded(int position){

        Event item = listItem.get(position);

        // Only unread events get a row, so revisiting a page inserts no duplicate; the flag is set
        // first so the shared Event reflects it at once.
        if(!item.isRead()){

            item.setRead(true);

            ReadingDao dao = ((SydavioApplication) activity.getApplication()).getDaoSession().getReadingDao();

            Reading reading = Reading.createReadingEvent(item.getId());

            dao.insert(reading);
        }

    }
}
