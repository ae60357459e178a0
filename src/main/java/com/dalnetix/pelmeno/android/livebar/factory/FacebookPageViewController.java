/*
 * Builds a new FacebookLiveBar on each call from the inherited activity, the given setting and
 * tile, and the ft_sociallivebar layout; no state is kept between calls and nothing is checked
 * first.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.social.FacebookLiveBar;

public class FacebookPageViewController extends LiveBarFactoryInterface {
    @Override
    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
        return new FacebookLiveBar(activity, liveBarConfiguration, R.layout.ft_sociallivebar, tile);
    }
}
