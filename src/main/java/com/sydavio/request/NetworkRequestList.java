/*
 * Base for GET requests that return a JSON array. parseNetworkResponse parses the body into T[],
 * passes it to persistResponse and then returns it for Volley to deliver. Volley's cache is
 * disabled for these requests.
 */
package com.sydavio.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public abstract class NetworkRequestList<T> extends NetworkRequest<T[]> {
	protected final Class<T[]> clazz;

	public NetworkRequestList(String url, Class<T[]> clazz, Response.Listener<T[]> listener, Response.ErrorListener errorListener) {
		super(url, clazz, null, listener, errorListener);

		this.clazz = clazz;
		setShouldCache(false);
	}

	/**
	 * Runs on Volley's worker thread before delivery; an exception thrown here turns the whole
	 * response into a ParseError.
	 */
	protected abstract void persistResponse(T[] response);

	@Override
	protected Response<T[]> parseNetworkResponse(NetworkResponse response) {
		Response<T[]> result = null;

		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			/* Deserie */
			T[] listResult = gson.fromJson(jsonString, clazz);

			/* Cache */
			persistResponse(listResult);

			result = Response.success(listResult, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}
}
