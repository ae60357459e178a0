/*
 * Builds a live bar from the guest product bar setting in the shared app settings and puts it
 * inside the page content frame of an inflated layout. The pending fragment can be supplied before
 * or after the view exists. setPendingFragment stores it and forwards it to the bar once one has
 * been built, and onCreateView hands the stored value to each bar it builds.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.livebar.factory.GuestProductBarViewController;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

/**
 * Fragment that hosts the guest product live bar.
 */
public class GuestProductFragment extends ActionBarFragment {
  private final static String TAG = "GuestProductFragment";
  private LiveBar guestLiveBar;
  private PendingFragment pendingFragment;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView");
    ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();
    // The setting is looked up by the controller's simple class name as a string and is passed on
    // to buildLiveBar.
    LiveBarSetting setting = appSettings.getLiveBarSettings().findSettingByClassName("GuestProductBarViewController");
    GuestProductBarViewController controller = new GuestProductBarViewController();

    // Pass the dynamic parameters into the "controller"
    controller.init(getParentActivity(), null, appSettings.getFeedSettings(), getParentActivity().getFeedRegistry());

    guestLiveBar = controller.buildLiveBar(setting, null);

    // Carries over a fragment given through setPendingFragment before the view was created, or
    // null if none was set yet.
    guestLiveBar.setFragment(pendingFragment);
    View view = inflater.inflate(R.layout.fragment_pending_tile, container, false);
    FrameLayout productLayout = (FrameLayout) view.findViewById(R.id.page_content);
    productLayout.addView(guestLiveBar);
    return view;
  }

  public void setPendingFragment(PendingFragment fragment) {
    Log.d(TAG, "setPendingFragment");
    this.pendingFragment = fragment;
    // Before onCreateView there is no bar, so the fragment is only stored here and attached later
    // when the bar is built.
    if (guestLiveBar != null) {
      guestLiveBar.setFragment(fragment);
    }
  }
}
