/* Stand-in for the Facebook Android SDK 3.x (com.facebook.Session), a sign-in service, not rebuilt.
 * No Facebook server is contacted: a login opens the session locally with a locally made token and
 * the asked permissions, and the status callbacks get OPENED (posted to the main thread, as the SDK
 * does). The active session is kept in memory only; a closed session may be opened again. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final String TAG = "Session";

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** Asks an open session for more permissions (granted at once by the local session). */
    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens the active session (made if there is none) locally with the given permissions. Without
     * allowLoginUI a session that is not open yet stays as it is, and null is returned for it.
     */
    public static Session openActiveSession(Context context, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        Session session;
        synchronized (Session.class) {
            if (activeSession == null) {
                activeSession = new Session(context);
            }
            session = activeSession;
        }
        if (callback != null) {
            session.addCallback(callback);
        }
        if (session.isOpened()) {
            return session;
        }
        if (!allowLoginUI) {
            return null;
        }
        session.openLocally(permissions);
        return session;
    }

    private void openLocally(List<String> newPermissions) {
        synchronized (this) {
            accessToken = "local-" + UUID.randomUUID();
            permissions.clear();
            if (newPermissions != null) {
                permissions.addAll(newPermissions);
            }
            state = SessionState.OPENED;
        }
        Log.d(TAG, "opened locally with " + permissions);
        postStateChange(SessionState.OPENED, null);
    }

    /** Adds the permissions to an open session and reports OPENED_TOKEN_UPDATED. */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        synchronized (this) {
            if (!state.isOpened()) {
                throw new UnsupportedOperationException(
                        "Session: an attempt was made to request new permissions for a session that is not currently open.");
            }
            for (String permission : request.permissions) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            state = SessionState.OPENED_TOKEN_UPDATED;
        }
        postStateChange(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    public void closeAndClearTokenInformation() {
        synchronized (this) {
            accessToken = null;
            permissions.clear();
            state = SessionState.CLOSED;
        }
        postStateChange(SessionState.CLOSED, null);
    }

    public synchronized SessionState getState() {
        return state;
    }

    public synchronized boolean isOpened() {
        return state.isOpened();
    }

    public synchronized boolean isClosed() {
        return state.isClosed();
    }

    /** Null unless the session is open. */
    public synchronized String getAccessToken() {
        return state.isOpened() ? accessToken : null;
    }

    public synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    private void postStateChange(final SessionState newState, final Exception exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<StatusCallback> copy;
                synchronized (callbacks) {
                    copy = new ArrayList<StatusCallback>(callbacks);
                }
                for (StatusCallback callback : copy) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "{Session state:" + state + ", permissions:" + permissions + "}";
    }
}
