/*
 * Builds a new UserProfileLiveBar on each call from the inherited activity, the given setting and
 * tile, and the user_profile_view layout, with no login check.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.livebar.UserProfileLiveBar;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public class UserAccountGenericViewController extends LiveBarFactoryInterface {
    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
        return new UserProfileLiveBar(activity, liveBarConfiguration, R.layout.user_profile_view, tile);
    }
}
