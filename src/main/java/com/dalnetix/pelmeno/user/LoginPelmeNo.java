/*
 * Authenticates the cached user against a SOAP service and stores the cookies that come back.
 * execute builds a SOAP 1.2 envelope with addressing headers as a string and posts it through
 * SoapService. It then maps the reply onto Envelope with Simple XML. On success it updates the
 * cached user, cookies, cookie text and authenticated flag. execute2 does the same login with
 * ksoap2 over SOAP 1.1 against another URL and takes cookies from the transport. Both report
 * failures as AuthenticationException.
 */
package com.dalnetix.pelmeno.user;

import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.ecommerce.SoapResponse;
import com.pelvivio.rtp.livepasslibrary.ecommerce.SoapService;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.AuthenticateResponse;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.service.ProxySoapTransport;
import com.dalnetix.pelmeno.android.util.SoapPropertyNotFoundException;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlPullParserException;

public class LoginPelmeNo extends Login
{

	private static final String TAG = "LoginPelmeNo";
	private static final String NAMESPACE = "http://RTP.PelmeNo.Authentication";
	private static final String SOAP_ACTION = "http://RTP.PelmeNo.Authentication/IPelmeNoAuthenticationService/Authenticate";
	private static final String METHOD_NAME = "Authenticate";

	@Override
	public void execute() throws AuthenticationException{

		User user = PelmeNoCache.sharedCache().getCurrentUser();
        // This URL serves as both the HTTP endpoint and the value of the a:To header below.
        String serviceURL = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getUpdateAuthenticationServiceURL();
        // Opens the envelope and header and declares the s, a and ch prefixes that the later
        // fragments rely on.
        String prefix = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:ch=\"http://schemas.compassion.com/common/headers/2005-04-05\"><s:Header>";
        String action = "<a:Action s:mustUnderstand=\"1\">"+SOAP_ACTION+"</a:Action>";
        String messageId = "<a:MessageID>urn:uuid:30E9271A-9351-4022-B46C-C68F30A278C5</a:MessageID>";
        String replyTo = "<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>";
        String to = "<a:To s:mustUnderstand=\"1\">"+serviceURL+"</a:To>";
        
        String UICulture = "<ch:UICulture>en_US</ch:UICulture>";
        String header = "</s:Header>";
        
        // user name and password are escaped so they cannot break the XML
        String body = "<s:Body><Authenticate xmlns=\"http://RTP.PelmeNo.Authentication\"><userName>" 
              + TextUtils.htmlEncode(String.valueOf(user.getUserName())) + "</userName><password>"
        	  + TextUtils.htmlEncode(String.valueOf(user.getPassword())) + "</password>"
        	  + "<sessionCulture>en-US</sessionCulture></Authenticate></s:Body>";
        // The concatenation order matters: the header elements must sit between prefix and the
        // closing header tag, and the body must follow it.
        String xml = prefix+action+messageId+replyTo+to+UICulture+header+body+"</s:Envelope>";

        
        try {
	        SoapService service = new SoapService(serviceURL, xml, null, true);
	        SoapResponse response = service.call();
	        Log.d(TAG, "UserLoginXML: "+ response.getResponseXml());
	        // Only status 200 is parsed. Any other code clears cookies without throwing, so
	        // Login.getCookies then returns null.
	        if ( response.getResponseCode() == 200 ){
	        	Log.d(TAG, "RetrievePrepaidAccessProducts convert xml to bean");
	        	Serializer serializer = new Persister();
				Envelope envelope = serializer.read(Envelope.class, response.getResponseXml());
				// If the body content is some other type, the cast throws ClassCastException,
				// which the generic catch below wraps.
				AuthenticateResponse userEnvelope = (AuthenticateResponse) envelope.getBody().getContent();
				// A reply with no content counts as a failed login but does not throw.
				if( userEnvelope != null ) {
					// The user is filled from the response before it goes back into the cache, so
					// later readers see the parsed fields.
					user.parse( userEnvelope );
					PelmeNoCache.sharedCache().setCurrentUser(user);
					// Both the cookie array and its raw header text are kept for reuse on later
					// calls.
					cookies = response.getCookieArray();
					setCookieText(response.getCookies());
					Log.d(TAG, "UserAuthentication login successful by API2.0 ");
					Log.d(TAG, "UserAuthentication login cookies by API2.0 received");
					authenticated = true;
				}else{
					authenticated = false;
					cookies = null;
				}
		        
	        }else {
	        	Log.d(TAG, "New UserLoginXML RetrievePrepaidAccessProducts fails");
				authenticated = false;
				cookies = null;
	        }
		} catch (AuthenticationException e) {
			Log.e(TAG, "AuthenticationException", e);
			throw new AuthenticationException(e.getLocalizedMessage(),null);
		} catch (Exception e) {
	        Log.e(TAG, "Exception", e);
			authenticated = false;
			cookies = null;
			throw new AuthenticationException(e.getLocalizedMessage(),e);
		}
	}
	
