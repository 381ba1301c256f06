/*
 * Does all its work from the constructor: creating an instance starts a new thread at once. The
 * thread reads the URL content, decodes it to a bitmap and writes it as PNG into the files dir. It
 * then posts exactly one of the two listeners to the UI thread, and on success the listener
 * receives the original url.
 */
package com.sydavio.request;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the home (accueil) ad image on a background thread and saves it in the files dir
 * under Integer.toString(url.hashCode()). Exactly one listener is called, once, on the UI thread.
 */
public class DownloadAndCacheAccueilImageOperation {

	public DownloadAndCacheAccueilImageOperation(final Activity activity, final String url,
			final Response.Listener<String> succesListener, final Response.ErrorListener errorListener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = (InputStream) new URL(url).getContent();
					Bitmap bit = BitmapFactory.decodeStream(in);
					in.close();
					// The name derives only from url.hashCode(), so downloading the same URL again
					// overwrites the same file.
					File img = new File(activity.getFilesDir(), Integer.toString(url.hashCode()));
					try (FileOutputStream fos = new FileOutputStream(img)) {
						bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
					}

					/* Execution fin de traitement dans le thread UI */
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							succesListener.onResponse(url);
						}
					});
				} catch (final Exception e) {
					// Any failure lands here, including an undecodable image: decodeStream then
					// returns null and compress throws.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							errorListener.onErrorResponse(new VolleyError(e));
						}
					});
				}
			}
		});
		thread.start();
	}

}
