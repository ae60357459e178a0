/*
 * Builds the ad live bar for a home tile from the inherited activity, the given setting, the
 * adbar_ad layout and the tile.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.AdLiveBar;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public class AdBarViewController extends LiveBarFactoryInterface {
    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
        // Both log lines read from the setting before the bar is made, so a null setting fails
        // here rather than inside AdLiveBar.
        Log.d("AdBarViewController", "AdBarViewController adBarUrl: "+liveBarConfiguration.getAdBarURL());
        Log.d("AdBarViewController", "AdBarViewController hideNavigationControl: "+liveBarConfiguration.isHideNavigationControls());
        return new AdLiveBar(activity, liveBarConfiguration, R.layout.adbar_ad, tile);
    }
    
}
