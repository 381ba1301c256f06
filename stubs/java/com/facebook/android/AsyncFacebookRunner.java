/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.AsyncFacebookRunner (the SDK is
 * served only as an AAR, not as a jar). Written from the app's callers (FacebookActivity): a
 * Graph API request runs on a background thread and, instead of reaching Facebook, is recorded
 * in the public static list posts and answered with {"id":"<generated id>"}.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Runs Graph API requests for a Facebook session off the calling thread.
 */
public class AsyncFacebookRunner {

	/** Key of the graph path (for example "me/feed") in each Bundle of posts. */
	public static final String KEY_GRAPH_PATH = "graph_path";
	/** Key of the HTTP method (for example "POST") in each Bundle of posts. */
	public static final String KEY_HTTP_METHOD = "http_method";
	/** Key of the generated id, the one returned in the response, in each Bundle of posts. */
	public static final String KEY_ID = "id";

	/**
	 * Every request answered so far, in order: a copy of its parameters plus graph_path,
	 * http_method and id. Synchronized, since requests complete on background threads.
	 */
	public static final List<Bundle> posts = Collections.synchronizedList(new ArrayList<Bundle>());

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * Answers the request on a new thread. Without a valid session the listener gets
	 * onFacebookError; otherwise the request is added to posts and the listener gets
	 * onComplete with {"id":"<generated id>"}. The state object is handed back unchanged.
	 */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("Not signed in"), state);
					return;
				}

				String id = UUID.randomUUID().toString().replace("-", "");

				Bundle post = parameters != null ? new Bundle(parameters) : new Bundle();
				post.putString(KEY_GRAPH_PATH, graphPath);
				post.putString(KEY_HTTP_METHOD, httpMethod);
				post.putString(KEY_ID, id);
				posts.add(post);

				// The SDK's runner instead fetches the Graph API over HTTP and reports failures
				// through onIOException and the other exception callbacks, which this stub never
				// calls.
				listener.onComplete("{\"id\":\"" + id + "\"}", state);
			}
		}).start();
	}

	/**
	 * Receives the outcome of request(), on the background thread.
	 */
	public static interface RequestListener {

		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
