/*
 * Sends SOAP requests over HTTP through ksoap2 with a 60000 ms timeout and handles cookies in both
 * directions. The four-argument call writes the given cookies into a Cookie request header, posts
 * the envelope, keeps the response headers in responseProperties and parses the reply into the
 * envelope. Afterwards getResponseCookies turns the response's Set-Cookie headers into Cookie
 * objects and hands them to the product web service and the cached authentication service. call
 * then merges them into the authentication service's stored cookies with mergeCookies.
 * getResponseHeaders and getResponseCookies read the headers of the most recent call, so call must
 * run first.
 */
package com.dalnetix.pelmeno.android.util;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.service.PelmeNoWebService;
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.user.AuthenticateInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public class SoapTransport extends HttpTransportSE {

	    private static final String TAG = "SoapTransport";
	    
	    private static final String SET_COOKIE = "set-cookie";
	    private static final String PATH = "path";
	    private static final String EXPIRES = "expires";
	    /**
	     * Cookie expiry text is parsed with this pattern in English, so day and month names are
	     * read as English abbreviations whatever the device locale.
	     */
	    private static final String DATE_FORMAT = "EEE, dd-MMM-yyyy HH:mm:ss z";
	    private static final String COOKIE = "Cookie";
	    private static final String SET_COOKIE_SEPARATOR = "; ";
	    private static final String COOKIE_VALUE_DELIMITER = ";";
	    private static final char NAME_VALUE_SEPARATOR = '=';
	    private static final char DOT ='.';
	    private static final int TIMEOUT = 60000;

	    /**
	     * SimpleDateFormat keeps state while parsing, so this shared instance is only used inside
	     * a block synchronized on it.
	     */
	    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
	    
	    /**
	     * Holds the header properties of the last response. It stays null until call has read a
	     * response, and getResponseHeaders fails while it is null.
	     */
	    private List responseProperties = null;
  
        public SoapTransport(String url) {
                super(url, TIMEOUT);
        }
        
        /**
         * @return - response header values of the specified name, matched case-insensitively.
         */
        public List getResponseHeaders(String key){
            // Keys that are null are skipped. Values keep the order in which the connection listed
            // them, and a header sent twice gives two entries.
            List<String> rval = new LinkedList<String>();
            HeaderProperty hp;
            List props = responseProperties;
            for(int i=0; i<props.size(); i++){
                    hp =  (HeaderProperty) props.get(i);
                    if(hp.getKey()!=null && hp.getKey().toLowerCase().equals(key.toLowerCase()))
                            rval.add(((HeaderProperty)props.get(i)).getValue());
            }
            
            return rval;
        }
        
        
        public Cookie[] getResponseCookies(){
    		List<String> cookies = getResponseHeaders(SET_COOKIE);
    		StringTokenizer st;
    		StringBuilder sbCookies = new StringBuilder();
    		ArrayList<Cookie> cookieList = new ArrayList<Cookie>();
    		// Each Set-Cookie header becomes one cookie. Tracing "SID=abc; Path=/; HttpOnly": the
    		// first token gives name SID and value abc, and the trimmed "Path=/" sets the path to
    		// /. "HttpOnly" has no '=' and is skipped, which leaves sbCookies as
    		// "SID=abc;path=/;".
    		for (String cookieTxt : cookies) {
    			st = new StringTokenizer(cookieTxt, COOKIE_VALUE_DELIMITER);
    			BasicClientCookie cookie;
    			if (st.hasMoreTokens()){
    				String token  = st.nextToken();
    				// The first token must contain '='; otherwise indexOf returns -1 and substring
    				// throws.
    				String name = token.substring(0, token.indexOf(NAME_VALUE_SEPARATOR));
    				String value = token.substring(token
    						.indexOf(NAME_VALUE_SEPARATOR) + 1, token.length());
    				cookie = new BasicClientCookie(name, value);
    				sbCookies.append(name).append(NAME_VALUE_SEPARATOR).append(value).append(COOKIE_VALUE_DELIMITER);
    				while (st.hasMoreTokens()){
    					token  = st.nextToken().trim();
    					int pos = token.indexOf(NAME_VALUE_SEPARATOR);
    					if(pos>0){
    						String attName = token.substring(0, pos).toLowerCase();
    						String attValue = token.substring(token.indexOf(NAME_VALUE_SEPARATOR) + 1, token.length());
    						sbCookies.append(attName).append(NAME_VALUE_SEPARATOR).append(attValue).append(COOKIE_VALUE_DELIMITER);
    						// Only path and expires are applied to the cookie; every other
    						// attribute that has a value is kept only in the sbCookies text.
    						if(PATH.equals(attName)){
    							cookie.setPath(attValue);
    						}
    						else if (EXPIRES.equals(attName)){
    							try {
    								Date expiryDate;
    								synchronized (dateFormat) {
    									expiryDate = dateFormat.parse(attValue);
    								}
    								cookie.setExpiryDate(expiryDate);
    							} catch (ParseException e) {
    								e.printStackTrace();
    							}
    						
    						}
    					}
    				}
    				if(cookie != null)
    					cookieList.add(cookie);
    			}
    		}
    		
    		Cookie[] rval = new Cookie[cookieList.size()];
    		cookieList.toArray(rval);
    		
    		
    		// When at least one header was parsed, the collected attribute text is stored as the
    		// web service's guest cookies. The cookies also go to the cache's authentication
    		// service if one exists.
    		if (sbCookies.toString() != null && sbCookies.toString().length() > 0) {
				PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();
				ws.setGuestCookies(sbCookies.toString());
				if (PelmeNoCache.sharedCache().getAuthenticateService() != null) {
					PelmeNoCache.sharedCache().getAuthenticateService().setCookies(rval);
				}
			}
    		return rval;
        }
        
        /**
         * Logs each response header as key=value at debug level; an IOException from the
         * connection is printed, not thrown.
         */
        public void logResponseHeaders(){
            try {
                    LinkedList props = (LinkedList)getConnection().getResponseProperties();
                    
                    for (int i = 0; i < props.size(); i++) {
                            Log.d(TAG, ((HeaderProperty)props.get(i)).getKey()+"="+((HeaderProperty)props.get(i)).getValue());
                    }
            } catch (IOException e) {
                    e.printStackTrace();
            }
    }
    
        /**
         * support for cookies manually inserted.
         */
        public void call(String soapAction,
                SoapEnvelope envelope, Cookie[] cookies, boolean isServerCached)
                throws IOException, XmlPullParserException
        {

                // A missing action is sent as an empty quoted string in the SOAPAction header.
                if (soapAction == null) 
                        soapAction = "\"\"";
                
                byte[] requestData = createRequestData(envelope);
                
                requestDump = debug ? new String(requestData) : null;
                responseDump = null;

                ServiceConnection connection = getServiceConnection();

                connection.setRequestProperty("SOAPAction", soapAction);
                connection.setRequestProperty("Content-Type", "text/xml");
                
                StringBuffer cookieStringBuffer = null;
                 // Cookies are joined as name=value pairs separated by "; ", so cookies A=1 and
                 // B=2 give the header "A=1; B=2". A null or empty array sends no Cookie header.
                 if (cookies != null) {
                     for (Cookie cookie : cookies) {
                             if (cookieStringBuffer == null) {
                                 cookieStringBuffer = new StringBuffer();
                             } else {
                                 cookieStringBuffer.append(SET_COOKIE_SEPARATOR);
                             }
                             cookieStringBuffer.append(cookie.getName()).append("=").append(cookie.getValue());
                         }
                 }
                 if (cookieStringBuffer != null) {
                         connection.setRequestProperty(COOKIE, cookieStringBuffer.toString());
                 }

                connection.setRequestProperty("Connection", "close");
                connection.setRequestProperty("Content-Length", ""+requestData.length);
                connection.setRequestMethod("POST");
                
                connection.connect();

                OutputStream os = connection.openOutputStream();
                os.write(requestData, 0, requestData.length);
                os.flush();
                os.close();
                
                InputStream is;
                // If opening the response fails, the error stream is read instead. When there is
                // no error stream, the connection is closed and the original exception is
                // rethrown.
                try{
                    connection.connect();
                    responseProperties = connection.getResponseProperties();
                    
                    is = connection.openInputStream();
                } catch(IOException e){
                        is = connection.getErrorStream();
                        if(is == null){
                                connection.disconnect();
                                throw e;
                        }
                }
                //replace it by a cached stream
                if(debug){                
                        // In debug mode the whole response is read into memory in 256-byte chunks
                        // so responseDump can hold it as text. Parsing then reads the same bytes
                        // again from a ByteArrayInputStream.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buf = new byte[256];
                        while(true){
                                int rd = is.read(buf, 0, 256);
                                if(rd==-1)
                                        break;
                                bos.write(buf, 0, rd);
                        }   
                        bos.flush();
                        buf = bos.toByteArray();
                        responseDump = new String(buf);
                        is.close();
                        is = new ByteArrayInputStream(buf);
                }
                
                try {
                    parseResponse(envelope, is);
                } finally {
                    is.close();
                    connection.disconnect();
                }
                
                // getResponseCookies also pushes cookies to PelmeNoCache's authenticate service.
                // The result always comes back as an array, so an empty array also passes the null
                // check.
                AuthenticateInterface auth = PelmeNo.getInstance().getAuthenticateService();
                if (auth != null) {
                	Cookie[] retCookies = getResponseCookies();
                	if (retCookies != null) {
	                    Cookie[] authCookies = auth.getCookies();
	                    if (authCookies == null) {
	                    	auth.setCookies(retCookies);
	                    } else {
	                    	auth.setCookies(mergeCookies(retCookies, authCookies));
	                    }
                	}
                }
         }
        
        private boolean safeEquals(String s1, String s2) {
            return (s1 == null && s2 == null) || (s1 != null && s2 != null
                && s1.equals(s2));
        }
        
        /**
         * Two cookies count as the same when name, domain and path all match, where null equals
         * only null; value and expiry are ignored.
         */
        private boolean isEqual(Cookie cookie1, Cookie cookie2) {
            return safeEquals(cookie1.getName(), cookie2.getName())
                && safeEquals(cookie1.getDomain(), cookie2.getDomain()) && safeEquals(cookie1.getPath(),
                    cookie2.getPath());
        }
        
        /**
         * Keeps every cookie of cookies1 and adds each cookie of cookies2 that matches none of
         * them, so the first array wins on a clash. Merging new [SID=new] with stored [SID=old,
         * LANG=en], all with equal domain and path, gives [SID=new, LANG=en]. If either array is
         * null, the other is returned as it is.
         */
        private Cookie[] mergeCookies(Cookie[] cookies1, Cookie[] cookies2) {
            Cookie[] merged = null;
            if (cookies1 == null) {
                merged = cookies2;
            } else if (cookies2 == null) {
                merged = cookies1;
            } else {
                ArrayList<Cookie> newCookieList =
                    new ArrayList<Cookie>(Arrays.asList(cookies1));
                for (Cookie cookie2 : cookies2) {
                    boolean found = false;
                    for (Cookie cookie1 : newCookieList) {
                        if (isEqual(cookie1, cookie2)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        newCookieList.add(cookie2);
                    }
                }
                merged = newCookieList.toArray(new Cookie[] {});
            }
            return merged;
        }
        
    	/**
    	 * The standard two-argument call sends no cookies and goes through the same
    	 * cookie-handling path.
    	 */
    	@Override
    	public void call(String soapAction, SoapEnvelope envelope) throws IOException, org.xmlpull.v1.XmlPullParserException {
    		call(soapAction, envelope, null, false);
    	}
}
