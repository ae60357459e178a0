/*
 * Lets list screens read the run-tracker flag from their arguments and share the host activity's
 * pull-to-refresh attacher. Refresh completion is posted through a Handler bound to the creating
 * thread's looper.
 */
package com.pelvivio.rtp.livepasslibrary.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher;

/**
 * List counterpart of PelmeNoBaseFragment, with the same flag, pull-to-refresh and pause
 * handling.
 */
public abstract class PelmeNoBaseListFragment extends ListFragment
    implements PelmeNoFragmentControllable {
  
  protected PullToRefreshAttacher mPullToRefreshAttacher;

  /**
   * False unless the fragment arguments set ARGMENT_IS_RUNTRACKER_REACHABLE.
   */
  protected boolean mIsRunTrackerReachable = false;

  public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);
    if (getArguments() != null) {
      // Using the current value as the default keeps it false when the key is absent.
      mIsRunTrackerReachable = getArguments().getBoolean(
          PelmeNoFragmentControllable.ARGMENT_IS_RUNTRACKER_REACHABLE,
          mIsRunTrackerReachable);
    }
  }

  public void buildPushToRefreshView(View view) {
    // The host activity must implement PelmeNoFragmentActivityControllable, or this cast throws
    // ClassCastException.
    mPullToRefreshAttacher = ((PelmeNoFragmentActivityControllable) getActivity())
        .getPullToRefreshAttacher();
    if (mPullToRefreshAttacher != null) {
      // This fragment becomes the refresh listener for the given view.
      mPullToRefreshAttacher.setRefreshableView(view, this);
    }
  }

  public PullToRefreshAttacher getPushToRefreshAttacher() {
    // Lazy fallback for when buildPushToRefreshView has not run.
    if (mPullToRefreshAttacher == null) {
      mPullToRefreshAttacher = ((PelmeNoFragmentActivityControllable) getActivity())
          .getPullToRefreshAttacher();
    }
    return mPullToRefreshAttacher;
  }

  /**
   * Empty default; subclasses start their reload here.
   */
  public void onRefreshStarted(View view) {

  }

  /**
   * setRefreshComplete runs on the looper of the thread that created this fragment, whatever
   * thread calls onRefeshStoped.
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
    OnRefreshStopHandler.sendEmptyMessage(0);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Any running refresh is ended when the fragment pauses.
    onRefeshStoped();
    stopProgress();
  }

  public boolean isRunTrackerReachable() {
    return mIsRunTrackerReachable;
  }
  
  @Override
  public void startProgress() {
    // Unlike PelmeNoBaseFragment, only HomeBaseFragmentActivity hosts get a progress indicator
    // here.
    if (getActivity() instanceof HomeBaseFragmentActivity) {
      ((HomeBaseFragmentActivity) getActivity()).setProgressIndeterminate(true);
    }
  }

  @Override
  public void stopProgress() {
    // Also called from onPause, so pausing clears the indicator only on HomeBaseFragmentActivity
    // hosts.
    if (getActivity() instanceof HomeBaseFragmentActivity) {
      ((HomeBaseFragmentActivity) getActivity()).setProgressIndeterminate(false);
    }
  }
}
