package com.pelvivio.rtp.android.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Request to the tracker sync API. The callers put their HTTP headers in getParams (for example
 * "Content-Type" and "Content-Encoding"); they are sent as request headers, not as form fields.
 * "Content-Type" becomes the body content type, and with "Content-Encoding: gzip" the body is
 * gzip-compressed to match.
 */
public abstract class TrackerRequest<T> extends BaseRequest<T> {

	private static final String LOGTAG = "TrackerRequest";

	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
	private static final String ENCODING_GZIP = "gzip";

	public TrackerRequest(int method, String url, String body,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, body, listener, errorListener);
	}

	private Map<String, String> getHeaderParams() {
		try {
			return getParams();
		} catch (AuthFailureError e) {
			Log.e(LOGTAG, "getParams", e);
			return null;
		}
	}

	/**
	 * Volley's own headers plus the caller's params, except Content-Type, which Volley sends
	 * from getBodyContentType.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		Map<String, String> params = getHeaderParams();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (!HEADER_CONTENT_TYPE.equalsIgnoreCase(entry.getKey())) {
					headers.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return headers;
	}

	@Override
	public String getBodyContentType() {
		Map<String, String> params = getHeaderParams();
		if (params != null && params.get(HEADER_CONTENT_TYPE) != null) {
			return params.get(HEADER_CONTENT_TYPE);
		}
		return super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] body = super.getBody();
		Map<String, String> params = getHeaderParams();
		if (body != null && params != null && ENCODING_GZIP.equalsIgnoreCase(params.get(HEADER_CONTENT_ENCODING))) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream(body.length);
				GZIPOutputStream gzip = new GZIPOutputStream(out);
				gzip.write(body);
				gzip.close();
				body = out.toByteArray();
			} catch (IOException e) {
				Log.e(LOGTAG, "gzip body", e);
				throw new AuthFailureError("Unable to compress the request body", e);
			}
		}
		return body;
	}
}
