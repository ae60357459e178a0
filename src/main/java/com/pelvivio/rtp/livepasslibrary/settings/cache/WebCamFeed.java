/*
 * Cache entry holding the webcam Album list by reference. The constructor sets the inherited
 * version to versionNumber, and getAlbumList() returns the same list that was passed in.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.android.snowreport.Album;

import java.util.List;

/**
 * Web Cam Feed.
 */
public class WebCamFeed extends CacheEntry {

    public static final String TAG = WebCamFeed.class.getSimpleName();
    public static final int versionNumber = 1;
    private static final long serialVersionUID = 3089516646569634233L;

    private List<Album> albumList;

    public WebCamFeed(List<Album> albumList) {

        version = versionNumber;
        // The list is not copied, so later edits by the caller appear in this entry.
        this.albumList = albumList;

    }


//
// Getters & Setters
//

    /**
     * Gets webcam Album list.
     * @return The List<Album>.
     */
    public List<Album> getAlbumList() {
        return albumList;
    }
}
