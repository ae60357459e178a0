/*
 * Sends a RetrieveAccessSummaryHistory SOAP request for an access code to the URL from
 * getUpdateCrmUserServiceURL on a background thread. It then calls the delegate on the UI thread.
 * Session cookies come from the cached authentication service and are flattened into a Cookie
 * header string before SoapService posts the request. On HTTP 200, the raw reply XML is written to
 * the debug log.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import java.net.HttpURLConnection;
import java.util.UUID;

import org.apache.http.cookie.Cookie;

public class RetrieveAccessSummaryHistoryTask extends AsyncTask<String, Void, Envelope> {
	private static final String TAG = "RetrieveAccessSummaryHistoryTask";
	
	private RetrieveAccessSummaryHistoryDelegate delegate;
	
	public RetrieveAccessSummaryHistoryTask(RetrieveAccessSummaryHistoryDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	protected Envelope doInBackground(String... params) {
		// Only the first argument is read. A null code is concatenated below as the literal text
		// null, while any other code is entity-escaped.
		String accessCode = params[0];
		
		String serviceUrl = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getUpdateCrmUserServiceURL();
			
		String soapXml = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:ch=\"http://schemas.compassion.com/common/headers/2005-04-05\">" +
				"<s:Header><a:Action s:mustUnderstand=\"1\">http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveAccessSummaryHistory" +
				"</a:Action>" + 
				"<a:MessageID>urn:uuid:" + UUID.randomUUID().toString() + "</a:MessageID>" +
				"<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>" +
				"<a:To s:mustUnderstand=\"1\">" + serviceUrl + "</a:To><ch:UICulture>en_US</ch:UICulture>" +
				"</s:Header>" +
				"<s:Body>" +
				"<RetrieveAccessSummaryHistory xmlns=\"http://RTP.PelmeNo.CrmUserService\">" +
				"<accessCode>" + (accessCode == null ? null : TextUtils.htmlEncode(accessCode)) + "</accessCode>" +
				"</RetrieveAccessSummaryHistory>" +
				"</s:Body>" +
				"</s:Envelope>";
		
		try {
			String cookie = null;
			// Each cookie becomes name=value followed by a semicolon, so cookies a=1 and b=2 give
			// "a=1;b=2;". A null array leaves the header out. An empty array yields an empty
			// string, which is still sent as the Cookie header.
			Cookie[] cookies = PelmeNoCache.sharedCache().getAuthenticateService().getCookies();
			if (cookies != null) {
				StringBuilder sb = new StringBuilder();
				for (Cookie c: cookies) {
					sb.append(c.getName()).append("=").append(c.getValue()).append(";");
				}
				cookie = sb.toString();
			}

			SoapService service = new SoapService(serviceUrl, soapXml, cookie);
			SoapResponse response = service.call();;
			// HTTP_OK is 200. Any other status is only logged, and exceptions from the call are
			// caught and logged below.
			if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "" + response.getResponseXml());
				Log.d(TAG, "RetrievePrepaidAccessProducts convert xml to bean");
			}
			else {
				Log.d(TAG, "RetrievePrepaidAccessProducts fails");
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		
		return null;
	}
	
	@Override
	public void onPostExecute(Envelope envelope) {
		if (this.delegate != null) {
			// The delegate receives, on the UI thread, whatever value doInBackground returned.
			this.delegate.retrieveAccessSummaryHistory(envelope);
		}
	}

}
