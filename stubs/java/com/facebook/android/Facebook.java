/* Stand-in for the deprecated Facebook Android SDK class com.facebook.android.Facebook (kept in SDK
 * 3.x), a sign-in service, not rebuilt. authorize() logs in locally: it keeps a locally made token and
 * calls the DialogListener's onComplete on the main thread. request() goes through the stand-in
 * com.facebook.Request, so it reaches the base URL in the system property "facebook.graph.url". */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public class Facebook {
    public static final String TOKEN = "access_token";
    public static final String EXPIRES = "expires_in";

    private final String appId;
    private String accessToken;
    private String[] permissions = new String[0];

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
        }
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
        synchronized (this) {
            accessToken = "local-" + UUID.randomUUID();
            this.permissions = permissions != null ? permissions.clone() : new String[0];
        }
        final Bundle values = new Bundle();
        values.putString(TOKEN, accessToken);
        values.putString(EXPIRES, "0");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public synchronized boolean isSessionValid() {
        return accessToken != null;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public String getAppId() {
        return appId;
    }

    /** The raw answer of the Graph request, made on the calling thread. */
    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws FileNotFoundException, MalformedURLException, IOException {
        Bundle params = parameters != null ? new Bundle(parameters) : new Bundle();
        String token = getAccessToken();
        if (token != null && !params.containsKey(TOKEN)) {
            params.putString(TOKEN, token);
        }
        HttpMethod method = HttpMethod.valueOf(httpMethod.toUpperCase(Locale.US));
        Response response = new Request(null, graphPath, params, method, null).executeAndWait();
        FacebookRequestError error = response.getError();
        if (response.getRawResponse() == null && error != null) {
            Throwable cause = error.getException().getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw new IOException(error.getErrorMessage());
        }
        return response.getRawResponse();
    }

    /** Forgets the local token; answers "true" as the SDK's expireSession call does. */
    public String logout(Context context) throws MalformedURLException, IOException {
        synchronized (this) {
            accessToken = null;
            permissions = new String[0];
        }
        return "true";
    }

    @Override
    public String toString() {
        return "Facebook{appId=" + appId + ", permissions=" + Arrays.toString(permissions) + "}";
    }
}
