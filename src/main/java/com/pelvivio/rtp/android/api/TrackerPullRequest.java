/*
 * Volley request that pulls tracker data. The body string is passed unchanged to TrackerRequest.
 * The response is decoded with the header charset, parsed as JSON and read into an SYAPIPullTrack.
 * A result is delivered to the listener only when the status exists and reports success; every
 * other outcome becomes a ParseError.
 */
package com.pelvivio.rtp.android.api;

import android.util.Log;

import com.pelvivio.rtp.android.api.resp.SYAPIPullTrack;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerPullRequest extends TrackerRequest<SYAPIPullTrack>{

	private static final String LOGTAG = "TrackerPullRequest";

	public TrackerPullRequest(int method, String url,String jbody,
			Response.Listener<SYAPIPullTrack> listener,
			Response.ErrorListener errorListener) {
		super(method, url, (jbody == null)? null : jbody , listener, errorListener);
	}

	/**
	 * Returns Response.success with cache headers only for a parsed pack whose status is
	 * successful. Encoding and JSON failures are logged and wrapped in a ParseError.
	 */
	@Override
	protected Response<SYAPIPullTrack> parseNetworkResponse(
			NetworkResponse response) {
		Response<SYAPIPullTrack> responseReturn = null;
		JSONObject jObject = null;
		try {
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			jObject = new JSONObject(jsonString);

			SYAPIPullTrack responsePack = null;
			// A ParseException from SYAPIPullTrack.parse is only logged. It leaves responsePack
			// null, which then leads to the error branch below instead of being thrown.
			try {
				responsePack = SYAPIPullTrack.parse(jObject);
			} catch (ParseException e) {
				Log.e(LOGTAG, "ParseException", e); 
			}
			if(responsePack != null) {				
				// A null status fails the check as well, so a response without a status is
				// reported as an error.
				if(responsePack.getStatus() != null && responsePack.getStatus().isSuccessful()) {
					responseReturn = Response.success(responsePack, HttpHeaderParser.parseCacheHeaders(response));
				} else {
					responseReturn = Response.error(new ParseError(new Throwable("The code of status is not 0")));
				}
			} else {
				responseReturn = Response.error(new ParseError(new Throwable("The json has contains incorrect delete result")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(LOGTAG, "TrackerPullRequest UnsupportedEncodingException", e);
			responseReturn =  Response.error(new ParseError(e));
		} catch (JSONException je) {
			Log.e(LOGTAG, "TrackerPullRequest JSONException", je);
			responseReturn = Response.error(new ParseError(je));
		}

		return responseReturn;


	}

}
