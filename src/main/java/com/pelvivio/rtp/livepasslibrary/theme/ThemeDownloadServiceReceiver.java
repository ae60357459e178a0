/*
 * A broadcast receiver whose onReceive only logs that a broadcast arrived; it reads neither the
 * context nor the intent, and KEY_DOWNLOAD is a public string constant.
 */
package com.pelvivio.rtp.livepasslibrary.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ThemeDownloadServiceReceiver extends BroadcastReceiver {
    private static final String TAG = ThemeDownloadServiceReceiver.class.getSimpleName();
    
    public static final String KEY_DOWNLOAD = "ThemeDownloadServiceReceiver";
    

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "receive data, notify by IntentService");
    }
}
