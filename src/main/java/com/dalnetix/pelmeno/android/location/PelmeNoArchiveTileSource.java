/*
 * Hands drawable decoding and relative file naming to OnlineTileSourceBase, adding only debug
 * logging. Unlike PelmeNoTileSource, its tile paths keep osmdroid's zoom level and row number
 * unchanged.
 */
package com.dalnetix.pelmeno.android.location;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/**
 * Tile source for archived tiles. PelmeNoTileFactory gives it an empty base URL, so paths are
 * just zoom/x/y plus the ending.
 */
public class PelmeNoArchiveTileSource extends OnlineTileSourceBase {
    private static final String TAG = "PelmeNoArchiveTileSource";

    @Override
    public Drawable getDrawable(InputStream inputStream) throws BitmapTileSourceBase.LowMemoryException {
        // Logs only the stream's class, not its contents, before decoding.
        Log.d(TAG, "getDrawable:" + inputStream.getClass());
        return super.getDrawable(inputStream);
    }

    @Override
    public Drawable getDrawable(String filePath) {
        Log.d(TAG, "getDrawable:" + filePath);
        return super.getDrawable(filePath);
    }

    /**
     * The constructor is package-private, so instances come from this package, as in the factory.
     * The varargs base URLs go to the superclass unchanged.
     */
    PelmeNoArchiveTileSource(String aName, ResourceProxy.string aResourceId,int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels, String aImageFilenameEnding, String... aBaseUrl) {
        super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
        Log.d(TAG, "PelmeNoArchiveTileSource()");
    }

    @Override
    public String getTileRelativeFilenameString(final MapTile tile) {
        final String rval = super.getTileRelativeFilenameString(tile);
        Log.d(TAG, "GMap getTileRelativeFilenameString: "+ rval);
        return rval;
    }

    @Override
    public String getTileURLString(final MapTile aTile) {
        // With the factory's empty base URL and .png ending, zoom 16, x 5, y 7 gives 16/5/7.png.
        final String rval = getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + mImageFilenameEnding;
        Log.d(TAG, "GMap getTileURLString: "+ rval);
        return rval;
    }

}
