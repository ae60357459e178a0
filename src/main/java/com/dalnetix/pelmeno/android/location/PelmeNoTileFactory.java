/*
 * Builds the two osmdroid tile sources the map uses. One is an online source for a given server
 * URL and tile size. The other is an archive source that copies only the tile size of an existing
 * source. Both use PNG tiles and the same zoom range, which matches PelmeNoMapView's limits.
 */
package com.dalnetix.pelmeno.android.location;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class PelmeNoTileFactory {
    private static final String TAG = "PelmeNoTileFactory";

    /**
     * PelmeNoMapView limits zoom to this range, and both tile sources are built with it.
     */
    public final static int MIN_ZOOM_LEVEL  = 15;
    public final static int MAX_ZOOM_LEVEL  = 17;
    public final static int INITIAL_ZOOM    = 16;

    public static ITileSource getTileSource(String urlString,int numPixels) {
        // The name joins the package name with "-v" and the app's version code; for example,
        // version 12 ends in -v12. Each app version therefore gets a distinct source name.
        final String vName = MainApp.PACKAGE_NAME+"-v"+MainApp.getUniqueInstance().getAppVersionCode();
        Log.d(TAG, "GMap vName = "+vName);
        final ResourceProxy.string aResourceId     = ResourceProxy.string.base;
        final int aZoomMinLevel      = MIN_ZOOM_LEVEL;
        final int aZoomMaxLevel      = MAX_ZOOM_LEVEL;
        // The tile size comes from the caller, such as the height read from the server's tile map.
        final int aTileSizePixels    = numPixels;
        final String aImageFilenameEnding    = ".png";

        Log.d(TAG, "GMap aResourceId = "+ aResourceId +
                    ", urlString = "+urlString+
                    ", numPixels = "+numPixels);

        return new PelmeNoTileSource(
                    vName,
                    aResourceId,
                    aZoomMinLevel,
                    aZoomMaxLevel,
                    aTileSizePixels,
                    aImageFilenameEnding,
                    urlString
            );
    }
    
    /**
     * Only pTileSource's tile size is taken; its name, URL and zoom range are not reused. The name
     * here is the package name with no version suffix.
     */
    public static ITileSource getArchiveFileTileSource(ITileSource pTileSource){
        return new PelmeNoArchiveTileSource(
                MainApp.PACKAGE_NAME,
                ResourceProxy.string.base,
                MIN_ZOOM_LEVEL,
                MAX_ZOOM_LEVEL,
                pTileSource.getTileSizePixels(),
                ".png",
                ""
        );
    }
    
}
