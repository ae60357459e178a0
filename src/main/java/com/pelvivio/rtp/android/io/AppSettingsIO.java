/*
 * Keeps a settings file in app-private storage and reads it back. copyAppSettings makes sure the
 * new-format file exists before loading it: it copies the older file if only that one exists, or
 * else parses the bundled asset plist and saves the result. Loading deserializes one Java object;
 * an older GeneralSettings object is upgraded, and in both cases the asset plist supplies the
 * plist URL, so a load that finds an object also parses the asset again. downloadAppSettings is
 * separate from the file path: it fetches and parses a plist over HTTP through Volley and reports
 * the result to a DownloadListener.
 */
package com.pelvivio.rtp.android.io;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnetix.pelmeno.android.settings.GeneralSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.channels.FileChannel;

public class AppSettingsIO {
    private static final String LOGTAG = "AppSettingsIO";

    private static final String ASSETS_SETTINGS_FILE_NAME = "applicationSettings.plist";

    private static final String DYNAMIC_SETTINGS_FILE_NAME = "RTPDynamicV2Settings";

    private static final String DYNAMIC_OLD_SETTINGS_FILE_NAME = "RTPDynamicSettings";


    /**
     * When the new file already exists nothing is copied or saved. A failed copy is only logged,
     * and the load below still runs.
     */
    public ApplicationSettings copyAppSettings() {

        File oldFile = MainApp.getUniqueInstance().getFileStreamPath(DYNAMIC_OLD_SETTINGS_FILE_NAME);
        File newFile = MainApp.getUniqueInstance().getFileStreamPath(DYNAMIC_SETTINGS_FILE_NAME);

        //check if new setting file does not exist
        if (!newFile.exists()) {
            //check if old setting file exists
            if (oldFile.exists()) {
                //if old setting file exists, copy to new one
                try {
                    // The bytes are copied unchanged, so the new file may still hold a
                    // GeneralSettings object that loadAppSettings then upgrades.
                    copy(oldFile, newFile);
                } catch (IOException e) {
                    Log.e(LOGTAG, "IOException", e);
                }
            } else {
                //if old setting file does not exist, load the app setting from asset
                ApplicationSettings appSettings = loadAppSettingsFromAssets();
                //and save it to the file
                saveAppSettings(appSettings);
            }
        }

        return loadAppSettings();
    }

    private void copy(File src, File dst) throws IOException {
        FileInputStream fis = new FileInputStream(src);
        FileChannel srcChannel = fis.getChannel();

        FileOutputStream fos = new FileOutputStream(dst);
        FileChannel desChannel = fos.getChannel();


        // Copies from position 0 for the full size of the source; force(true) writes both content
        // and metadata to the device before the channels are closed.
        desChannel.transferFrom(srcChannel, 0, srcChannel.size());
        desChannel.force(true);

        srcChannel.close();
        desChannel.close();
    }


    public ApplicationSettings loadAppSettingsFromAssets() {
        AppSettingsAssetsFileIO appSettingsFileIO = new AppSettingsAssetsFileIO(ASSETS_SETTINGS_FILE_NAME);
        return appSettingsFileIO.load();
    }


    public ApplicationSettings loadAppSettings() {
        ApplicationSettings appSettings = null;


        FileInputStream fis = null;

        try {
            // This literal is the same name as DYNAMIC_SETTINGS_FILE_NAME.
            fis = MainApp.getUniqueInstance().openFileInput("RTPDynamicV2Settings");

            ObjectInputStream ois = new ObjectInputStream(fis);
            Object obj = ois.readObject();
            if (obj != null) {
                //object to get the url of the settings file
                ApplicationSettings assetsAppSettings = loadAppSettingsFromAssets();

                if (obj instanceof GeneralSettings) {//old V1 settings file
                    GeneralSettings generalSettings = (GeneralSettings) obj;
                    //upgrade to V2 settings object;
                    appSettings = generalSettings.upgrade(assetsAppSettings);

                    // The metric value read from the upgraded object is written back through
                    // setUserMetricMannual.
                    appSettings.setUserMetricMannual(appSettings.isUseMetric());

                } else {
                    // Any stored object that is not a GeneralSettings is treated as an
                    // ApplicationSettings.
                    appSettings = (ApplicationSettings) obj;

                    //when app settings are loaded from file, always use the plist url from asset settings files
                    appSettings.setPelmeNoPlistUrl(assetsAppSettings.getPelmeNoPlistUrl());
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(LOGTAG, "FileNotFoundException", e);
        } catch (IOException e) {
            Log.e(LOGTAG, "IOException", e);
        } catch (ClassNotFoundException e) {
            Log.e(LOGTAG, "ClassNotFoundException", e);
        } finally {
            // Runs after success and after each caught failure, so the file stream is closed on
            // every path that opened it.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(LOGTAG, "IOException", e);
                }
            }
        }

        // Null when the file is missing or unreadable, when its class cannot be found, or when the
        // stored object is null.
        return appSettings;
    }

    public void saveAppSettings(ApplicationSettings appSettings) {
        appSettings.saveToStorage(DYNAMIC_SETTINGS_FILE_NAME);
    }

    /**
     * The request is queued on the shared Volley queue and completes asynchronously. The listener
     * gets the parsed settings, which can be null when the plist has no home tiles, or null after
     * any network error.
     */
    public void downloadAppSettings(String url, final DownloadListener listener) {
        AppSettingsRequest request = new AppSettingsRequest(Request.Method.GET, url, new Response.Listener<ApplicationSettings>() {
            @Override
            public void onResponse(ApplicationSettings appSettings) {
                listener.onDownloadFinished(appSettings);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDownloadFinished(null);
            }
        });

        PelmeNoCache.sharedCache().getRequestQueue().add(request);
    }

    /**
     * A null argument means the download failed or the plist gave no settings.
     */
    public interface DownloadListener {
        void onDownloadFinished(ApplicationSettings appSettings);
    }
}
