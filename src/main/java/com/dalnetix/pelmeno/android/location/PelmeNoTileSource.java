/*
 * An online tile source for the resort map server, built by PelmeNoTileFactory. It keeps
 * osmdroid's default decoding and relative file names, adding logging. Only the URL is changed:
 * the row number is flipped and the zoom level is lowered by one before the path is formed.
 */
package com.dalnetix.pelmeno.android.location;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class PelmeNoTileSource extends OnlineTileSourceBase {
    private static final String TAG = "PelmeNoTileSource";

    @Override
    public Drawable getDrawable(InputStream inputStream) throws BitmapTileSourceBase.LowMemoryException {
        return super.getDrawable(inputStream);
    }

    @Override
    public Drawable getDrawable(String filePath) {
        Log.d(TAG, "getDrawable:" + filePath);
        return super.getDrawable(filePath);
    }

    /**
     * The constructor is package-private, and the base URLs go to the superclass unchanged.
     * getTileURLString reads the base URL back through getBaseUrl.
     */
    PelmeNoTileSource(String aName, ResourceProxy.string aResourceId,int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels, String aImageFilenameEnding, String... aBaseUrl) {
        super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
        Log.d(TAG, "PelmeNoTileSource");
    }

    @Override
    public String getTileRelativeFilenameString(final MapTile tile) {
        final String rval = super.getTileRelativeFilenameString(tile);
        Log.d(TAG, "GMap getTileRelativeFilenameString: "+ rval);
        return rval;
    }

    @Override
    public String getTileURLString(final MapTile aTile) {
        Log.d(TAG, "MapTile: "+aTile);
        
        // Flip the y coordinate to the tile server's row order
        final int convertY = (int) (Math.pow(2, aTile.getZoomLevel()) - 1 - aTile.getY());
        // Rows are counted from the bottom here, so at zoom 16, y 0 becomes 65535. The path uses
        // zoom minus one and a fixed .png ending, so zoom 16, x 5, y 0 gives the base URL followed
        // by 15/5/65535.png.
        final String rval = getBaseUrl() + (aTile.getZoomLevel() -1 ) + "/" + aTile.getX() + "/" + convertY + ".png";

        Log.d(TAG, "getTileURLString: "+rval.toString());
        return rval;
    }
}
