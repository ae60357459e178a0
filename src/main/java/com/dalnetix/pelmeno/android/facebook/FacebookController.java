/*
 * Holds one shared Facebook client, built from the app id string resource, and lets observers
 * subscribe to a single status-changed notification. The instance is created when the class loads,
 * so MainApp's context must already be available by then.
 */
package com.dalnetix.pelmeno.android.facebook;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.facebook.android.Facebook;

import java.util.Observable;

public class FacebookController extends Observable {
	
	public static final String FACEBOOK_BASE_URL = "https://graph.facebook.com";
	public static final String ME = "me";
	public static final String HOME = "home";
	public static final String PICTURE = "picture";
	public static final String ACCESS_TOKEN = "access_token";
	
	public static final String STATUS_CHANGED = "status changed";
	
	// Instance
	private final static FacebookController fINSTANCE = new FacebookController();
	
	// Facebook app Object
	public final Facebook facebook = new Facebook(MainApp.getContext().getString(R.string.facebook_app_id));
	
	public static FacebookController getInstance(){
		return fINSTANCE;
	}
	public Facebook getFacebook(){
		return facebook;
	}
	
	/*
	 * Notifies all observers that the Facebook status changed.
	 */
	public void doNotification(){
		// Without setChanged, notifyObservers would call no observer.
		setChanged();
		notifyObservers(STATUS_CHANGED);
	}
	
}
