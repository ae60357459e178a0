/* Stand-in for the deprecated Facebook Android SDK class com.facebook.android.AsyncFacebookRunner
 * (kept in SDK 3.x), a sign-in service, not rebuilt: runs Facebook.logout on a worker thread and
 * reports to the RequestListener from that thread, as the SDK did. */
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
    private final Facebook fb;

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    public AsyncFacebookRunner(Facebook fb) {
        this.fb = fb;
    }

    public void logout(Context context, RequestListener listener) {
        logout(context, listener, null);
    }

    public void logout(final Context context, final RequestListener listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String response = fb.logout(context);
                    listener.onComplete(response, state);
                } catch (FileNotFoundException e) {
                    listener.onFileNotFoundException(e, state);
                } catch (MalformedURLException e) {
                    listener.onMalformedURLException(e, state);
                } catch (IOException e) {
                    listener.onIOException(e, state);
                } catch (FacebookError e) {
                    listener.onFacebookError(e, state);
                }
            }
        }.start();
    }
}
