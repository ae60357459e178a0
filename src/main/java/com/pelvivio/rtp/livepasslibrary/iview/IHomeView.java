/*
 * Contract for a home screen: it exposes its activity and tile container, accepts background and
 * navigation bitmaps, and shows either the configured tiles or a no-tiles state.
 */
package com.pelvivio.rtp.livepasslibrary.iview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;

public interface IHomeView {

    Activity getActivity();

    LinearLayout getTileViewsContainer();

    void updateBackgroundImage(Bitmap backgroundImage, Bitmap navigationBackground);

    void noHomeTileConfigured();

    void updateHomeTiles(HomeTile[] tiles);
}
