package com.pelvivio.rtp.android.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * Volley request with an optional text body, sent as UTF-8 JSON, whose parsed result goes to a
 * Response.Listener. Subclasses only parse the network response.
 */
public abstract class BaseRequest<T> extends Request<T> {

	private static final String LOGTAG = "BaseRequest";

	protected static final String PROTOCOL_CHARSET = "utf-8";
	protected static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

	private final Response.Listener<T> listener;
	private final String postBody;

	public BaseRequest(int method, String url, String postBody,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.postBody = postBody;
		this.listener = listener;
	}

	public String getPostBodyString() {
		return postBody;
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	/**
	 * The post body as UTF-8 bytes, or null (no body) when there is none.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		if (postBody == null) {
			return null;
		}
		try {
			return postBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			Log.e(LOGTAG, "Unsupported encoding " + PROTOCOL_CHARSET, e);
			return null;
		}
	}

	/**
	 * Old Volley name of getBodyContentType.
	 */
	@Override
	public String getPostBodyContentType() {
		return getBodyContentType();
	}

	/**
	 * Old Volley name of getBody.
	 */
	@Override
	public byte[] getPostBody() throws AuthFailureError {
		return getBody();
	}
}
