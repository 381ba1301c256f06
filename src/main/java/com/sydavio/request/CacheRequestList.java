/*
 * Reads a JSON array saved in the app cache directory for a URL, parses it on a background thread
 * and reports back on the UI thread. The file name is the decimal hash code of the URL, so
 * isDataListAvailable and the constructor look at the same file. Only isDataListAvailable applies
 * CACHE_LIFETIME; the constructor reads the file whatever its age.
 */
package com.sydavio.request;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class CacheRequestList<T> {
	/**
	 * In milliseconds: a file stays valid for 600000 ms after its last modification.
	 */
	public final static int CACHE_LIFETIME = 600000; // 10 minutes
	
	public static Boolean isDataListAvailable(Activity activity, String url) {
		String path = activity.getCacheDir().toString();
		// The name is the URL's hash code as text; for example, a hash of -12345 gives the file
		// "-12345".
		File cacheFile = new File(path, Integer.toString(url.hashCode()));

		if (cacheFile.exists()) {
			// Fresh while modified less than CACHE_LIFETIME ago: a file touched at time t is valid
			// until t + 600000.
			if (cacheFile.lastModified() + CACHE_LIFETIME > System.currentTimeMillis()) {
				return true;
			} else {
				System.err.println("Cache expire");
			}
		}

		return false;
	}

	public CacheRequestList(final Activity activity, final String url, final Class<T[]> clazz,
			final Response.Listener<T[]> succesListener, final Response.ErrorListener errorListener) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = activity.getCacheDir().toString();

					File cacheFile = new File(path, Integer.toString(url.hashCode()));

					StringBuilder text = new StringBuilder();
					FileReader fileReader = new FileReader(cacheFile);
					BufferedReader bufferedReader = new BufferedReader(fileReader);
					String line;

					try {
						while ((line = bufferedReader.readLine()) != null) {
							// Adds back the line break that readLine strips.
							text.append(line + "\n");
						}
					} finally {
						if (bufferedReader != null) {
							bufferedReader.close();
						}
					}
					final String cache = text.toString();

					/* Deserie */
					Gson gson = new GsonBuilder().create();
					// Gson parses into the array class the caller passed, such as an array of
					// model objects.
					final T[] result = gson.fromJson(cache, clazz);

					/* Execution fin de traitement dans le thread UI */
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							succesListener.onResponse(result);
						}
					});
				} catch (final Exception e) {
					// Any failure, including a missing file or malformed JSON, reaches
					// errorListener wrapped in a VolleyError on the UI thread.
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
