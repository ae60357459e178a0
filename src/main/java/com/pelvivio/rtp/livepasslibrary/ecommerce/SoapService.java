/*
 * Posts a SOAP request body over HTTP and captures the reply. call() gzip-compresses the request
 * XML into a POST and reads the reply body from the normal or error stream, depending on the
 * status code. When the four-argument constructor enabled it, call() also gathers Set-Cookie
 * headers through collectCookies and splits them into cookie objects. Each instance holds one
 * request, and every call() opens a new connection.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SoapService {
	private static final String TAG = "SoapService";
	
	private String serviceUrl;
	private String requestXml;
	private String cookies;
	/**
	 * Only the four-argument constructor can turn this on. When it is false, no Set-Cookie headers
	 * are read.
	 */
	private boolean isSupportCookie = false;
	public SoapService(String serviceUrl, String requestXml, String cookies) {
		this.serviceUrl = serviceUrl;
		this.requestXml = requestXml;
		this.cookies = cookies;
		this.isSupportCookie = false;
	}
	
	public SoapService(String serviceUrl, String requestXml, String cookies, boolean isSupportCookie) {
		this(serviceUrl, requestXml, cookies);
		this.isSupportCookie = isSupportCookie;
	}
	
	public SoapResponse call() throws Exception {
		
		// String.getBytes uses the platform default charset, which is UTF-8 on Android.
		byte[] param = requestXml.getBytes();

		HttpURLConnection conn = null;
		InputStream is = null;
		URL url = new URL(serviceUrl);
		conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		// Both headers announce that the body is gzip data, matching the GZIPOutputStream below. A
		// null cookie string skips the Cookie header.
		conn.setRequestProperty("Content-Type", "application/x-gzip");
		conn.setRequestProperty("Content-Encoding", "gzip");
		if (cookies != null) conn.setRequestProperty("Cookie", cookies);
		conn.connect();

		// request body is sent gzip-compressed
		GZIPOutputStream wr = new GZIPOutputStream(new BufferedOutputStream(conn.getOutputStream()));
		// finish writes the gzip trailer, and close releases the connection's output stream. The
		// body must be complete before getResponseCode below, which waits for the reply.
		try {
			wr.write(param);
			wr.flush();
			wr.finish();
		} finally {
			wr.close();
		}

		// Statuses of 400 and above deliver their body on the error stream, so SOAP faults are
		// still read instead of getInputStream throwing an IOException.
		if (conn.getResponseCode() >= 400) {
			is = conn.getErrorStream();
		} else {
			is = conn.getInputStream();
		}

		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			// readLine drops line terminators, so a reply spread over lines is joined with nothing
			// between them. For example, <a> and <b/> on two lines become <a><b/>.
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
		} finally {
			r.close();
		}

		SoapResponse response = new SoapResponse();
		response.setResponseCode(conn.getResponseCode());
		response.setResponseXml(total.toString());
		
		// if cookie is supported, let's grab it
		if (this.isSupportCookie) {
			// retrieve cookies
			Map<String, List<String>> headerFields = conn.getHeaderFields();
			// Set-Cookie values are joined with semicolons, so headers a=1 and b=2 give
			// "a=1;b=2;". split then yields the pieces a=1 and b=2, because trailing empty pieces
			// are dropped.
			String cookieString = collectCookies(headerFields);
			Log.d(TAG, "SoapService Cookies collected");
			
			response.setCookies(cookieString);
			
			List<Cookie> cookieArray = new ArrayList<Cookie>();
			String[] cookiePairs = cookieString.split(";");
			for (String pair: cookiePairs) {
				int pos = pair.indexOf("=");
				// Pieces with no equals sign, or with one at the very start, are skipped. Only the
				// first equals sign separates key from value, so t=x=y gives key t and value x=y.
				if (pos > 0) {					
					String key = pair.substring(0, pos);
					String value = pair.substring(pos + 1);
					cookieArray.add(new BasicClientCookie(key, value));
				}
			}
			
			// The array stays null rather than empty when no pair was parsed.
			if (!cookieArray.isEmpty()) {
				response.setCookieArray(cookieArray.toArray(new Cookie[cookieArray.size()]));
			}						
		}
		
		conn.disconnect();
		return response;
	}

	private String collectCookies(Map<String, List<String>> headerFields) {
		Set<String> headerFieldsSet = headerFields.keySet();
		Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();
		StringBuilder cookies = new StringBuilder();
		while (hearerFieldsIter.hasNext()) {
			String headerFieldKey = hearerFieldsIter.next();     
			// The match ignores case. equalsIgnoreCase returns false for the null key that
			// HttpURLConnection uses for the status line.
			if ("Set-Cookie".equalsIgnoreCase(headerFieldKey)) {
				List<String> headerFieldValue = headerFields.get(headerFieldKey);
				for (String headerValue: headerFieldValue) {
					// Every value of every matching header is appended with a trailing semicolon.
					cookies.append(headerValue).append(";");
					Log.d(TAG, "SeCookie header read");
				}
			}  
		}
		Log.d(TAG, "Collect Cookies done");
		return cookies.toString();
	}		
}
