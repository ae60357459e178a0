/*
 * Performs a blocking GET that asks for JSON and returns the status code and the body text as a
 * Response. Network failures and timeouts reach the caller as IOException, while HTTP error
 * statuses come back as normal responses.
 */
package com.ralnevan.rn;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the rich notification requests. Call it off the main thread.
 */
public final class HttpHelper {
	private static final String TAG = "HttpHelper";
	/**
	 * A connect over 15 s or a read gap over 30 s throws SocketTimeoutException, which is an
	 * IOException.
	 */
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	private HttpHelper() {
	}

	public static Response get(String url) throws IOException {
		Log.d(TAG, "GET " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setRequestProperty("Accept", "application/json");
			// This call sends the request and waits for the status line.
			int code = conn.getResponseCode();
			// For codes of 400 and up getInputStream throws, so the body comes from the error
			// stream, which can be null.
			InputStream in = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
			return new Response(code, readAll(in));
		} finally {
			// Runs even when reading fails, so the connection is always released.
			conn.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		// A missing error stream gives an empty body rather than an exception.
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
