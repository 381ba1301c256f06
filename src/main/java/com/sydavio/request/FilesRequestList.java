/*
 * Follows the same read path as CacheRequestList, but from the app files directory and with no age
 * limit. A file named by the URL's hash code counts as available whenever it exists as a regular
 * file. The constructor reads that file on a background thread, parses the JSON with Gson into the
 * given array class and calls one listener on the UI thread.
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

public class FilesRequestList<T> {
	public static Boolean isDataListAvailable(Activity activity, String url) {
		String path = activity.getFilesDir().toString();
		File cacheFile = new File(path, Integer.toString(url.hashCode()));

		// isFile is false both for a missing path and for a directory, so either case reports
		// unavailable.
		return cacheFile.isFile();
	}

	public FilesRequestList(final Activity activity, final String url, final Class<T[]> clazz,
			final Response.Listener<T[]> succesListener, final Response.ErrorListener errorListener) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = activity.getFilesDir().toString();

					File cacheFile = new File(path, Integer.toString(url.hashCode()));

					StringBuilder text = new StringBuilder();
					FileReader fileReader = new FileReader(cacheFile);
					BufferedReader bufferedReader = new BufferedReader(fileReader);
					String line;

					try {
						while ((line = bufferedReader.readLine()) != null) {
							// Restores the line break that readLine removes.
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
					// Parses into the array class passed by the caller.
					final T[] result = gson.fromJson(cache, clazz);

					/* Execution fin de traitement dans le thread UI */
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							succesListener.onResponse(result);
						}
					});
				} catch (final Exception e) {
					// A missing file, a read failure or malformed JSON all reach errorListener as
					// a VolleyError on the UI thread.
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
