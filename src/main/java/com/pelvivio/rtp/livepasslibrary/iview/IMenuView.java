/*
 * Contract for a menu screen: it exposes its activity and accepts a menu adapter to display.
 */
package com.pelvivio.rtp.livepasslibrary.iview;

import android.app.Activity;

import com.pelvivio.rtp.livepasslibrary.activity.adapter.MenuDataSourceAdapter;

public interface IMenuView {

    Activity getMenuActivity();

    void updatesMenu(MenuDataSourceAdapter menuAdapter);
}
