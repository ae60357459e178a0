/* Stand-in for the Facebook Android SDK 3.x (com.facebook.UiLifecycleHelper), a sign-in service, not
 * rebuilt. It makes the active Session if there is none and keeps the screen's StatusCallback on it
 * while the screen is resumed. The local login needs no activity result, so the rest only lets the
 * callers' lifecycle calls through. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        synchronized (Session.class) {
            if (Session.getActiveSession() == null) {
                Session.setActiveSession(new Session(activity));
            }
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.addCallback(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.removeCallback(callback);
        }
    }

    public void onDestroy() {
    }
}
