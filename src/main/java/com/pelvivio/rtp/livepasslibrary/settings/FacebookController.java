/*
 * Keeps the Facebook SDK state shared across the app: the signed-in GraphUser, a pending action
 * and the UiLifecycleHelper, all reached through sharedInstance. Login is judged by combining the
 * SDK's active Session with the stored user. The access token is read from that Session only while
 * it is open.
 */
package com.pelvivio.rtp.livepasslibrary.settings;

import android.util.Log;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

public class FacebookController {

	public static final String TAG = "FacebookController";
	public static final String PENDING_ACTION_BUNDLE_KEY = "com.pelvivio.pelmeno.android:PendingAction";

	/**
	 * Arrays.asList returns a fixed-size list, so add or remove throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> PERMISSIONS = Arrays.asList("publish_stream", "read_stream", "photo_upload");

	/**
	 * Created eagerly when the class loads. The constructor is public, so other instances can
	 * still exist, and they do not share this state.
	 */
	private static FacebookController mInstance = new FacebookController();

	// Facebook
	private GraphUser user;
	private PendingAction pendingAction = PendingAction.NONE;
	private UiLifecycleHelper uiHelper;


	public FacebookController()
	{
	}

	public void setUser (GraphUser user)
	{
		this.user = user;
	}
	
	public GraphUser getUser()
	{
		return this.user;
	}
	
	public void setPendingAction (PendingAction pendingAction)
	{
		this.pendingAction = pendingAction;
	}
	
	public PendingAction getPendingAction()
	{
		return this.pendingAction;
	}
	
	public void setUiHelper (UiLifecycleHelper uiHelper)
	{
		this.uiHelper = uiHelper;
	}
	
	public UiLifecycleHelper getUiHelper()
	{
		return this.uiHelper;
	}
	

	/**
	 * Copies the action and resets it to NONE before switching on the copy, so each pending action
	 * is consumed once and a later call sees NONE.
	 */
	public void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case NONE:
			break;
		case POST_PHOTO:
			break;
		case POST_STATUS_UPDATE:
			break;
		}
	}

	/**
	 * True only when an active Session is open and a user has been stored. An open Session with no
	 * stored user still counts as logged out.
	 */
	public boolean hasFBLogginedIn ()
	{
		final Session session = Session.getActiveSession(); 
		final boolean isSessionOpen = (session != null && session.isOpened());
		
		Log.d(TAG, "Base on Session ? " + isSessionOpen);
		
		boolean isLoginIn = isSessionOpen && (this.user != null);
		if ( isLoginIn )
			Log.d(TAG, "Logined-in");
		else 
			Log.d(TAG, "Not Logined-in");

		return isLoginIn;
	}

	
	public static FacebookController sharedInstance ()
	{
		return FacebookController.mInstance;
	}

	
	public String getAppToken ()
	{
		return "YOUR_FACEBOOK_APP_ID"; 
	}
	
	/**
	 * Returns null when there is no active Session or the Session is not open.
	 */
	public String getAccessToken ()
	{
		final Session session = Session.getActiveSession(); 

		return (session != null && session.isOpened()) ? session.getAccessToken() : null;
	}

	
	public enum PendingAction {
		NONE,
		POST_PHOTO,
		POST_STATUS_UPDATE,
		READ_STREAM,
		PUBLISH_STREAM
	}

}
