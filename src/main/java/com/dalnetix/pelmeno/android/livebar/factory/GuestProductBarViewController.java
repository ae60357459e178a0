/*
 * Builds the guest product bar only for users who are not logged in, asking the PelmeNo singleton
 * afresh on every call.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelmeno.ecommerce.view.GuestProductLiveBar;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public class GuestProductBarViewController extends LiveBarFactoryInterface {
    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
        // Returns null when a user is logged in, so callers must be ready to get no bar for this
        // tile; otherwise the bar uses the ecomm_guest_product layout.
        return !PelmeNo.getInstance().isLoggedIn() ? new GuestProductLiveBar(activity, liveBarConfiguration, R.layout.ecomm_guest_product, tile) : null;
    }
}
