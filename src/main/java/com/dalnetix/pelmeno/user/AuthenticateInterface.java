/*
 * Contract for a login that runs through execute and then holds the resulting HTTP cookies and
 * their text form.
 */
package com.dalnetix.pelmeno.user;

import org.apache.http.cookie.Cookie;

/**
 * 
 * this Is Cookies' Interface.
 *
 */
public interface AuthenticateInterface {
	
	public void setCookies(Cookie[] cookies);
	
	public Cookie[] getCookies();
	
	public void resetCookies();
	
	public void execute() throws AuthenticationException;

	String getCookieText();
}
