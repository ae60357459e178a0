/*
 * Fetches user info for a customer id from the CRM user service on a background thread. It passes
 * the parsed Envelope, or null on any failure, to a delegate on the UI thread. The request is sent
 * with the authentication service's cookie text through SoapService, and only an HTTP 200 reply is
 * deserialized with Simple XML.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import java.net.HttpURLConnection;
import java.util.UUID;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RetrieveUserInfoTask extends AsyncTask<Integer, Void, Envelope> {
	private static final String TAG = "RetrieveUserInfoTask";
	
	private RetrieveUserInfoDelegate delegate;
	
	public RetrieveUserInfoTask(RetrieveUserInfoDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
	protected Envelope doInBackground(Integer... params) {
		// Only the first argument is used. A null id appears as the text null in the request body.
		Integer customerId = params[0];

		String serviceUrl = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getUpdateCrmUserServiceURL();

		String soapXml = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:ch=\"http://schemas.compassion.com/common/headers/2005-04-05\">" +
				"<s:Header><a:Action s:mustUnderstand=\"1\">http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveUserInfo" +
				"</a:Action>" + 
				"<a:MessageID>urn:uuid:" + UUID.randomUUID().toString() + "</a:MessageID>" +
				"<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>" +
				"<a:To s:mustUnderstand=\"1\">" + serviceUrl + "</a:To><ch:UICulture>en_US</ch:UICulture>" +
				"</s:Header>" +
				"<s:Body>" +
				"<RetrieveUserInfo xmlns=\"http://RTP.PelmeNo.CrmUserService\">" +
				"<customerId>" + customerId + "</customerId>" +
				"</RetrieveUserInfo>" +
				"</s:Body>" +
				"</s:Envelope>";

		// Read once, before the call, so the request uses the cookie text that the authentication
		// service holds at that moment.
		String cookies = PelmeNoCache.sharedCache().getAuthenticateService().getCookieText();
		try {
			Log.d(TAG, "Crm User Service url: " + serviceUrl);
			SoapService service = new SoapService(serviceUrl, soapXml, cookies);
			SoapResponse response = service.call();;
			// Non-200 statuses and exceptions both fall through to the null return, so the
			// delegate sees the same null for either.
			if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "RetrieveUserInfoTask convert xml to bean");
				Serializer serializer = new Persister();
				return serializer.read(Envelope.class, response.getResponseXml());
			}
			else {
				Log.d(TAG, "RetrieveUserInfoTask fails");
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}		
		return null;
	}	
	
	@Override
	public void onPostExecute(Envelope envelope) {
		// Runs on the UI thread. Without a delegate, the result is discarded.
		if (this.delegate != null) {
			this.delegate.completeRetrieveUserInfo(envelope);
		}
	}

}
