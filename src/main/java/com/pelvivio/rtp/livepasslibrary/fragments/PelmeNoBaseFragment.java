/*
 * Base fragment that reads the run-tracker flag from its arguments and gets its pull-to-refresh
 * attacher from the host activity. It registers itself as the refresh listener and ends refreshes
 * through a Handler. On pause it ends any refresh and clears the host's progress indicator.
 */
package com.pelvivio.rtp.livepasslibrary.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.SignInFragmentActivity;

public abstract class PelmeNoBaseFragment extends Fragment 
    implements PelmeNoFragmentControllable {
  
  protected PullToRefreshAttacher mPullToRefreshAttacher;

  /**
   * Stays false unless the arguments carry ARGMENT_IS_RUNTRACKER_REACHABLE.
   */
  protected boolean mIsRunTrackerReachable = false;
  
  @Override
  public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);
    if (getArguments() != null) {
      // The current value is passed as the default, so a bundle without the key leaves the flag
      // false.
      mIsRunTrackerReachable = getArguments().getBoolean(
          PelmeNoFragmentControllable.ARGMENT_IS_RUNTRACKER_REACHABLE,
          mIsRunTrackerReachable);
    }
  }

  @Override
  public void buildPushToRefreshView(View view) {
    // The host activity must implement PelmeNoFragmentActivityControllable, or this cast throws
    // ClassCastException.
    mPullToRefreshAttacher = ((PelmeNoFragmentActivityControllable) getActivity())
        .getPullToRefreshAttacher();
    if (mPullToRefreshAttacher != null) {
      // Registers this fragment as the OnRefreshListener for the given view.
      mPullToRefreshAttacher.setRefreshableView(view, this);
    }
  }

  @Override
  public PullToRefreshAttacher getPushToRefreshAttacher() {
    // Lazily fetches the attacher when buildPushToRefreshView was never called.
    if (mPullToRefreshAttacher == null) {
      mPullToRefreshAttacher = ((PelmeNoFragmentActivityControllable) getActivity())
          .getPullToRefreshAttacher();
    }
    return mPullToRefreshAttacher;
  }

  /**
   * Does nothing by default; subclasses override it to start loading.
   */
  @Override
  public void onRefreshStarted(View view) {

  }

  /**
   * A Handler built with no arguments is bound to the looper of the thread that creates the
   * fragment. This makes setRefreshComplete run on that thread, even when onRefeshStoped is called
   * from another thread.
   */
  protected Handler OnRefreshStopHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (mPullToRefreshAttacher != null) {
        mPullToRefreshAttacher.setRefreshComplete();
      }
    }
  };

  public void onRefeshStoped() {
    // The message content is ignored by the handler; only its arrival matters.
    OnRefreshStopHandler.sendEmptyMessage(0);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing ends any running refresh and clears the host's progress indicator.
    onRefeshStoped();
    stopProgress();
  }

  @Override
  public boolean isRunTrackerReachable() {
    return mIsRunTrackerReachable;
  }
  
  @Override
  public void startProgress() {
    Log.d("PelmeNoBaseFragment", "SnowReportLiveBar startProgress");
    // Only these two host activity types show progress; any other host is left unchanged.
    if (getActivity() instanceof HomeBaseFragmentActivity) {
      ((HomeBaseFragmentActivity) getActivity()).setProgressIndeterminate(true);
    } else if (getActivity() instanceof SignInFragmentActivity) {
      ((SignInFragmentActivity) getActivity()).setProgressIndeterminate(true);
    }
  }

  @Override
  public void stopProgress() {
    Log.d("PelmeNoBaseFragment", "SnowReportLiveBar stopProgress");
    if (getActivity() instanceof HomeBaseFragmentActivity) {
      ((HomeBaseFragmentActivity) getActivity()).setProgressIndeterminate(false);
    } else if (getActivity() instanceof SignInFragmentActivity) {
      ((SignInFragmentActivity) getActivity()).setProgressIndeterminate(false);
    }
  }
}
