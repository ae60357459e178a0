/*
 * Contract for analytics back ends. It covers session start and end tied to an activity, screen
 * and modal view events described by an IAnalyticsView, button clicks and custom events carrying
 * string parameters, and user attributes such as ID, age and gender.
 */
package com.pelvivio.rtp.android.analytics;

import android.app.Activity;

import java.util.Map;

public interface IAnalyticsProvider {

	public void logActivityStart(Activity activity);

	public void logActivityEnd(Activity activity);

	public void logViewEvent(IAnalyticsView view);

	public void logViewEvent(IAnalyticsView view, Map<String,String> parameters);
	
	/**
	 * prefixString labels the event name; the Flurry implementation passes "Modal" for modal
	 * views.
	 */
	public void logViewEvent(IAnalyticsView view, Map<String,String> parameters, String prefixString);
	
	public void logModalViewEvent(IAnalyticsView view);
	
	public void logModalViewEvent(IAnalyticsView view, Map<String,String> parameters);
	
	public void logButtonClick(String buttonName, Map<String,String> parameters);
	
	public void logCustomEvent(String eventName);
	
	public void logCustomEvent(String eventName, Map<String,String> parameters);
	
	public void logUserID(String userID);
	
	public void logUserAge(int age);
	
	public void logUserGender(String gender);
		
}
