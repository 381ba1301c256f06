/*
 * Base for Volley GET requests whose JSON body is parsed with Gson into a given class and handed
 * to a listener. Subclasses pass the URL, the target class and optional headers. Volley calls
 * parseNetworkResponse on a worker thread and deliverResponse with the parsed object on the main
 * thread. JSON timestamps are read as whole seconds since the epoch.
 */
package com.sydavio.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Map;

public abstract class NetworkRequest<T> extends Request<T> {

	protected final Gson gson;
	protected final String url;
	protected final Class<T> entity;
	protected final Map<String, String> headers;
	protected final Response.Listener<T> listener;

	public NetworkRequest(String url, Class<T> entity, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);


		GsonBuilder gsonb = new GsonBuilder(); 
		gsonb.excludeFieldsWithModifiers(Modifier.STATIC);
		gsonb.excludeFieldsWithModifiers(Modifier.TRANSIENT);
		gsonb.excludeFieldsWithModifiers(Modifier.VOLATILE);
		// Fields of type Timestamp are read through TimestampDeserializer instead of Gson's
		// default handling.
		gsonb.registerTypeAdapter(Timestamp.class, new TimestampDeserializer());
		
		gson = gsonb.create();
		this.url = url;
		this.entity = entity;
		this.headers = headers;
		this.listener = listener;
		// 5000 ms timeout with one retry; the multiplier of 1.0 keeps the retry's timeout at 5000
		// ms too.
		setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Null headers fall back to Volley's default headers.
		return headers != null ? headers : super.getHeaders();
	} 

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;

		try {
			// Decodes the body with the charset from Content-Type, or Volley's default charset
			// when none is given.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Passing on the response's cache headers lets Volley cache the result when caching is
			// enabled for the request.
			result = Response.success(
					gson.fromJson(jsonString, entity),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	public class TimestampDeserializer implements JsonDeserializer<Timestamp> {
		@Override
		public Timestamp deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// Input is seconds, and the product is computed as a long; for example, "90" becomes
			// 90000 ms.
			return new Timestamp(1000 * Long.parseLong(json.getAsString()));
		}
	}
}
