/*
 * Pages through advice entries, one AdviseDetailFragment per page, and records each page shown as
 * read. setList and setPosition must be called before the view is created, since onCreateView
 * builds the pager over listItem and jumps to position. The base class's PageChangeListener then
 * calls markReaded on every page selection.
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
import com.sydavio.model.Advise;
import com.sydavio.model.Reading;
import com.ralratia.www.R;

public class AdviseSliderFragment extends ContentSliderFragment<Advise> {

	public AdviseSliderFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle inState) {
		View rootView = inflater.inflate(R.layout.fragment_advise_slider,
				container, false);

		activity = (MainActivity) getActivity();
		activity.updateToolbar("advise");

		pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setOnPageChangeListener(new PageChangeListener());
		pager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
		pager.setCurrentItem(position);

		// The first page is marked directly. Because markReaded checks isRead first, a repeated
		// call for the same page writes nothing.
		markReaded(position);
		
		return rootView;
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			AdviseDetailFragment page = new AdviseDetailFragment();
			page.setAdvise(listItem.get(position));
			// pos is 1-based: position 0 of a 5-item list gives pos 1 and total 5.
			page.setPos(position + 1);
			page.setTotal(getCount());
			return page;
		}

		@Override
		public int getCount() {
			return listItem.size();
		}
	}

	@Override
	protected void markReaded(int position) {
		Advise advise = listItem.get(position);
		if (!advise.isRead()) {
			// setList keeps the list fragment's own list, so this flag is set on the same Advise
			// objects. The Reading row lets a later load of the list flag the entry again.
			advise.setRead(true);

			ReadingDao readingDao = ((SydavioApplication) activity
					.getApplication()).getDaoSession().getReadingDao();

			Reading reading = Reading.createReadingAdvise(advise.getId());
			readingDao.insert(reading);
		}
	}
}
