/*
 * Base for swipeable detail screens. It holds the shared item list, the start position and the
 * ViewPager, marks pages read through markReaded as they are selected, and hides the navigation
 * indicator once after a delay. Subclasses must set activity and pager in onCreateView, which runs
 * before onViewCreated starts the timer.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralratia.www.R;
import com.sydavio.utils.Const;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ContentSliderFragment <T> extends Fragment  {

	protected List<T> listItem;

	protected MainActivity activity;

	protected ViewPager pager;

	protected Timer navigationIndicatorTimer;

	protected int position;

	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setList(List<T> listItem) {
		this.listItem = listItem;
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			markReaded(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}
	
	protected void hideNavigationIndicator() {
		ImageView indicatorView = (ImageView) getView().findViewById(
				R.id.indicator_pager_nav);
		if (indicatorView != null) {
			indicatorView.setVisibility(View.INVISIBLE);
		}
	}
	
	protected abstract void markReaded(int position);

	@Override
	public void onPause() {
		// Cancelling on pause keeps the hide task from running while the screen is away. A pause
		// before the delay ends leaves the indicator visible.
		if (navigationIndicatorTimer != null) {
			navigationIndicatorTimer.cancel();
		}

		super.onPause();
	}
	
	@Override
	public void onViewCreated(View view, Bundle inState) {
		navigationIndicatorTimer = new Timer();
		navigationIndicatorTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread, so the view change is posted to
				// the UI thread. Cancelling afterwards ends that thread once the single task is
				// done.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						hideNavigationIndicator();
					}
				});

				navigationIndicatorTimer.cancel();
			}
		}, Const.PAGER_NAV_DELAY);
	}
}
