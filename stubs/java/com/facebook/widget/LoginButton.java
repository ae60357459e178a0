/* Stand-in for the Facebook Android SDK 3.x (com.facebook.widget.LoginButton), a sign-in service, not
 * rebuilt. A plain Button: a click while the active Session is open logs out
 * (closeAndClearTokenInformation, without the SDK's confirmation dialog); otherwise it opens the
 * active Session locally with the set permissions. When the session it follows opens, it fetches the
 * user with a "me" Request and hands it (null on error or log-out) to the UserInfoChangedCallback.
 * A click listener set from outside runs after the button's own handling, as in the SDK. */
package com.facebook.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private static final String LOG_IN_TEXT = "Log in with Facebook";
    private static final String LOG_OUT_TEXT = "Log out";

    private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
    private List<String> permissions = Collections.emptyList();
    private UserInfoChangedCallback userInfoChangedCallback;
    private OnClickListener listenerCallback;
    private Session trackedSession;
    private GraphUser user;
    private String userToken;

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state.isOpened()) {
                if (user == null || userToken == null || !userToken.equals(session.getAccessToken())) {
                    fetchUserInfo();
                }
            } else if (state.isClosed()) {
                setUser(null, null);
            }
            updateText();
        }
    };

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
                if (listenerCallback != null) {
                    listenerCallback.onClick(v);
                }
            }
        });
        updateText();
    }

    private void onLoginClick() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
        } else {
            session = Session.openActiveSession(getContext(), true, permissions, null);
            track(session);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        listenerCallback = listener;
    }

    public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void setPublishPermissions(List<String> permissions) {
        this.permissions = permissions != null ? new ArrayList<String>(permissions) : Collections.<String>emptyList();
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback userInfoChangedCallback) {
        this.userInfoChangedCallback = userInfoChangedCallback;
    }

    public UserInfoChangedCallback getUserInfoChangedCallback() {
        return userInfoChangedCallback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Session session = Session.getActiveSession();
        track(session);
        if (session != null && session.isOpened() && user == null) {
            fetchUserInfo();
        }
        updateText();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        track(null);
    }

    private void track(Session session) {
        if (trackedSession == session) {
            return;
        }
        if (trackedSession != null) {
            trackedSession.removeCallback(statusCallback);
        }
        trackedSession = session;
        if (session != null) {
            session.addCallback(statusCallback);
        }
    }

    /** Called just before a user fetch starts. */
    protected void onUserInfoFetching() {
    }

    /**
     * Fetches the user of the active Session when it is open; otherwise reports a null user
     * (posted, so it always arrives after the caller returns).
     */
    protected void fetchUserInfo() {
        onUserInfoFetching();
        final Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setUser(null, null);
                }
            });
            return;
        }
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser fetchedUser, Response response) {
                if (session == Session.getActiveSession() && session.isOpened()) {
                    setUser(fetchedUser, fetchedUser != null ? session.getAccessToken() : null);
                } else {
                    setUser(null, null);
                }
            }
        }).executeAsync();
    }

    private void setUser(GraphUser newUser, String token) {
        user = newUser;
        userToken = token;
        if (userInfoChangedCallback != null) {
            userInfoChangedCallback.onUserInfoFetched(newUser);
        }
    }

    private void updateText() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? LOG_OUT_TEXT : LOG_IN_TEXT);
    }
}
