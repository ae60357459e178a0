/*
 * Volley request for the tracker delete call. The JSON body is serialized to a string, or left
 * null, and handed to TrackerRequest. The response bytes are decoded with the charset from the
 * headers, parsed as JSON and read into an SYAPIResponseSummary. Only a summary whose status
 * exists and reports success is delivered to the listener, together with cache headers from the
 * response. Every other outcome becomes a ParseError for the error listener.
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

public class TrackerDeleteRequest extends TrackerRequest<SYAPIResponseSummary>{

	private static final String LOGTAG = "TrackerDeleteRequest";
	
	public TrackerDeleteRequest(int method, String url, JSONObject body,
			Response.Listener<SYAPIResponseSummary> listener,
			Response.ErrorListener errorListener) {
		super(method, url, (body == null)? null : body.toString() , listener, errorListener);
	}

	/**
	 * Only encoding and JSON exceptions are caught here; any other exception thrown by
	 * SYAPIResponseSummary.parse leaves this method.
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
				// A missing status is treated the same as an unsuccessful one, so both end in an
				// error.
				if(responsePack.getStatus() != null && responsePack.getStatus().isSuccessful()) {
					responseReturn = Response.success(responsePack, HttpHeaderParser.parseCacheHeaders(response));
				} else {
					responseReturn = Response.error(new ParseError(new Throwable("The code of status is not 0")));
				}
			} else {
				responseReturn = Response.error(new ParseError(new Throwable("The json has contains incorrect delete result")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(LOGTAG, "TrackerDeleteRequest UnsupportedEncodingException", e);
			responseReturn =  Response.error(new ParseError(e));
		} catch (JSONException je) {
			Log.e(LOGTAG, "TrackerDeleteRequest JSONException", je);
			responseReturn = Response.error(new ParseError(je));
		}

		return responseReturn;
		
		
	}

}
