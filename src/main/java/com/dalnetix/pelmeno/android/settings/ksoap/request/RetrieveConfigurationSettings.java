/*
 * Fetches configuration settings from a SOAP settings service off the UI thread. execute reads the
 * service URL from the shared cache and starts a NetworkTask. In the background the task builds a
 * fresh request, registers type mappings on a .NET-style SOAP 1.0 envelope, sends it with the
 * cached authentication cookies and pulls the settings out of the response. Back on the UI thread,
 * the result is stored for getSettings and handed to the delegate if one is set. Any failure
 * yields null, and getSettings also returns null until a task has finished.
 */
package com.dalnetix.pelmeno.android.settings.ksoap.request;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.service.ProxySoapTransport;
import com.dalnetix.pelmeno.android.ksoap.BaseSoapRequest;
import com.dalnetix.pelmeno.android.ksoap.SoapSerializationEnvelope2;
import com.dalnetix.pelmeno.android.settings.RTPConfigSettings;
import com.dalnetix.pelmeno.android.settings.ksoap.response.RTPSettings;
import com.dalnetix.pelmeno.android.settings.ksoap.response.RetrieveConfigurationSettingsResponse;
import com.dalnetix.pelmeno.android.settings.ksoap.response.RetrieveConfigurationSettingsResult;

import org.apache.http.cookie.Cookie;
import org.ksoap2.SoapEnvelope;

public class RetrieveConfigurationSettings extends BaseSoapRequest {
    public static final String NAMESPACE = "http://settingsservice.dalnetix.com/2011/02/01";
    public static final String SOAP_ACTION = NAMESPACE + "/SettingsService/RetrieveConfigurationSettings";
    public static final String SERVICE = "SettingsService";
    public static final String TAG = "RetrieveConfigurationSettings";
    private RTPConfigSettings delegate;
    RTPSettings mSettings;	

	/**
	 * Names the outgoing element RetrieveConfigurationSettings within the service namespace.
	 */
	public RetrieveConfigurationSettings() {			
		propertyInfo.name = "RetrieveConfigurationSettings";
		propertyInfo.namespace = NAMESPACE;
	}
	
    public void setDelegate(RTPConfigSettings delegate) {
        this.delegate = delegate;
    }
    
    /**
     * Maps the request class and, through the response class, the response types onto the
     * envelope. This must run before the call so that bodyIn is built as the response type.
     */
    public static  void register(SoapSerializationEnvelope2 envelope) {
    	envelope.addMapping(NAMESPACE, "RetrieveConfigurationSettings", RetrieveConfigurationSettings.class);
    	RetrieveConfigurationSettingsResponse.register(envelope);
    }
    
    public RTPSettings getSettings() {
    	return mSettings;
    }
	
	public void execute() {
        String URL = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getSettingsServiceURL();
		new NetworkTask().execute(URL);
	}	
    
    class NetworkTask extends AsyncTask<String, Void, RTPSettings>
    {
    	@Override
    	protected RTPSettings doInBackground(String... params) {
    		RTPSettings settings = null;
    		String url = params[0];
    		Log.d(TAG, "RetrieveConfigurationSettings url: " + url);
			Cookie[] cookies = PelmeNoCache.sharedCache().getAuthenticateService().getCookies();
    		// A fresh request object is sent. The outer instance only keeps the delegate and
    		// receives the result.
    		RetrieveConfigurationSettings request = new RetrieveConfigurationSettings();

    		SoapSerializationEnvelope2 envelope = new SoapSerializationEnvelope2(SoapEnvelope.VER10);
    		envelope.dotNet = true;    			
    		RetrieveConfigurationSettings.register(envelope);
    		envelope.setOutputSoapObject(request);
			ProxySoapTransport transport = new ProxySoapTransport(url);
			try { 
				transport.call(RetrieveConfigurationSettings.SOAP_ACTION, envelope, cookies, true);
				// A fault or any other body type makes this cast fail. Like every other error
				// here, it is caught below and null is returned.
				RetrieveConfigurationSettingsResponse response = (RetrieveConfigurationSettingsResponse)envelope.bodyIn;
				RetrieveConfigurationSettingsResult result = response.getResult();
	    		Log.d(TAG, "RetrieveConfigurationSettings executing " + result);
				settings = result.getSettings();
	    		Log.d(TAG, "RetrieveConfigurationSettings execute finished " + settings);
			} catch(Exception e) {
				Log.e(TAG, "RetrieveConfigurationSettings Exception", e);
			}
			return settings;
    	}
    	
    	@Override
    	public void onPostExecute(RTPSettings result) {
    		Log.d(TAG, "RetrieveConfigurationSettings onPostExecute");
    		mSettings = result;
    		if (delegate != null) {
    			Log.d(TAG, "RetrieveConfigurationSettings onPostExecute to delegate");
    			delegate.retrieveConfigurationSettings(result);
    		}
    	}
    }	
}
