/*
 * Asks the CRM user service for a customer's prepaid access products on a background thread and
 * reports the parsed Envelope to a delegate on the UI thread. The request carries the
 * authentication service's cookie text, and an HTTP 200 reply is parsed with Simple XML. The
 * customer id passed to execute is kept in a field. This lets onPostExecute stamp it onto the
 * envelope, tying the result to the customer that was asked about.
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

public class RetrievePrepaidAccessProductsTask extends AsyncTask<Integer, Void, Envelope> {
	private static final String TAG = "RetrievePrepaidAccessProductsTask";

	/**
	 * Written in doInBackground and read in onPostExecute. AsyncTask makes the background write
	 * visible on the UI thread.
	 */
	private Integer customerId;
	
	private RetrievePrepaidAccessProductsDelegate delegate;
	
	public RetrievePrepaidAccessProductsTask(RetrievePrepaidAccessProductsDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
	protected Envelope doInBackground(Integer... params) {
		// Only the first argument is used. A null id is sent as the literal text null in the
		// customerId element.
		customerId = params[0];
		
		String serviceUrl = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getUpdateCrmUserServiceURL();
		
		String soapXml = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:ch=\"http://schemas.compassion.com/common/headers/2005-04-05\">" +
				"<s:Header><a:Action s:mustUnderstand=\"1\">http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrievePrepaidAccessProducts" +
				"</a:Action>" + 
				"<a:MessageID>urn:uuid:" + UUID.randomUUID().toString() + "</a:MessageID>" +
				"<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>" +
				"<a:To s:mustUnderstand=\"1\">" + serviceUrl + "</a:To><ch:UICulture>en_US</ch:UICulture>" +
				"</s:Header>" +
				"<s:Body>" +
				"<RetrievePrepaidAccessProducts xmlns=\"http://RTP.PelmeNo.CrmUserService\">" +
				"<customerId>" + customerId + "</customerId>" +
				"</RetrievePrepaidAccessProducts>" +
				"</s:Body>" +
				"</s:Envelope>";
		
		String cookie = PelmeNoCache.sharedCache().getAuthenticateService().getCookieText();
		Log.d(TAG, "Work RetrievePrepaidAccessProductsTask");
		try {
			SoapService service = new SoapService(serviceUrl, soapXml, cookie);
			SoapResponse response = service.call();;
			// Any other status, a parse error or a network exception all end in a null result.
			if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "RetrievePrepaidAccessProducts convert xml to bean");
				Serializer serializer = new Persister();
				return serializer.read(Envelope.class, response.getResponseXml());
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
			// The customer id is only attached to a non-null envelope. A null result reaches the
			// delegate unchanged.
			if (envelope != null) {
				envelope.setCustomerId(this.customerId);
			}
			this.delegate.completeRetrievePrepaidAccessProducts(envelope);
		}
	}

}
