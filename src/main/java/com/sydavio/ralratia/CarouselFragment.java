package com.sydavio.ralratia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydavio.model.Carousel;
import com.android.volley.toolbox.ImageLoader;
import com.ralratia.www.R;

/**
 * One carousel slide. setCarousel must be called before the view is created, because the image
 * address is built from its id. The slide is kept in the saved state, for a re-created fragment.
 */
public class CarouselFragment extends Fragment {

	Carousel carousel;

	public CarouselFragment() {
	}
	
	public Carousel getCarousel() {
		return carousel;
	}

	public void setCarousel(Carousel carousel) {
		this.carousel = carousel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle inState) {
		if (inState != null) {
			carousel = (Carousel) inState.getSerializable("carousel");
		}
		View rootView = inflater.inflate(R.layout.inc_image_carousel, container, false);
		
		ImageLoader imageLoader = ((SydavioApplication) getActivity().getApplication())
				.getImageLoader();
		
		// The same placeholder is shown while loading and when the image fails.
		imageLoader.get("http://aggregator.example/m/recruit/image/carousel.php?ns=2&id=" + carousel.getId(),
				ImageLoader.getImageListener((ImageView)rootView.findViewById(R.id.carousel_image), 
						R.drawable.placeholder_video, R.drawable.placeholder_video));
		
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("carousel", carousel);
	}
}
