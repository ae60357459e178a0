/*
 * Volley request that pulls tracker segment data. The string body goes to TrackerRequest as given.
 * The response is decoded with the header charset, parsed as JSON and read into an
 * SYAPIPullSegment. The listener receives the result only when it has a status that reports
 * success; every other outcome becomes a ParseError for the error listener.
 */
package com.pelvivio.rtp.android.api;

import android.util.Log;

import com.pelvivio.rtp.android.api.resp.SYAPIPullSegment;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerSegmentPullRequest extends TrackerRequest<SYAPIPullSegment> {

	private static final String LOGTAG = "TrackerSegmentPullRequest";
	public TrackerSegmentPullRequest(int method, String url,String jbody,
			Response.Listener<SYAPIPullSegment> listener,
			Response.ErrorListener errorListener) {
		super(method, url, (jbody == null)? null : jbody, listener, errorListener);
	}

	/**
	 * Success carries cache headers derived from the response. Each failure path, whether
	 * encoding, JSON, a null pack or an unsuccessful status, ends in Response.error.
	 */
	@Override
	protected Response<SYAPIPullSegment> parseNetworkResponse(
			NetworkResponse response) {
		Response<SYAPIPullSegment> responseReturn = null;
		JSONObject jObject = null;
		try {
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			jObject = new JSONObject(jsonString);

			SYAPIPullSegment responsePack = null;
			// SYAPIPullSegment.parse may throw ParseException. Here it is logged and swallowed,
			// leaving responsePack null so the request still fails through the error branch below.
			try {
				responsePack = SYAPIPullSegment.parse(jObject);
			} catch (ParseException e) {
				Log.e(LOGTAG, "ParseException", e);
			}
			if(responsePack != null) {
				// A missing status counts as failure, so only a present, successful status yields
				// success.
				if(responsePack.getStatus() != null && responsePack.getStatus().isSuccessful()) {
					responseReturn = Response.success(responsePack, HttpHeaderParser.parseCacheHeaders(response));
				} else {
					responseReturn = Response.error(new ParseError(new Throwable("The code of status is not 0")));
				}
			} else {
				responseReturn = Response.error(new ParseError(new Throwable("The json has contains incorrect delete result")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(LOGTAG, "TrackerSegmentPullRequest UnsupportedEncodingException", e);
			responseReturn =  Response.error(new ParseError(e));
		} catch (JSONException je) {
			Log.e(LOGTAG, "TrackerSegmentPullRequest JSONException", je);
			responseReturn = Response.error(new ParseError(je));
		}

		return responseReturn;

	}

}
