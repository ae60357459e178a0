/*
 * Sends analytics to FlurryAgent. logActivityStart opens a session and logs a timed "Application
 * Start" event with OS, app and platform versions; logActivityEnd closes that session, so the two
 * calls are paired per activity. Every view event, including modal ones, funnels through one
 * private method. It builds the event name and parameters, then emits the view event itself plus a
 * "LiveBar_Viewed" event. Button, custom and user-attribute calls pass almost directly to
 * FlurryAgent.
 */
package com.pelvivio.rtp.android.analytics.flurry;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.pelvivio.rtp.android.analytics.IAnalyticsProvider;
import com.pelvivio.rtp.android.analytics.IAnalyticsView;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.flurry.android.FlurryAgent;
import com.dalnetix.pelmeno.user.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the flurry analytics.
 */
public class FlurryAnalyticsProvider implements IAnalyticsProvider {

    private static final String LOGTAG = "FlurryAnalyticsProvider";

    /**
     * Key passed to every session start; it is set only by the constructor.
     */
    private String flurryAPIKey;

    public FlurryAnalyticsProvider(String flurryAPIKey) {
        this.flurryAPIKey = flurryAPIKey;
    }

    @Override
    public void logActivityStart(Activity activity) {
        // Location reporting is switched off before the session starts.
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(activity, flurryAPIKey);
        String releaseVersion = Build.VERSION.RELEASE;
        String appName = activity.getResources().getString(R.string.app_name);
        String appVersion = activity.getResources().getString(R.string.app_version);
        String platformVersion = activity.getResources().getString(R.string.pelmeno_version);
        Map<String,String> appParameters = new HashMap<String,String>();
        // For example, a device on release 13 reports "Android-13".
        appParameters.put("OS","Android-"+releaseVersion);
        appParameters.put("appName",appName);
        appParameters.put("appVersion",appVersion);
        appParameters.put("platformVersion",platformVersion);
        // The third argument true makes this a timed event.
        FlurryAgent.logEvent("Application Start", appParameters, true);
        Log.d(LOGTAG,"FlurryAnalyticsProvider logEvent \"Application Start\", "+appParameters);
    }

    @Override
    public void logActivityEnd(Activity activity) {
        FlurryAgent.onEndSession(activity);
    }

    @Override
    public void logViewEvent(IAnalyticsView view) {
        logViewEvent(view,null);
    }

    @Override
    public void logViewEvent(IAnalyticsView view, Map<String,String> parameters) {
        logViewEvent(view, parameters, null);
    }

    @Override
    public void logViewEvent(IAnalyticsView view, Map<String,String> parameters, String prefixString) {
        logViewEvent(view, true, parameters, prefixString);
    }

    /**
     * The event name is built from the prefix, view title and tab title. For example, prefix
     * "Modal", title "Settings" and tab title "Account" give "Modal : Settings | Account". If the
     * title is null and a prefix is given, string concatenation yields "Modal : null". When the
     * name stays null, nothing is logged.
     */
    private void logViewEvent(IAnalyticsView view, boolean isFragment, Map<String,String> parameters, String prefixString) {
        if (view != null) {
            String viewTabTitle;
            String viewName;
            Map<String,String> params = new HashMap<String,String>();
            params.put("view controller", view.getAnalyticsViewControllerName());

            // The "user" parameter is "Yes" only for an authenticated current user; it is "No"
            // when there is no user or the user is not authenticated.
            User user = PelmeNoCache.sharedCache().getCurrentUser();
            if (user != null && user.isAuthenticatedUser())
                params.put("user", "Yes");
            else
                params.put("user", "No");
            // Caller parameters are added after the defaults, so they can replace "view
            // controller" and "user".
            if (parameters != null)
                params.putAll(parameters);

            viewName = view.getAnalyticsViewTitle();
            if (prefixString != null) {
                viewTabTitle = prefixString + " : " + viewName;
            }
            else {
                viewTabTitle = viewName;
            }
            String viewParameterTabTitle = null;
            if (view.isAnalyticsTabView()) {
                String tabTitle = view.getAnalyticsTabTitle();
                viewParameterTabTitle = tabTitle;
                // For tab views, this put runs after the caller parameters, so the view's own
                // controller name always wins.
                params.put("view controller", view.getAnalyticsViewControllerName());
            }
            // With no view title or prefix, the tab title alone becomes the name; otherwise the
            // tab title is appended after " | ".
            if (viewTabTitle == null)
                viewTabTitle = viewParameterTabTitle;
            else if (viewParameterTabTitle != null)
                viewTabTitle += " | " + viewParameterTabTitle;

            if (viewTabTitle != null) {
                FlurryAgent.logEvent(viewTabTitle, params);
                Log.d(LOGTAG, "FlurryAnalyticsProvider logEvent \"" + viewTabTitle + "\", " + params);

                // Now do LiveBar_Viewed event
                Map<String,String> paramsView = new HashMap<String,String>(params);
                // The order decides which "title" survives. For non-tab views the additional
                // parameters can overwrite it; for tab views the built name always wins.
                if (!view.isAnalyticsTabView()) {
                    paramsView.put("title", viewTabTitle);
                    paramsView.putAll(view.getAnalyticsAdditionalParameters());
                }
                else {
                    paramsView.putAll(view.getAnalyticsAdditionalParameters());
                    paramsView.put("title", viewTabTitle);
                }
                FlurryAgent.logEvent("LiveBar_Viewed", paramsView);
                Log.d(LOGTAG, "FlurryAnalyticsProvider logEvent \"LiveBar_Viewed\", " + paramsView);
            }
        }
    }

    @Override
    public void logButtonClick(String buttonName, Map<String,String> parameters) {
        // The event name is prefixed, so "Save" is logged as "Button Click: Save". parameters may
        // be null, as in logCustomEvent.
        FlurryAgent.logEvent("Button Click: " + buttonName, parameters);
    }

    @Override
    public void logCustomEvent(String eventName) {
        logCustomEvent(eventName, null);
    }

    @Override
    public void logCustomEvent(String eventName, Map<String,String> parameters) {
        Log.d(LOGTAG, "FlurryAnalyticsProvider logCustomEvent \"" + eventName + "\", " + parameters);
        FlurryAgent.logEvent(eventName, parameters);
    }

    @Override
    public void logUserID(String userID) {
        Log.d(LOGTAG, "FlurryAnalyticsProvider logUserID \"userID\", " + userID);
        FlurryAgent.setUserId(userID);
    }

    @Override
    public void logUserAge(int age) {
        Log.d(LOGTAG, "FlurryAnalyticsProvider logUserAge \"userAge\", " + age);
        FlurryAgent.setAge(age);
    }

    @Override
    public void logUserGender(String gender) {
        if (gender != null) {
            Log.d(LOGTAG, "FlurryAnalyticsProvider logUserGender \"userGender\", " + gender);
            // The comparison is case-sensitive, so only "m" maps to 1; any other non-null value,
            // including "M", maps to 0, and null sets nothing.
            if (gender.equals("m"))
                FlurryAgent.setGender((byte) 1);
            else
                FlurryAgent.setGender((byte) 0);
        }
    }

    @Override
    public void logModalViewEvent(IAnalyticsView view) {
        logModalViewEvent(view, null);
    }

    @Override
    public void logModalViewEvent(IAnalyticsView view, Map<String,String> parameters) {
        // A modal view is an ordinary view event whose name is prefixed with "Modal".
        logViewEvent(view, parameters, "Modal");
    }
}
