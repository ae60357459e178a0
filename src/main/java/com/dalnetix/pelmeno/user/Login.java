/*
 * Base class for logins that keeps the cookies, the cookie text and the authenticated flag, which
 * subclasses set in execute. getCookies re-runs execute on demand, so callers can just ask for
 * cookies and get a fresh login when the cached ones are unusable.
 */
package com.dalnetix.pelmeno.user;

import android.util.Log;

import com.dalnetix.pelmeno.android.PelmeNo;

import java.util.Date;

import org.apache.http.cookie.Cookie;

/**
 *  This is Login Class.
 *  You can get Cookies used in login for next call.
 */
public abstract class Login implements AuthenticateInterface
{

	private static final String TAG = "Login";
	Cookie cookies[] ;
	String cookieText = null;
	boolean authenticated = false;
	
	/**
	 * Get authenticated value.
	 * @return whether the last login succeeded
	 */
	public boolean isAuthenticated(){
		return authenticated;
	}
	
	@Override
	public void setCookies(Cookie[] cookies) {
		this.cookies = cookies;		
	}
	
	public void setCookieText( String cookieText){
		this.cookieText = cookieText;
	}

	@Override
	public String getCookieText() {
		return cookieText;
	}
	
	@Override
	public Cookie[] getCookies(){
		Log.d(TAG, "getCookie:"+cookies);
		User user = PelmeNo.getInstance().getCurrentUser();
		// Guests get whatever cookies are stored, with no expiry check and no re-login.
		if ( user.isGuest()){
			return cookies;
		}
		
		boolean reloginFlag = false;
		if ( cookies != null ){
			for ( Cookie cookie : cookies){
				if ( cookie != null ){
					Log.d(TAG, "getCookie:name=" + cookie.getName() + " expires=" + cookie.getExpiryDate());
				}
				// One null or expired cookie forces a re-login. A cookie without an expiry date
				// never does.
				if ( cookie == null || ( cookie.getExpiryDate() != null && cookie.isExpired(new Date()))){
					reloginFlag = true;
				}
			}
		} else {
			reloginFlag = true;
		}
		
		if ( reloginFlag ){
			// This empty array stays in place if execute returns without assigning cookies.
			cookies = new Cookie[0];
			// dynamically call Execute
			try {
				execute();
			} catch (AuthenticationException e) {
				// A failed login returns null to the caller, not the stale cookies.
				cookies = null;
				Log.e(TAG, "getCookie", e);
				e.printStackTrace();
			}
		}
		
		return cookies;
	}

	@Override
	public abstract void execute() throws AuthenticationException;
}
