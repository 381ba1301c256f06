package com.sydavio.request;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the home (accueil) ad image from url on a background thread and saves it in the files
 * dir under Integer.toString(url.hashCode()), then reports on the UI thread. Exactly one of the
 * two listeners is called, once: onResponse with the saved file's path, or onErrorResponse with
 * the cause.
 */
public class DownloadAndCacheAccueilImageOperation {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	public DownloadAndCacheAccueilImageOperation(final Activity activity, final String url,
			final Response.Listener<String> succesListener, final Response.ErrorListener errorListener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final File img = new File(activity.getFilesDir(), Integer.toString(url.hashCode()));
				// The bytes go to a temporary file first, so a failed download never leaves a
				// truncated image where the ad screen reads it. A previous image stays in place.
				final File tmp = new File(activity.getFilesDir(), img.getName() + ".tmp");
				InputStream in = null;
				FileOutputStream fos = null;
				URLConnection connection = null;
				try {
					// openConnection().getInputStream() reads the body whatever the content type,
					// where URL.getContent() may return another object for a non-image type.
					connection = new URL(url).openConnection();
					connection.setConnectTimeout(CONNECT_TIMEOUT);
					connection.setReadTimeout(READ_TIMEOUT);
					in = connection.getInputStream();

					// The image is stored as received. The ad screen decodes it with BitmapFactory,
					// which reads any format it supports.
					fos = new FileOutputStream(tmp);
					byte[] buffer = new byte[8192];
					int read;
					long total = 0;
					while ((read = in.read(buffer)) != -1) {
						fos.write(buffer, 0, read);
						total += read;
					}
					fos.flush();
					fos.close();
					fos = null;

					if (total == 0) {
						throw new IOException("Empty image received from " + url);
					}
					if (img.exists() && !img.delete()) {
						throw new IOException("Cannot replace " + img);
					}
					if (!tmp.renameTo(img)) {
						throw new IOException("Cannot write " + img);
					}

					final String path = img.getAbsolutePath();
					/* Execution fin de traitement dans le thread UI */
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							succesListener.onResponse(path);
						}
					});
				} catch (final Throwable e) {
					// Any failure, including an unexpected runtime one, ends in the error listener
					// so the caller always hears back exactly once.
					tmp.delete();
					/* Execution fin de traitement dans le thread UI */
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							errorListener.onErrorResponse(new VolleyError(e));
						}
					});
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception ex) {
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (Exception ex) {
						}
					}
					if (connection instanceof HttpURLConnection) {
						((HttpURLConnection) connection).disconnect();
					}
				}
			}
		});
		thread.start();
	}

}
