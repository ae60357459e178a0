/*
 * Sends app analytics to two back ends, Google Analytics and Flurry, each switched on by app
 * settings read when a session starts. startNewSession reads both account IDs from string
 * resources and stores the enable flags in static fields shared by every instance, so later calls
 * depend on it having run; until then both flags are false and nothing is recorded. The Google
 * Analytics paths only write debug log lines, while the Flurry paths call FlurryAgent directly.
 * The public methods turn app actions such as login, favorites, live bar page views and GPS use
 * into events, page paths or user attributes.
 */
package com.dalnetix.pelmeno.android.analytics;

import android.content.Context;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.flurry.android.FlurryAgent;
import com.dalnetix.pelmeno.android.util.Crypto;
import com.dalnetix.pelmeno.user.User;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public class Tracker
{
	public static final String TAG = "Tracker";
	
	/**
	 * Static, so every Tracker instance sees the value set by the latest startNewSession; while it
	 * is false, all Google Analytics calls do nothing.
	 */
	static boolean enableGoogleAnalytics = false;
	/**
	 * Static and set the same way as the Google flag; setUser checks it before calling
	 * FlurryAgent.
	 */
	static boolean enableFlurryAnalytics = false;
	
	// Custom Variable slots
	public static final int	SLOT_AGE = 1;
	public static final int SLOT_GENDER = 2;
	
	// Custom Variable scope
	public static final int VISITOR_SCOPE = 1;		// visitor-level so the custom var is available for the entire visit
	public static final int	SESSION_SCOPE = 2; 		// session-level so the custom var is available for the current session/visit
	public static final int	PAGE_SCOPE = 3; 		// page-level so the custom var is available for the current page view
	
	public static final String VARIABLE_NAME_GENDER = "gender";
	public static final String VARIABLE_NAME_AGE = "age";
	public static final String VARIABLE_VALUE_GENDER_FEMALE = "F";
	public static final String VARIABLE_VALUE_GENDER_MALE = "M";
	
	public static final int UPDATE_INTERVAL = 120;

	/**
	 * Passed with the user name to Crypto.SHA512 in setUser, so changing it changes every hashed
	 * user ID sent to Flurry.
	 */
	public static final String SALT = "---------- This is a salt string to improve the uniqueness of the MD5 hash. -----------";

	
    //-----------------------------------------------------------------------
    // Important page views to measure in your Android Application
    //-----------------------------------------------------------------------
	
	public static final String PAGE_LIVEBAR = "/LiveBar";
	public static final String PAGE_EXPANDED = "/Expanded";
	
	public static final String PAGE_AUTOSCROLLING = "/LiveBarsAutoScrolling";
	
	//-----------------------------------------------------------------------
    // Important events to measure in your Android Application
    //-----------------------------------------------------------------------

	public static final String CATEGORY_USER  		= "User";
	public static final String ACTION_USER_LOGGED_IN = "User_Logged-In";
	public static final String LABEL_LOGGED_IN_USER = "LOGGED_IN_USER";
	public static final String LABEL_GUEST_USER = "GUEST_USER";
	
	public static final String CATEGORY_LIVE_BARS	= "Live_Bars";
	public static final String ACTION_LIVEBAR_ADDED_FAVORITE = "LiveBar_Added_To_Favorites";
	public static final String ACTION_LIVEBAR_REMOVED_FAVORITE = "LiveBar_Removed_From_Favorites";
	
	public static final String CATEGORY_GPS  		= "GPS";
	public static final String ACTION_GPS_ACTIVE = "GPS_Active";
	public static final String LABEL_GPS_ACTIVE_TIME = "GPS_active_time";
	
	
	//-----------------------------------------------------------------------
    // google analytics code - remap to single location
    public void startNewSession( Context ctx_ ){
    	String ga_account = ctx_.getString(R.string.ga_account);
    	String fa_account = ctx_.getString(R.string.fa_account);
    	
		// Both calls are independent, and each one refreshes its own enable flag from the app
		// settings.
		gaStartNewSession(ga_account, ctx_);
		faStartNewSession(fa_account, ctx_);
	}
	
	
	
	private void faStartNewSession( String account_, Context ctx_){
	    // Read on every session start, so a changed setting takes effect from the next session.
	    enableFlurryAnalytics = PelmeNoCache.sharedCache().getAppSettings().isEnableFlurryAnalytics();
    
	    if(enableFlurryAnalytics){
	    	android.util.Log.d(TAG,"faStartNewSession:" + account_);
	        // Location reporting is turned off before the session starts, so that the setting
	        // covers this session.
	        FlurryAgent.setReportLocation(false); //disable GPS location reporting
			FlurryAgent.onStartSession(ctx_, account_);
	    }
	    
	}
	
	private void gaStartNewSession( String account_, Context ctx_){
	    // Apart from updating the flag, this path only writes a debug log line.
	    enableGoogleAnalytics = PelmeNoCache.sharedCache().getAppSettings().isEnableGoogleAnalytics();

		if( enableGoogleAnalytics ){
			android.util.Log.d(TAG,"gaStartNewSession:" + account_);
	    }
	}
	
	// Logs a custom event (category, action, label and an optional numeric value) when Google Analytics is enabled.
	private void gaTrackEvent( String category_, String action_, String label_, int value_) {
		if( enableGoogleAnalytics ){
	    	android.util.Log.d(TAG,"gaTrackEvent:" + category_ + "," + action_ + "," + label_ + "," + value_);
		}
	}
	
	
	// Logs a page view, given as a structured path such as "/LiveBar/<id>/Expanded", when Google Analytics is enabled.
	private void gaTrackPageView( String pageView_ ) {
		if( enableGoogleAnalytics ){
	    	android.util.Log.d(TAG,"gaTrackPageView:" + pageView_);
		}
	}

	
	/**
	 * Takes one of the SLOT_ constants, a name and value pair and one of the scope constants, and
	 * logs them only when Google Analytics is enabled.
	 */
	private void gaSetCustomVar( int slot_, String name_, String val_, int scope_ ) {
		if( enableGoogleAnalytics ){
	    	android.util.Log.d(TAG, "gaSetCustomVar:" + slot_ + "," + name_ + "," + val_ + "," + scope_);
		}
	}
	
	
	private void gaDispatch() {
		if( enableGoogleAnalytics ){
	    	android.util.Log.d(TAG, "gaDispatch:");
		}
	}
	
	
	/**
	 * Dispatches through gaDispatch, which only logs when Google Analytics is enabled.
	 */
	public void detach(){
		gaDispatch();
	}
	
	//-----------------------------------------------------------------------
    /**
     * Utility function to get age
     * @return age
     */
	public static int getAge( Date dateOfBirth_ ){
		int age = 0;
		Calendar born = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		// A null date or a birth date in the future both give an age of 0.
		if(dateOfBirth_!= null) {
			now.setTime(new Date());
			born.setTime(dateOfBirth_);
			if(born.after(now)) {
				age = 0;
			}else{
				// The year difference is reduced by one when this year's birthday has not come
				// yet. For example, born 15 June 1990 and today 10 March 2024 gives 2024 - 1990 =
				// 34, and because March is before June the age is 33.
				age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
	
				if(now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
						|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
							&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)))  {
					age -= 1;
				}
			}
		}
		return age;
	}
	
	
	//-----------------------------------------------------------------------
	public void setUser( final User user ){
		if( user != null ){
			// The age is sent to Google Analytics as a string custom variable at visitor scope.
			int age = getAge(user.getBirthDate());
			gaSetCustomVar(SLOT_AGE, VARIABLE_NAME_AGE, "" + age, VISITOR_SCOPE);
			
			if( enableFlurryAnalytics ){
		        FlurryAgent.setAge(age);
		        
		        try {
					// The user ID is a SHA-512 hash of the user name with SALT. If hashing throws,
					// the error is logged and no user ID is set, but the age and gender are still
					// sent.
					FlurryAgent.setUserId(Crypto.SHA512(user.getUserName(), SALT));
				} catch (NoSuchAlgorithmException e) {
					android.util.Log.e(TAG, "NoSuchAlgorithmException", e);
				} catch (UnsupportedEncodingException e) {
					android.util.Log.e(TAG, "UnsupportedEncodingException", e);
				}
			}
			
			// male = 0, female = 1, etc...
			if( user.getGenderCode() == 0 ){
			    // Gender code 0 maps to M for Google Analytics and byte 1 for Flurry, and code 1
			    // maps to F and byte 0. Any other code sets no gender.
			    gaSetCustomVar(SLOT_GENDER, VARIABLE_NAME_GENDER, VARIABLE_VALUE_GENDER_MALE, VISITOR_SCOPE);
			    
			    if( enableFlurryAnalytics )
			    	FlurryAgent.setGender((byte) 1);
			
			}else if( user.getGenderCode() == 1 ){
			    gaSetCustomVar(SLOT_GENDER, VARIABLE_NAME_GENDER, VARIABLE_VALUE_GENDER_FEMALE, VISITOR_SCOPE);
			    
			    if( enableFlurryAnalytics )
			    	FlurryAgent.setGender((byte) 0);
			}
		}
	}

	
	public void setLoggedIn( final boolean isLoggedIn_ ){
		if( isLoggedIn_ ){
			// Both branches report the same action with value 0; only the label tells logged-in
			// users apart from guests.
			gaTrackEvent( CATEGORY_USER, ACTION_USER_LOGGED_IN, LABEL_LOGGED_IN_USER, 0);
		}else{
			gaTrackEvent( CATEGORY_USER, ACTION_USER_LOGGED_IN, LABEL_GUEST_USER, 0);
		}
	}
	
	
	/**
	 * Tracks a live bar page view; when expanded, the shown tab (if any) is appended to the path.
	 * 
	 * @param livebarid
	 * @param expanded
	 * @param tabid
	 */
	public void setLiveBarPage( final String livebarid, final boolean expanded, final String tabid ){
		
		// For id 42, expanded, with tab news, the path is /LiveBar/42/Expanded/news. A null tab
		// gives /LiveBar/42/Expanded, and when the bar is not expanded the path is /LiveBar/42 and
		// tabid is ignored.
		String pageView = Tracker.PAGE_LIVEBAR + "/" + livebarid;
		
		if ( expanded ){
			pageView += Tracker.PAGE_EXPANDED;
			
	        if( tabid != null ){
				pageView += "/" + tabid;
	        }
		}
		
		gaTrackPageView(pageView);
	}

	
	public void setFavorite( final String livebarid ){
		// The live bar id is sent as the event label.
		gaTrackEvent( CATEGORY_LIVE_BARS, ACTION_LIVEBAR_ADDED_FAVORITE, livebarid, 0);
	}
	
	
	public void removeFavorite( final String livebarid ){
		gaTrackEvent( CATEGORY_LIVE_BARS, ACTION_LIVEBAR_REMOVED_FAVORITE, livebarid, 0);
	}
	
	
	//-----------------------------------------------------------------------
	// GPS
	static long gpsTurnedOn = 0;
	
	public void setGPSOn(){
		// Zero means GPS is not being timed. Repeated on-calls keep the first start time and send
		// no extra event.
		if( gpsTurnedOn == 0 ){
			gpsTurnedOn = (new Date()).getTime();
			gaTrackEvent( CATEGORY_GPS, ACTION_GPS_ACTIVE, LABEL_GPS_ACTIVE_TIME, 0);
		}
	}
	
	public void setGPSOff(){
		if( gpsTurnedOn > 0 ){
			// Elapsed milliseconds since setGPSOn, divided by 1000 in integer math; for example,
			// 95,500 ms becomes 95 seconds.
			int	deltaTimeSec = (int)((new Date()).getTime() - gpsTurnedOn) / 1000;
			gaTrackEvent( CATEGORY_GPS, ACTION_GPS_ACTIVE, LABEL_GPS_ACTIVE_TIME, deltaTimeSec );
		}
		// Reset even when no start time was set, so the next setGPSOn always starts a fresh
		// interval.
		gpsTurnedOn = 0;
	}
}
