package com.pelvivio.rtp.livepasslibrary.fragments;

import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * The listener type comes from the senab library, while the attacher type is the com.pelvivio one.
 * That is why getPushToRefreshAttacher spells out the full name.
 */
public interface PelmeNoFragmentControllable extends
    PullToRefreshAttacher.OnRefreshListener {
  
  /**
   * Key of a boolean argument. When it is missing, fragments treat it as false.
   */
  public final static String ARGMENT_IS_RUNTRACKER_REACHABLE = "ARGMENT_IS_RUNTRACKER_REACHABLE"; 
  
  public void buildPushToRefreshView(View view);

  public com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher getPushToRefreshAttacher();
  
  public boolean isRunTrackerReachable();
  
  public void startProgress();
  
  public void stopProgress();
}
