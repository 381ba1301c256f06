/*
 * Stand-in for the Android platform's android.net.http.AndroidHttpClient (removed from the
 * platform in API 23 and absent from android-all 15). Written from the app's caller
 * (DownloadAndUnzipFileOperation): requests go through java.net.HttpURLConnection, so the JVM's
 * proxy settings (http.proxyHost...) apply, and the answer is wrapped in httpcore's
 * BasicHttpResponse. httpclient's HttpClientBuilder is not used: it fails at run time next to
 * android-all's org.apache.http classes.
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Minimal HTTP client: execute() opens one connection per request and close() disconnects every
 * connection it opened, so the response must be read before close().
 */
public final class AndroidHttpClient {

	private final String userAgent;
	private final List<HttpURLConnection> connections = new ArrayList<HttpURLConnection>();

	private AndroidHttpClient(String userAgent) {
		this.userAgent = userAgent;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	/**
	 * Sends the request and returns its status with an entity that streams the response body.
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
		synchronized (connections) {
			connections.add(connection);
		}
		// Only the method and URI are used; the request's headers and any body are not sent,
		// whereas the platform client sends both.
		connection.setRequestMethod(request.getMethod());
		connection.setRequestProperty("User-Agent", userAgent);
		int status = connection.getResponseCode();
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(status < 400 ? connection.getInputStream() : connection.getErrorStream());
		entity.setContentType(connection.getContentType());
		response.setEntity(entity);
		return response;
	}

	public void close() {
		synchronized (connections) {
			for (HttpURLConnection connection : connections) {
				connection.disconnect();
			}
			connections.clear();
		}
	}
}
