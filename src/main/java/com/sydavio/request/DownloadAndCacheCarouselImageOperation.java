/*
 * On a background thread, deletes each file in the app files directory whose name contains
 * carousel_, then downloads one image per Carousel item and saves it as PNG under
 * Const.PREFIXE_CAROUSEL_ITEM plus the item id. After the loop, exactly one listener is called on
 * the UI thread. Success receives an empty string when no item failed; otherwise the error
 * listener receives a VolleyError without details.
 */
package com.sydavio.request;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydavio.model.Carousel;
import com.sydavio.utils.Const;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

public class DownloadAndCacheCarouselImageOperation {
	public DownloadAndCacheCarouselImageOperation(final Activity activity, final List<Carousel> carousel,
			final Response.Listener<String> succesListener, final Response.ErrorListener errorListener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				File filesDir = activity.getFilesDir();
				File[] list = filesDir.listFiles();
				for (File fileD : list) {
					System.err.println(fileD.getName());
					// Removes images left from earlier runs before new ones are written, so items
					// no longer in the list do not stay on disk.
					if (Pattern.matches("^.*carousel_.*$", fileD.getName())) {
						System.err.println("Sppression image carousel : " + fileD.getName());
						fileD.delete();
					}

				}

				boolean inError = false;
				InputStream in = null;

				String path = filesDir.toString();
				for (Carousel itemCarousel : carousel) {
					try {
						// Each item's image is fetched by passing its id as a query parameter.
						String url = "http://feed.example/m/jobs/image/carousel.php?ns=2&id="
								+ itemCarousel.getId();

						in = (InputStream) new URL(url).getContent();
						if (in != null) {
							Bitmap bit = BitmapFactory.decodeStream(in);
							File img = new File(path, Const.PREFIXE_CAROUSEL_ITEM + itemCarousel.getId());

							try (FileOutputStream fos = new FileOutputStream(img)) {
								// PNG is lossless, so the quality value 100 has no effect on the
								// output.
								bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.flush();
							}
							in.close();
						}
					} catch (Exception e) {
						// One failure marks the whole run as failed, but the loop still goes on
						// with the remaining items.
						inError = true;
						if (in != null) {
							try {
								in.close();
							} catch (Exception ex) {
							}
						}
					}
				}

				// inError decides which single listener call is made.
				if (!inError) { // Succes
					/* Execution fin de traitement dans le thread UI */
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							succesListener.onResponse("");
						}
					});
				} else { // Error
					/* Execution fin de traitement dans le thread UI */
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							errorListener.onErrorResponse(new VolleyError(new Exception()));
						}
					});
				}
			}
		});
		thread.start();
	}

}
