/*
 * Pages through a list of jobs, one JobDetailFragment per page, starting at a given index. Each
 * page shown is marked read in memory and in the reading table. setList and setPosition must be
 * called before the view is created. A one-shot timer hides the navigation indicator after a
 * delay. Through reflection, the support Fragment's child fragment manager is cleared on detach.
 * onViewCreated refreshes every job's selection flag from the saved table.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydavio.dao.JobReadingDao;
import com.sydavio.model.Job;
import com.sydavio.model.JobReading;
import com.sydavio.utils.Const;
import com.ralratia.www.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class JobSliderFragment extends Fragment{
	
	private MainActivity activity;
	private ViewPager pager;
	/**
	 * Looked up once when the class loads; it stays null if the lookup fails, and onDetach then
	 * skips the reset.
	 */
	private static final Field sChildFragmentManagerField;
	private List<Job> listJob;
	private int position;
	protected Timer navigationIndicatorTimer;
	
	static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("X", "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

	public JobSliderFragment(){ }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the private child manager means a reattached fragment builds a fresh one
        // instead of reusing one bound to the old activity.
        if (sChildFragmentManagerField != null) {
            try {
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Log.e("X", "Error setting mChildFragmentManager field", e);
            }
        }
    }
    
    public void setPosition(int pos){
    	this.position = pos;
    }
    
    public void setList(List<Job> list){
    	this.listJob = list;
    }
    
    protected void hideNavigationIndicator() {
    	ImageView indicator = (ImageView) getView().findViewById(R.id.indicator_pager_nav);
		// The indicator is looked up by id and hidden only if the layout contains it.
		if(indicator != null){
    		indicator.setVisibility(View.INVISIBLE);
    	}
    }
    
    @Override
	public void onPause() {
		// Cancelling here keeps a pending hide from running after the fragment is paused.
		if(navigationIndicatorTimer != null){
			navigationIndicatorTimer.cancel();
		}
		super.onPause();
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState){
		View rootView = inflater.inflate(R.layout.fragment_job_slider, container, false);
		
		activity = (MainActivity) getActivity();
		activity.updateToolbar("search");
		
		pager = (ViewPager)rootView.findViewById(R.id.pager);
		pager.setOnPageChangeListener(new PageChangeListener());
		// The pages are nested in this fragment, so they are managed by its child fragment
		// manager.
		pager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
		pager.setCurrentItem(position);
		
		// The start page is marked directly. If the pager also reports it as selected,
		// markReaded's isRead check makes the second call do nothing.
		markReaded(position);
		
		navigationIndicatorTimer = new Timer();
		// Hides the navigation indicator once, after PAGER_NAV_DELAY. The timer thread posts the change to
		// the UI thread, because views may only be touched there.
		navigationIndicatorTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
    	            public void run() {
    	            	hideNavigationIndicator();
    	            }
    	        });
				// Cancelling after the single run ends the timer's thread.
				navigationIndicatorTimer.cancel();
			}
		}, Const.PAGER_NAV_DELAY);
		
		return rootView;
	}
    
    @Override
	public void onViewCreated (View view, Bundle inState){
		QueryBuilder<Job> qbSelection = ((SydavioApplication) activity.getApplication()).getDaoSession().getJobSelectionDao().queryBuilder();
		List<Job> listSelectionTemp = qbSelection.list();
		List<String> listSelection = new ArrayList<String>();
		for(Job j : listSelectionTemp){
			listSelection.add(j.getId());
		}
		
		// Every job's flag is overwritten, so saves made or removed in detail pages are reflected
		// when this view is re-created.
		for(Job j : listJob){
			if(listSelection.contains(j.getId())){
				j.setSelected(true);
			} else {
				j.setSelected(false);
			}
		}
	}
    
    /**
     * Marks a job read only the first time it is called for that job; it sets the flag and stores
     * a reading row keyed by the job id. Later calls for the same job do nothing.
     */
    public void markReaded(int position) {
    	Job job = listJob.get(position);
		if(!job.isRead()) {
			job.setRead(true);
			JobReadingDao dao = ((SydavioApplication) activity.getApplication()).getDaoSession().getJobReadingDao();
			JobReading reading = new JobReading(job.getId());
			dao.insertOrReplace(reading);
		}
    }

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Page numbers are 1-based: index 0 of 8 jobs shows "1 / 8".
			JobDetailFragment frag = new JobDetailFragment();
			frag.setJob(listJob.get(position));
			frag.setPos(position+1);
			frag.setTotal(listJob.size()); 
			return frag;
		}

		@Override
		public int getCount() {
			return listJob.size();
		}
	}
	
public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) { }

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		@Override
		public void onPageSelected(int position) {
			// Every page the user lands on is marked read.
			markReaded(position);
		}
    	
    }
}
