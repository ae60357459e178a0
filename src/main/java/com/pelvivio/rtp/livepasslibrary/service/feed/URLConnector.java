/*
 * Static helpers that first check that some network is connected, then open a URL with 10-second
 * connect and read timeouts and return the result as a stream, a content object or a JSON object.
 * The stream variants throw IOException when offline and wrap any other failure in one. getContent
 * and the JSON variants return null instead. convertInputStreamToString decodes a stream as UTF-8,
 * drops a leading byte order mark and closes the stream, and the JSON helpers call it before
 * parsing.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed;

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
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT_VALUE = 10000;

    /**
     * The caller owns the returned stream and must close it; convertInputStreamToString closes it.
     */
    public static InputStream getInputStream(Context context, URL url) throws IOException {
        if (!isNetworkConnected(context)) {
            throw new IOException("Not Connected");
        }
        InputStream is = null;
        try {
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);
            is = conn.getInputStream();
        } catch (Exception e) {
            Log.e("PelmeNo", "URLConnector: " +  e);
            // Wrapping keeps the throws clause to IOException; only the message is carried over,
            // not the cause.
            throw new IOException(e.getLocalizedMessage());
        }
        return is;
    }

    public static InputStream getInputStream(Context context, String url) throws IOException {
        if (!isNetworkConnected(context)) {
            throw new IOException("Not Connected");
        }
        URL ext;
        try {
            ext = new URL(url);
        } catch (MalformedURLException e) {
            // A malformed URL string is also reported as IOException, before any connection is
            // made.
            throw new IOException(e.getLocalizedMessage());
        }
        try {
            URLConnection conn = ext.openConnection();
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);
            return conn.getInputStream();
        } catch (Exception e) {
            Log.e("RTP", "URLConnector: " + e);
            throw new IOException(e.getLocalizedMessage());
        }
    }

    /**
     * Returns null both when offline and on any failure, so callers cannot tell the two cases
     * apart.
     */
    public static Object getContent(Context context, URL url) {
        Object o = null;
        if (isNetworkConnected(context)) {
            try {
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(TIMEOUT_VALUE);
                conn.setReadTimeout(TIMEOUT_VALUE);
                o = conn.getContent();
            } catch (Exception e) {
                Log.e("PelmeNo", "URLConnector: "+e);
                o = null;
            }
        }
        return o;
    }

    /**
     * Null when offline, for a malformed URL, on a network error or when the body is not a JSON
     * object; a body holding a JSON array, for example, fails JSONObject parsing.
     */
    public static JSONObject getContentAsJSON(Context context, String url) {
        JSONObject result = null;
        if (isNetworkConnected(context)) {
            URL ext;
            try {
                ext = new URL(url);
            } catch (MalformedURLException e) {
                return result;
            }
            try {
                URLConnection conn = ext.openConnection();
                conn.setConnectTimeout(TIMEOUT_VALUE);
                conn.setReadTimeout(TIMEOUT_VALUE);
                InputStream content = conn.getInputStream();
                String strString = convertInputStreamToString(content);
                result = new JSONObject(strString);
            } catch (Exception e) {
                Log.e("PelmeNo", "URLConnector: "+e);
                result = null;
            }
        }
        return result;
    }

    /**
     * Same as the String variant but skips URL parsing.
     */
    public static JSONObject getContentAsJSON(Context context, URL url) {
        JSONObject result = null;
        if (isNetworkConnected(context)) {
             try {
                URLConnection conn = url.openConnection();
                 conn.setConnectTimeout(TIMEOUT_VALUE);
                 conn.setReadTimeout(TIMEOUT_VALUE);
                InputStream content = conn.getInputStream();
                String strString = convertInputStreamToString(content);
                result = new JSONObject(strString);
            } catch (Exception e) {
                Log.e("PelmeNo", "URLConnector: "+e);
                result = null;
            }
        }
        return result;
    }

    /**
     * A null stream yields an empty string without any read.
     */
    public static String convertInputStreamToString(InputStream is) throws IOException {
        String rval = "";
        if (is != null) {

            Writer writer = new StringWriter();
            // The rest of the stream is copied through this buffer in chunks of up to 32768 chars
            // until read returns -1.
            char[] buffer = new char[32768];

            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                int c;
                // The first character is read on its own so a byte order mark can be dropped; -1
                // here means an empty stream and gives an empty string.
                c = reader.read();
                switch (c) {
                    case -1:
                        break;
                    default:
                        // skip a leading byte order mark
                        if (c != 65279) {
                            writer.write(c);
                        }
                        while ((n = reader.read(buffer)) != -1) {
                            writer.write(buffer, 0, n);
                        }
                        break;
                }
            } finally {
                // Closes the stream even when decoding fails; the exception then propagates and no
                // partial text is returned.
                is.close();
            }
            rval = writer.toString();
        }
        return rval;
    }

    public static boolean isNetworkConnected(Context ctx) {
        // Returns true as soon as any network of any type reports connected; a missing manager or
        // no networks gives false.
        ConnectivityManager cMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cMgr != null) {
            NetworkInfo[] networks = cMgr.getAllNetworkInfo();
            if (networks != null) {
                for (NetworkInfo info : networks) {
                    Log.d("TEST", "info=" + info);
                    if (info.isConnected()) {
                        return true; //return true if at least one network type is connected
                    }
                }
            }
        }
        return false;
    }

}
