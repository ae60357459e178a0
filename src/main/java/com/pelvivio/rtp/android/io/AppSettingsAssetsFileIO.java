/*
 * Reads one bundled asset file, whose name is fixed when the object is built, into a single string
 * and hands it to ApplicationSettingsUtil.parse to build the settings. Each call to load opens and
 * reads the asset again.
 */
package com.pelvivio.rtp.android.io;

import android.content.res.AssetManager;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppSettingsAssetsFileIO {

    private static final String LOGTAG = "AppSettingsAssetsFileIO";

    private String filePath;

    public AppSettingsAssetsFileIO(String assetsFileName) {
        this.filePath = assetsFileName;
    }

    public ApplicationSettings load() {
        ApplicationSettings appSettings = null;

        try {
            AssetManager assetManager = MainApp.getContext().getResources().getAssets();

            InputStream content = assetManager.open(this.filePath);
            BufferedReader buffer = new BufferedReader(
                    new InputStreamReader(content));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = buffer.readLine()) != null) {
                // readLine drops line terminators and lines are joined with no separator, so the
                // parser gets the whole file as one line; for example "<a>" then "<b>" becomes
                // "<a><b>".
                sb.append(line);
            }
            buffer.close();

            appSettings = ApplicationSettingsUtil.parse(sb.toString());

        } catch (IOException e) {
            Log.e(LOGTAG, "IOException", e);
        }

        // Null when the asset cannot be opened or read, and also when parse itself returns null.
        return appSettings;
    }
}
