package com.pelvivio.rtp.livepasslibrary.tasks.appsettings;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpStatus;

/**
 * Loads the AppSettings from an asset file.
 */
public class AppSettingsAssetFileAPI extends AsyncTask<String, Void, AppSettingsResponse> {

    public static final String TAG = "AppSettingsAssetFileAPI";

    // Task Communication Delegate
    private AppSettingsAPIDelegate delegate;

    /**
     * Initialize the Task with a Callback Interface.
     *
     * @param delegate AppSettingsAPIDelegate
     */
    public AppSettingsAssetFileAPI(final AppSettingsAPIDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The background method that is called to perform the task.
     *
     * @param fileNames the asset file name
     * @return the response with the loaded settings or the failure
     */
    @Override
    protected AppSettingsResponse doInBackground(final String... fileNames) {

        AppSettingsResponse responseObject = null;

        // Only a single file name is used; with null or several arguments nothing loads and null
        // is returned.
        if (fileNames != null && fileNames.length <= 1) {
            String filename = fileNames[0];

            Log.d(TAG, "Initial: " + filename);

            // Initial Response Object
            responseObject = new AppSettingsResponse();
            InputStream is = null;

            try {

                AssetManager assetManager = MainApp.getContext().getResources().getAssets();
                is = assetManager.open(filename);

                // Decodes with the platform default charset, which is UTF-8 on Android.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                // StringBuilder is better than String concat
                StringBuilder settingsXml = new StringBuilder();

                // load all lines
                String line;
                // readLine drops line terminators, so lines are joined without newlines.
                while ((line = reader.readLine()) != null) {
                    settingsXml.append(line);
                }

                // Closing the reader also closes is; the finally block still closes is when
                // reading throws first.
                reader.close();

                // update response object with data
                responseObject.setResponseData(settingsXml.toString());
                responseObject.setException(null);
                // A file load reports 200 so callers can treat it like a successful HTTP fetch.
                responseObject.setStatusCode(HttpStatus.SC_OK);

            } catch (IOException ex) {

                // On failure the status code is left unset and parse is skipped below.
                responseObject.setException(ex);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }

            // Parse only after a clean read, so a partly read string is never parsed.
            if (responseObject.getException() == null) {
                responseObject.parse();
            }

            Log.d(TAG, "Task of load appSettings from " + filename + " finished, " + responseObject.getAppSettings());
        }
        return responseObject;
    }

    /**
     * The callback from the background task.
     *
     * @param result results from the background task
     */
    @Override
    protected void onPostExecute(final AppSettingsResponse result) {
        Log.d(TAG, "Task of background callback to: " + result);

        if (delegate != null) {
            // Tags the result with this loader's TAG before handing it over.
            result.setResponseID(TAG);
            delegate.done(result);
        }
    }

    /**
     * Only drops the callback; the file read keeps running and its result is discarded.
     */
    public void abort() {
        delegate = null;
    }
}
