/*
 * Splash screen contract: it exposes its activity and moves on to the menu.
 */
package com.pelvivio.rtp.livepasslibrary.iview;

import android.app.Activity;

public interface ISplashView {

    Activity getActivity();

    void processToMenuView();
}
