/*
 * Lets host activities hand fragments a shared pull-to-refresh attacher.
 */
package com.pelvivio.rtp.livepasslibrary.fragments;

import com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher;

public interface PelmeNoFragmentActivityControllable {
  public PullToRefreshAttacher getPullToRefreshAttacher();
}
