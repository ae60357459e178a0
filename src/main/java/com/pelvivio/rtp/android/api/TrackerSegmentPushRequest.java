/*
 * Volley request that pushes a tracker segment. The string body goes unchanged to TrackerRequest.
 * The response is decoded with the charset from its headers, parsed as JSON and read into an
 * SYAPISegmentResponse. Only a response with a status that reports success reaches the listener,
 * with cache headers; everything else becomes a ParseError for the error listener.
 */
package com.pelvivio.rtp.android.api;

import android.util.Log;

import com.pelvivio.rtp.android.api.resp.SYAPISegmentResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerSegmentPushRequest extends TrackerRequest<SYAPISegmentResponse> {

	private static final String LOGTAG = "TrackerSegmentPushRequest";
	public TrackerSegmentPushRequest(int method, String url,String jbody,
			Response.Listener<SYAPISegmentResponse> listener,
			Response.ErrorListener errorListener) {
		super(method, url, (jbody == null)? null : jbody, listener, errorListener);
	}
	/**
	 * Only encoding and JSON exceptions are caught here; they are logged and wrapped in a
	 * ParseError. Other exceptions from SYAPISegmentResponse.parse are not caught.
	 */
	@Override
	protected Response<SYAPISegmentResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<SYAPISegmentResponse> responseReturn = null;
		JSONObject jObject = null;
		try {
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			jObject = new JSONObject(jsonString);

			SYAPISegmentResponse responsePack =
					SYAPISegmentResponse.parse(jObject);
			if(responsePack != null) {
				// Both a null status and an unsuccessful status lead to the error branch.
				if(responsePack.getStatus() != null && responsePack.getStatus().isSuccessful()) {
					responseReturn = Response.success(responsePack, HttpHeaderParser.parseCacheHeaders(response));
				} else {
					responseReturn = Response.error(new ParseError(new Throwable("The code of status is not 0")));
				}
			} else {
				responseReturn = Response.error(new ParseError(new Throwable("The json has contains incorrect delete result")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(LOGTAG, "TrackerSegmentPushRequest UnsupportedEncodingException", e);
			responseReturn =  Response.error(new ParseError(e));
		} catch (JSONException je) {
			Log.e(LOGTAG, "TrackerSegmentPushRequest JSONException", je);
			responseReturn = Response.error(new ParseError(je));
		}

		return responseReturn;

	}

}
