/*
 * Pages through a news list one detail page at a time, starting at the index given by setPosition.
 * The pager's adapter builds a NewsDetailFragment for each index with a 1-based position and the
 * list size, and markReaded records the starting item as read; the inherited page listener handles
 * later page changes. listItem and position must be set before the view is created.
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
import com.sydavio.model.News;
import com.sydavio.model.Reading;
import com.ralratia.www.R;

public class NewsSliderFragment extends ContentSliderFragment<News> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_slider, container, false);

        activity = (MainActivity) getActivity();
        activity.updateToolbar("news");

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ContentSliderFragment.PageChangeListener());

        pager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        // The start page is set only after the adapter is attached, since the pager cannot select
        // a page it has no adapter for.
        pager.setCurrentItem(position);

        markReaded(position);

        return view;
    }

    @Override
    protected void markReaded(int position) {
        News news = listItem.get(position);
        // The in-memory flag is set with the row insert, so swiping back to an item within this
        // list does not insert a second Reading row.
        if (!news.isRead()) {
            news.setRead(true);
            ReadingDao dao = ((SydavioApplication) activity.getApplication()).getDaoSession().getReadingDao();
            Reading reading = Reading.createReadingNews(news.getId());
            dao.insert(reading);
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            NewsDetailFragment newsDetail = new NewsDetailFragment();
            newsDetail.setNews(listItem.get(position));
            // Positions shown are 1-based: index 0 of a list of 8 is labelled "1 / 8".
            newsDetail.setPos(position+1);
            newsDetail.setTotal(getCount());
            return newsDetail;
        }

        @Override
        public int getCount() {
            return listItem.size();
        }
    }
}
