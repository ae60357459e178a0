/*
 * Turns the tracker summary reply into a Volley response. The body bytes are decoded with the
 * charset from the response headers and parsed as JSON, then parseSummary builds an SYAPISummary
 * from the Status and Data objects. Only a summary whose status reports success is delivered as a
 * success. A missing section, an unsuccessful status, an unsupported charset or malformed JSON
 * each become a ParseError for the error listener. Headers and body handling come from
 * TrackerRequest.
 */
package com.pelvivio.rtp.android.api;

import android.util.Log;

import com.pelvivio.rtp.android.api.resp.SYAPIStatus;
import com.pelvivio.rtp.android.api.resp.SYAPISummary;
import com.pelvivio.rtp.android.api.resp.SYAPISummaryData;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for the user's tracker summary, parsed into an SYAPISummary. The reply is
 * {"Status":{...},"Data":{SYAPISummaryData}}; both sections are required.
 */
public class TrackerSummaryRequest extends TrackerRequest<SYAPISummary> {

	private static final String LOGTAG = "TrackerSummaryRequest";

	public static final String JSON_PROP_STATUS = "Status";
	public static final String JSON_PROP_DATA = "Data";

	public TrackerSummaryRequest(int method, String url, String jbody,
			Response.Listener<SYAPISummary> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jbody, listener, errorListener);
	}

	/**
	 * Returns null unless both the status and the data section are present and parse.
	 */
	public static SYAPISummary parseSummary(JSONObject src) throws JSONException {
		if (src == null || !src.has(JSON_PROP_STATUS) || !src.has(JSON_PROP_DATA)) {
			return null;
		}
		// getJSONObject throws JSONException when "Status" or "Data" holds something other than a
		// JSON object, so such a reply fails here instead of returning null.
		SYAPIStatus status = SYAPIStatus.parse(src.getJSONObject(JSON_PROP_STATUS));
		SYAPISummaryData data = SYAPISummaryData.parse(src.getJSONObject(JSON_PROP_DATA));
		if (status == null || data == null) {
			return null;
		}
		return new SYAPISummary(status, data);
	}

	@Override
	protected Response<SYAPISummary> parseNetworkResponse(
			NetworkResponse response) {
		Response<SYAPISummary> responseReturn = null;
		try {
			// parseCharset reads the charset declared in the Content-Type header and falls back to
			// Volley's default when none is declared.
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			// The JSONObject constructor throws JSONException on malformed text; the catch below
			// turns that into a ParseError.
			SYAPISummary responsePack = parseSummary(new JSONObject(jsonString));
			if(responsePack != null) {
				if(responsePack.getStatus().isSuccessful()) {
					// The cache entry built from the response headers goes with the result, so
					// Volley can cache the parsed summary.
					responseReturn = Response.success(responsePack, HttpHeaderParser.parseCacheHeaders(response));
				} else {
					// A well-formed reply with an unsuccessful status still goes to the error
					// listener, so the success listener only ever sees successful summaries.
					responseReturn = Response.error(new ParseError(new Throwable("The code of status is not 0")));
				}
			} else {
				responseReturn = Response.error(new ParseError(new Throwable("The json has contains incorrect summary result")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(LOGTAG, "TrackerSummaryRequest UnsupportedEncodingException", e);
			responseReturn =  Response.error(new ParseError(e));
		} catch (JSONException je) {
			Log.e(LOGTAG, "TrackerSummaryRequest JSONException", je);
			responseReturn = Response.error(new ParseError(je));
		}

		return responseReturn;
	}

}
