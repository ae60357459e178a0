/*
 * Volley request that pushes tracker data. The string body goes unchanged to TrackerRequest. The
 * response is decoded using the charset named in its headers, parsed as JSON and read into an
 * SYAPIResponseSummary. A result reaches the listener only when the summary has a status that
 * reports success; every other case becomes a ParseError for the error listener.
 */
package com.pelvivio.rtp.android.api;

import android.util.Log;

import com.pelvivio.rtp.android.api.resp.SYAPIResponseSummary;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerPushRequest extends TrackerRequest<SYAPIResponseSummary>{

	private final static String LOGTAG = "TrackerPushRequest";
	
	public TrackerPushRequest(int method, String url, String jbody,
			Response.Listener<SYAPIResponseSummary> listener,
			Response.ErrorListener errorListener) {
		super(method, url, (jbody == null)? null : jbody, listener, errorListener);
	}
	/**
	 * Encoding and JSON exceptions are logged and wrapped in a ParseError. A null summary or an
	 * unsuccessful status is also turned into an error rather than thrown.
	 */
	@Override
	protected Response<SYAPIResponseSummary> parseNetworkResponse(
			NetworkResponse response) {
		
		Response<SYAPIResponseSummary> responseReturn = null;
		JSONObject jObject = null;
		try {
			String jsonString = new String(
	                response.data,
	                HttpHeaderParser.parseCharset(response.headers));
			
			jObject = new JSONObject(jsonString);
			
			SYAPIResponseSummary responsePack =
					SYAPIResponseSummary.parse(jObject);
			if(responsePack != null) {
				// Both conditions must hold: a response whose status is missing fails exactly like
				// one whose status reports failure.
				if(responsePack.getStatus() != null && responsePack.getStatus().isSuccessful()) {
					responseReturn = Response.success(responsePack, HttpHeaderParser.parseCacheHeaders(response));
				} else {
					responseReturn = Response.error(new ParseError(new Throwable("The code of status is not 0")));
				}
			} else {
				responseReturn = Response.error(new ParseError(new Throwable("The json has contains incorrect delete result")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(LOGTAG, "TrackerPushRequest UnsupportedEncodingException", e);
			responseReturn =  Response.error(new ParseError(e));
		} catch (JSONException je) {
			Log.e(LOGTAG, "TrackerPushRequest JSONException", je);
			responseReturn = Response.error(new ParseError(je));
		}

		return responseReturn;
		
	}

}
