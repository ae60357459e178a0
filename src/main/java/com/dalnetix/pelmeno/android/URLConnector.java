/*
 * Static helpers that fetch URL content with 10-second connect and read timeouts. Each fetch first
 * checks that some network reports connected. The input-stream variants throw IOException when
 * none does or when opening fails; getContent and getContentAsJSON return null instead. The JSON
 * variants read the whole response through convertInputStreamToString, which decodes UTF-8, drops
 * a leading byte order mark and closes the stream.
 */
package com.dalnetix.pelmeno.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class URLConnector {

	/**
	 * Any failure while opening is rethrown as an IOException carrying only the message; the
	 * original exception is only logged.
	 */
	public static InputStream getInputStream(Context context, URL url) throws IOException {

		if (!isNetworkConnected(context)) {
			throw new IOException("Not Connected");
		} else {
			try {
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				return conn.getInputStream();

			} catch (Exception e) {
				Log.e("PelmeNo", "URLConnector: " + e);
				throw new IOException(e.getLocalizedMessage());
			}
		}
	}

	public static InputStream getInputStream(Context context, String urlString) throws IOException {
		URL url = null;
		if (!isNetworkConnected(context)) {
			throw new IOException("Not Connected");
		} else {
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e) {
				// A malformed string surfaces as the same IOException type as a network failure.
				throw new IOException(e.getLocalizedMessage());
			}
			try {
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				return conn.getInputStream();

			} catch (Exception e) {
				Log.e("RTP", "URLConnector: " + e);
				throw new IOException(e.getLocalizedMessage());
			}
		}

	}

	/**
	 * Returns null when offline or on any failure; the object's type depends on the connection's
	 * content handler.
	 */
	public static Object getContent(Context context, URL url) {
		Object content = null;
		if (isNetworkConnected(context)) {
			try {
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				content = conn.getContent();

			} catch (Exception e) {
				Log.e("PelmeNo", "URLConnector: " + e);
			}
		}
		return content;
	}

	public static JSONObject getContentAsJSON(Context context, String urlString) {
		JSONObject rval = null;
		if (isNetworkConnected(context)) {
			URL url;
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e) {
				// A malformed string yields null without logging.
				return rval;
			}
			try {
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000); // milliseconds
				conn.setReadTimeout(10000); // milliseconds
				// A body that is not a JSON object throws JSONException, caught below, so the
				// result is null.
				rval = new JSONObject(convertInputStreamToString(conn.getInputStream()));

			} catch (Exception e) {
				Log.e("PelmeNo", "URLConnector: " + e);
				rval = null;
			}
		}
		return rval;
	}

	public static JSONObject getContentAsJSON(Context context, URL url) {
		JSONObject rval = null;
		if (isNetworkConnected(context)) {
			try {
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000); // milliseconds
				conn.setReadTimeout(10000); // milliseconds
				rval = new JSONObject(convertInputStreamToString(conn.getInputStream()));

			} catch (Exception e) {
				Log.e("PelmeNo", "URLConnector: " + e);
				rval = null;
			}
		}
		return rval;
	}

	public static String convertInputStreamToString(InputStream is) throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();

			// The buffer size only sets how much is copied per read; the output length is not
			// limited by it.
			char[] buffer = new char[32768];
			try {
				// Skip a leading byte order mark
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				// The first char is read alone so it can be checked for U+FEFF; an empty stream
				// yields an empty string.
				int c = reader.read();
				if (c != -1) {
					if (c != 0xFEFF) {
						writer.write((char) c);
					}
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
				}
			} finally {
				// Closed even when reading throws, so the caller must not use the stream
				// afterwards.
				is.close();
			}

			return writer.toString();
		} else {
			return "";
		}
	}

	// checks whether any network is connected
	public static boolean isNetworkConnected(Context context) {

		ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cMgr != null) {
			// One connected entry is enough, e.g. Wi-Fi off with mobile data connected returns
			// true.
			NetworkInfo[] info = cMgr.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo aInfo : info) {
					Log.d("TEST", "info=" + aInfo);
					if (aInfo.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
