/*
 * A Volley request that turns an HTTP response body into ApplicationSettings. The body is decoded
 * with the charset named in the response headers and parsed by ApplicationSettingsUtil.parse. The
 * result is wrapped with cache data taken from the same headers, and Volley then passes it to the
 * listener given to the constructor.
 */
package com.pelvivio.rtp.android.io;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class AppSettingsRequest extends Request<ApplicationSettings> {
    private static final String LOGTAG = "AppSettingsRequest";

    private final Response.Listener<ApplicationSettings> mListener;

    public AppSettingsRequest(int method, String url, Response.Listener<ApplicationSettings> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        mListener = listener;
    }

    @Override
    protected Response<ApplicationSettings> parseNetworkResponse(NetworkResponse response) {
        Response<ApplicationSettings> result = null;
        try {
            // parseCharset uses a default charset when the headers name none; a charset name Java
            // does not support throws UnsupportedEncodingException.
            String settingsXML = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            ApplicationSettings appSettings = ApplicationSettingsUtil.parse(settingsXML);

            result = Response.success(appSettings, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            Log.e(LOGTAG, "UnsupportedEncodingException", e);
        }

        // Null only when decoding fails; a successful response may still carry a null settings
        // object if the plist has no home tiles.
        return result;
    }

    @Override
    protected void deliverResponse(ApplicationSettings response) {
        mListener.onResponse(response);
    }
}