	/* execute2
	 * use simple method 
	 */
	public void execute2() throws AuthenticationException{

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		
		User user = PelmeNoCache.sharedCache().getCurrentUser();
		Log.d(TAG, "UserAuthentication check cached user.username=" + user.getUserName());
        request.addProperty("userName", user.getUserName());
        request.addProperty("password", user.getPassword());
        // Unlike execute, the culture comes from the app rather than a fixed value.
        request.addProperty("sessionCulture", MainApp.getUniqueInstance().getSessionCulture());
        
        // These envelope settings must be in place before aht.call serializes the request.
        SoapSerializationEnvelope soapEnvelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelop.dotNet = true;
        soapEnvelop.setOutputSoapObject(request);
        soapEnvelop.implicitTypes = false;
        
        // This is a different URL getter from the one execute uses.
        String url = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getAuthenticationServiceURL();  
        Log.d(TAG, "UserAuthentication check from " + url);
        ProxySoapTransport aht = new ProxySoapTransport(url);
        
        Object object = null;
        try {
        	Log.d(TAG, "UserAuthentication calling " + SOAP_ACTION);
			aht.call(SOAP_ACTION, soapEnvelop);
			object = soapEnvelop.getResponse();
			Log.d(TAG, "UserAuthentication result:" + object );
        } catch (IOException e1) {
			Log.e(TAG, "UserAuthentication IOException", e1);
			throw new AuthenticationException(e1.getLocalizedMessage(), e1);
		} catch (XmlPullParserException e1) {
			Log.e(TAG, "UserAuthentication XmlPullParserException", e1);
			throw new AuthenticationException(e1.getLocalizedMessage(), e1);
		}
		try {
			// parse can throw AuthenticationException or SoapPropertyNotFoundException, which the
			// catches below handle separately.
			user.parse(object);
			PelmeNoCache.sharedCache().setCurrentUser(user);
			Log.d(TAG, "UserAuthentication get user: " + user.toString());
			// Cookies come from the transport's HTTP response, and no cookie text is set on this
			// path.
			cookies = aht.getResponseCookies();
			authenticated = true;
		} catch (AuthenticationException e){
			authenticated = false;
			cookies = null;
			Log.d(TAG, "AuthenticationException:" + e.getLocalizedMessage());
			e.printStackTrace();
			throw e;
		} catch (SoapPropertyNotFoundException e) {
			Log.e(TAG, "SoapPropertyNotFoundException:" + e.getLocalizedMessage(), e);
			throw new AuthenticationException(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			Log.e(TAG, "SoapPropertyNotFoundException:" + e.getLocalizedMessage(), e);
			throw new AuthenticationException(e.getLocalizedMessage(), e);
		}
        
	}

	@Override
	public void resetCookies(){
		// After a reset, the next getCookies call for a non-guest user runs execute again.
		cookies = null;
	}
}
