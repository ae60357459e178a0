/*
 * Builds a new PhotoGalleryLiveBar on each call from the inherited activity, the given setting and
 * tile, and the photos_photogallery_layout layout, with no checks or cached state.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.photogallery.PhotoGalleryLiveBar;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public class PhotoLightTableBarViewController extends LiveBarFactoryInterface {
    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
        return new PhotoGalleryLiveBar(activity, liveBarConfiguration, R.layout.photos_photogallery_layout, tile);
    }
}
