/*
 * Builds a new RalnevanLiveBar on each call from the inherited activity, the given setting and
 * tile, and the rich_notif_inbox layout; nothing is cached or checked.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.RalnevanLiveBar;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public class RalnevanLiveBarViewController extends LiveBarFactoryInterface {
    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
        return new RalnevanLiveBar(activity, liveBarConfiguration, R.layout.rich_notif_inbox, tile);
    }
}
