/*
 * A horizontal image carousel that shows one screen-wide image per Carousel item above a row of
 * indicator views. It advances on a timer and follows fling and drag gestures. setFeatureItems
 * must be called first, with the view inside a RelativeLayout that holds carousel_indicator. That
 * call sets the activity, item count and indicator area used by scrolling, measuring and the
 * timer. play starts stepping forward every CAROUSEL_DELAY ms on the UI thread and pause stops it.
 * currentItem is the index that scrolling, the indicators and tap-to-open all share.
 */
package com.sydavio.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydavio.ralratia.MainActivity;
import com.sydavio.model.Carousel;
import com.sydavio.utils.Const;
import com.sydavio.utils.Utilities;
import com.android.volley.toolbox.ImageLoader;
import com.ralratia.www.R;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomCarousel extends HorizontalScrollView {

	private MainActivity activity = null;
	/**
	 * Created by play and cancelled by pause.
	 */
	private Timer carouselTimer;
	private LinearLayout indicatorArea;
	/**
	 * Kept between 0 and countItem - 1 by the scroll methods and the snap on release.
	 */
	private int currentItem = 0;
	/**
	 * Fling thresholds: minimum travel in pixels and minimum horizontal speed in pixels per
	 * second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	private int countItem = 0;
	private GestureDetector carouselGestureDetector;

	public CustomCarousel(Context context) {
		super(context);
	}

	public CustomCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCarousel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Timer getCarouselTimer() {
		return carouselTimer;
	}

	public void pause() {
		if (carouselTimer != null) {
			// A cancelled Timer cannot be reused, which is why play always creates a new one.
			carouselTimer.cancel();
		}
	}

	public void play() {
		// On reset le timer si déja existant
		if (carouselTimer != null) {
			carouselTimer.cancel();
			carouselTimer = null;
		}

		// On lance un timer qui fera tourner le carousel inlassablement
		carouselTimer = new Timer();
		CarouselTimerTask carouselTimerTask = new CarouselTimerTask();
		// The first step comes after one delay, then one every 5000 ms at a fixed rate.
		carouselTimer.scheduleAtFixedRate(carouselTimerTask, Const.CAROUSEL_DELAY, Const.CAROUSEL_DELAY);
	}

	/**
	 * Replaces the reference without cancelling any timer already running.
	 */
	public void setCarouselTimer(Timer carouselTimer) {
		this.carouselTimer = carouselTimer;
	}

	public void setFeatureItems(MainActivity container,
			final List<Carousel> listCarousel, ImageLoader imageLoader) {

		// Affectation context
		activity = container;
		// Nombre d'ellement contenu
		countItem = listCarousel.size();

		// On efface l'existant
		removeAllViews();

		// Taille de l'ecran
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Each image is set to the full screen width, so one item fills the carousel when the
		// carousel spans the screen.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		final int width = displaymetrics.widthPixels;

		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		addView(internalWrapper);

		// Throws if the parent is not a RelativeLayout or lacks carousel_indicator, so the view
		// must already be attached.
		indicatorArea = (LinearLayout) ((RelativeLayout) getParent()).findViewById(R.id.carousel_indicator);
		indicatorArea.removeAllViews();
		// A new list always starts at its first item.
		currentItem = 0;

		// Emplacement des images locales
		String myDir = activity.getFilesDir().getAbsolutePath();

		for (Carousel item : listCarousel) {

			// Recuperation du fichier
			File myFile = new File(myDir, Const.PREFIXE_CAROUSEL_ITEM+ item.getId());

			// On cloone un template
			View featureView = View.inflate(getContext(), R.layout.inc_image_carousel,null);

			// Image
			ImageView im = (ImageView) featureView.findViewById(R.id.carousel_image);

			if (myFile.exists()) {
				im.setImageBitmap(BitmapFactory.decodeFile(myFile.getAbsolutePath()));
			} else {
				im.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder_carousel));
			}

			im.getLayoutParams().width = width;

			// Ajout du template au carousel
			internalWrapper.addView(featureView);
			
			//Ajout à l'indicator
			View.inflate(getContext(), R.layout.inc_indicator_carousel,indicatorArea);
	
		}

		//Premier de la liste Sélectionné
		if(indicatorArea.getChildCount() > 0)
			indicatorArea.getChildAt(0).setSelected(true);

		//Gestion des évenements Gesture
		carouselGestureDetector = new GestureDetector(getContext(), new CarouselGestureDetector());

		// Gestion des swipes
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A fling is handled first; the drag and tap logic below runs only when it was not
				// consumed.
				if (carouselGestureDetector.onTouchEvent(event)) {
					return true;
				} else {
					// swipe en fin on positionne sur le nouvel bon item en
					// animant
					if (event.getAction() == MotionEvent.ACTION_UP) {
						int scrollX = getScrollX();
						int featureWidth = v.getMeasuredWidth();
						// Rounds to the nearest item. With width 1080, scrollX 1700 gives (1700 +
						// 540) / 1080 = 2, and scrollX 1500 gives 1.
						currentItem = ((scrollX + (featureWidth / 2)) / featureWidth);
						updateIndicator();

						// A drag that stopped between two items snaps to the nearer one; only a
						// tap, which leaves the carousel on its item, opens the link
						if (scrollX != currentItem * featureWidth) {
							smoothScrollTo(currentItem * featureWidth, 0);
							return true;
						}

						// Ouverture du lien selon l'item
						Carousel item = listCarousel.get(currentItem);

						// Ouverture
						if (item.getLink() != null)
							Utilities.linkOpener(activity, item.getLink());
						return true;
					} else {
						// Returning false lets HorizontalScrollView scroll freely during the drag.
						return false;
					}
				}
			}
		});
	}

	/**
	 * Moves to the previous item. From the first item it jumps without animation to the last; with
	 * 3 items, 0 becomes 2.
	 */
	public void scrollToRight() {
		int scrollPos;
		int featureWidth = getMeasuredWidth();
		if (currentItem > 0) {
			currentItem -= 1;

			scrollPos = currentItem * featureWidth;
			smoothScrollTo(scrollPos, 0);
		} else {
			currentItem = countItem - 1;
			
			scrollPos = currentItem * featureWidth;
			scrollTo(scrollPos, 0);
		}

		updateIndicator();
	}

	/**
	 * Moves to the next item, which is what the timer calls. From the last item it jumps without
	 * animation back to 0.
	 */
	public void scrollToLeft() {

		int scrollPos;

		int featureWidth = getMeasuredWidth();

		if (currentItem < countItem - 1) {
			currentItem += 1;

			scrollPos = currentItem * featureWidth;
			smoothScrollTo(scrollPos, 0);
		} else {
			currentItem = 0;
			scrollPos = currentItem * featureWidth;
			scrollTo(scrollPos, 0);
		}

		updateIndicator();
	}

	/**
	 * Clears every indicator, then selects the current one, so exactly one stays selected.
	 */
	private void updateIndicator() {
		
		for (int i = 0; i < countItem; i++) {
			indicatorArea.getChildAt(i).setSelected(false);
		}
		
		indicatorArea.getChildAt(currentItem).setSelected(true);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Height is 0 before the first layout; once it is known, the indicator area takes the
		// carousel's height and is shown.
		if(getHeight() > 0){
			indicatorArea.getLayoutParams().height = getHeight();
			indicatorArea.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Class de gestion des gestures
	 */
	class CarouselGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Gestion du fluide des mouvements
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					scrollToLeft();
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					scrollToRight();
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	/**
	 * Classe de Manipulation du carousel par le temps
	 */
	class CarouselTimerTask extends TimerTask {
		@Override
		public void run() {
			// The Timer runs on its own thread, so the scroll is posted to the UI thread, where
			// views may be changed.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scrollToLeft();
				}
			});
		}
	}
}
