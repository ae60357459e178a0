/*
 * Sends a fixed SOAP Authenticate request to the authentication service URL on a background
 * thread. It then logs whether the reply carried cookies. The class is abstract, doInBackground
 * always returns null, and the response body is not parsed.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

public abstract class LoginTask extends AsyncTask<Void, Void, Void>{
	private final static String TAG = "LoginTask";
	
	@Override
	protected Void doInBackground(Void... arg0) {
		String serviceUrl = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getAuthenticationServiceURL();
		
		String soapXml = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:ch=\"http://schemas.compassion.com/common/headers/2005-04-05\">" +
				"<s:Header><a:Action s:mustUnderstand=\"1\">http://RTP.PelmeNo.Authentication/IPelmeNoAuthenticationService/Authenticate</a:Action>" +
				"<a:MessageID>urn:uuid:30E9271A-9351-4022-B46C-C68F30A278C5</a:MessageID>" +
				"<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>" +
				"<a:To s:mustUnderstand=\"1\">" + serviceUrl + "</a:To><ch:UICulture>en_US</ch:UICulture></s:Header>" +
				"<s:Body>" +
				"<Authenticate xmlns=\"http://RTP.PelmeNo.Authentication\">" +
				"<userName>user@mail.example</userName>" +
				"<password>PASSWORD_PLACEHOLDER</password>" +
				"<sessionCulture>en-US</sessionCulture>" +
				"</Authenticate>" +
				"</s:Body>" +
				"</s:Envelope>";
		// No cookies are sent with the authentication request, so SoapService omits the Cookie
		// header.
		String cookies = null;
		try {
			SoapService service = new SoapService(serviceUrl, soapXml, cookies);
			SoapResponse response = service.call();;
			// Only the presence of cookies is logged, never their values.
			Log.d(TAG, "LoginCookie received: " + (response.getCookies() != null));
		} catch (Exception e) {
			// Network and protocol failures are only logged, so the task still completes with a
			// null result.
			Log.e(TAG, "Exception", e);
		}
		
		return null;
	}

}
