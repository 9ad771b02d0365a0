/*
 * Sends one form-encoded POST per call and parses the whole reply body as a JSON object. The
 * address is read from the system property on each call, so changing the property affects only the
 * requests that follow. Any exception, whether from encoding, connecting, an HTTP error status
 * that makes getInputStream throw, or JSON parsing, is logged and turned into null, so callers
 * must check for null.
 */
package com.teltarex.generic;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts form pairs to the app's web server. The address is the system property
 * "mobiroster.server".
 */
public class Server {

	private static final String TAG = "Server";

	public static final String SERVER_PROPERTY = "mobiroster.server";
	private static final String DEFAULT_SERVER = "http://localhost:8080/";

	private static final int TIMEOUT = 15000;
	private static final int LARGE_UPLOAD_TIMEOUT = 60000;

	/**
	 * Posts the pairs form-encoded and returns the reply as a JSONObject, or null on any failure.
	 * largeUpload gives the longer timeout.
	 */
	public static JSONObject makeHttpRequest(List<NameValuePair> params, boolean largeUpload) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				// The separator goes before every pair but the first; an empty list gives an empty
				// body.
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				body.append('=');
				// A null value is sent as an empty string, so the pair arrives as "name=".
				body.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);

			// largeUpload gives 60 s for both connecting and reading; otherwise each limit is 15
			// s.
			int timeout = largeUpload ? LARGE_UPLOAD_TIMEOUT : TIMEOUT;
			connection = (HttpURLConnection) new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends a Content-Length of the encoded byte count instead of a
			// chunked body.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) reply.write(buffer, 0, n);
			in.close();
			return new JSONObject(new String(reply.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.d(TAG, "Request failed: " + e);
			return null;
		} finally {
			// Runs on success and failure alike; connection is still null if building the URL or
			// encoding failed.
			if (connection != null) connection.disconnect();
		}
	}
}
