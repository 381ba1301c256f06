/*
 * GET request that parses the body into a JobResult, with Volley's cache turned off.
 */
package com.sydavio.request;

import com.sydavio.model.JobResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

public class NetworkRequestJobResult extends NetworkRequest<JobResult> {
	public NetworkRequestJobResult(String url, Response.Listener<JobResult> listener, Response.ErrorListener errorListener) {
		super(url, JobResult.class, null, listener, errorListener);

		setShouldCache(false);
		// Replaces the one-retry policy from NetworkRequest with two retries, each with a 5000 ms
		// timeout.
		setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0f));
	}
}
