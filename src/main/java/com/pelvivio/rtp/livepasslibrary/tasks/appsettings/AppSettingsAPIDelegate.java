package com.pelvivio.rtp.livepasslibrary.tasks.appsettings;

/**
 * Used class that receive the callback from a task using this interface.
 */
public interface AppSettingsAPIDelegate {

    /**
     * Called on the main thread from onPostExecute with the finished response.
     */
    void done(AppSettingsResponse result);
}
