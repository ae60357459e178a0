/*
 * Holds the result of one SoapService call: the HTTP status and the reply body as a single string.
 * When cookie collection was enabled, it also holds the Set-Cookie values, both as a joined string
 * and as parsed cookie objects.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce;

import org.apache.http.cookie.Cookie;

public class SoapResponse {
	private int responseCode;
	private String responseXml;
	private String cookies;
	/**
	 * Left null when cookie collection is off or when no name=value pair was parsed.
	 */
	private Cookie[] cookieArray;
	public int getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public String getResponseXml() {
		return responseXml;
	}
	public void setResponseXml(String responseXml) {
		this.responseXml = responseXml;
	}
	public String getCookies() {
		return cookies;
	}
	public void setCookies(String cookies) {
		this.cookies = cookies;
	}
	public void setCookieArray(Cookie[] cookieArray) {
		this.cookieArray = cookieArray;
	}
	public Cookie[] getCookieArray() {
		return cookieArray;
	}	
}
