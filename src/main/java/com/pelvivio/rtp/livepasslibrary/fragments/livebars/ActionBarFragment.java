/*
 * Base fragment that configures the current HomeFragmentActivity's support action bar from a title
 * argument in onActivityCreated. It also starts or stops the run tracker there. onResume logs one
 * analytics view event per start cycle, either a normal or a modal one. The IAnalyticsView getters
 * report the title and class names.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.pelvivio.rtp.android.analytics.IAnalyticsView;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoBaseFragment;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class ActionBarFragment extends PelmeNoBaseFragment implements
    PullToRefreshAttacher.OnRefreshListener, IAnalyticsView {

  protected ProgressDialog progressDialog;

  protected String title;
  /**
   * Set after the event is logged in onResume and reset in onStop, so each start cycle logs at
   * most once.
   */
  protected boolean isFlurryLogged = false;
  /**
   * True sends logModalViewEvent instead of logViewEvent.
   */
  protected boolean isModalView = false;

  protected ActionBar actionBar;

  public final static String ARGUMENT_TITLE = "title";
  
  private final static String TAG = "ActionBarFragment";

  public ActionBar getActionBar() {
    return actionBar;
  }

  public void setActionBar(ActionBar actionBar) {
    this.actionBar = actionBar;
  }

  public HomeFragmentActivity getParentActivity() {
    // Returns the static current instance, which need not be the activity this fragment is
    // attached to.
    return HomeFragmentActivity.getCurrentInstance();
  }

  public ActionBarFragment() {

  }

  /**
   * The stored bar is replaced in onActivityCreated whenever a parent activity exists.
   */
  public ActionBarFragment(ActionBar actionBar) {
    this();
    this.actionBar = actionBar;
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "FlurryAnalyticsProvider ActionBarFragment onResume() " + title);

    if (MainApp.getUniqueInstance().getAnalyticsProvider() != null
        && isFlurryLogged == false) {
      if (!isModalView) {
        MainApp.getUniqueInstance().getAnalyticsProvider()
            .logViewEvent(this);
      } else {
        MainApp.getUniqueInstance().getAnalyticsProvider()
            .logModalViewEvent(this);
      }
      isFlurryLogged = true;
    }
  }

  @Override
  public void onStop() {
    isFlurryLogged = false;
    super.onStop();
  }

  @Override
  public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);

    View view = null;

    Log.d(TAG, "Compare bundle1 = " + savedState);
    Bundle bundle = this.getArguments();
    Log.d(TAG, "Compare bundle2 = " + bundle);
    if (this.getParentActivity() != null) {
      // The action bar is re-read from the parent activity on each creation.
      actionBar = this.getParentActivity().getSupportActionBar();
    }

    Log.d(TAG, "Compare ActionBar = " + actionBar);

    if (bundle != null) {
      title = bundle.getString(ARGUMENT_TITLE);
      // Without a "title" argument the title becomes "", so the action bar keeps its old title but
      // the custom title view below is set to empty text.
      if (title == null) {
        title = "";
      } else {
        actionBar.setTitle(title);
      }

    }

    actionBar.setDisplayHomeAsUpEnabled(true);
    // The custom view already placed on the action bar; its nav containers and title view are
    // adjusted below.
    view = actionBar.getCustomView();

    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setIcon(R.drawable.icon_pelmeno);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    // layoutActionBar
    view.findViewById(R.id.navLeftContainer).setVisibility(View.GONE);
    TextView titleTextView = (TextView) view
        .findViewById(R.id.navigation_title);
    if (titleTextView != null && title != null) {
      titleTextView.setText(title);
    }

    // The user container is hidden only if the custom view has one.
    View lpControl = view.findViewById(R.id.navUserContainer);
    if (lpControl != null) {
      lpControl.setVisibility(View.GONE);
    }

    if (this.getParentActivity() != null) {
      // The tracker is started only when the cache reports it running and this fragment's
      // arguments allowed it; in every other case it is stopped.
      if (PelmeNoCache.sharedCache().isRunTrackerRunning()
          && isRunTrackerReachable()) {
        getParentActivity().onStartRunTracker();
      } else {
        getParentActivity().onStopRunTracker();
      }
    }
  }

  /**
   * The message is ignored; this only turns on the host's progress indicator.
   */
  public void startLoadingView(String message) {
    startProgress();
  }

  public void stopLoadingView() {
    stopProgress();
  }

  public Map<String, String> getAnalyticsAdditionalParameters() {
    // Holds a single "title" entry, or nothing when no title has been set.
    Map<String, String> parameters = new HashMap<String, String>();
    if (getAnalyticsViewTitle() != null) {
      parameters.put("title", getAnalyticsViewTitle());
    }
    return parameters;
  }

  public String getAnalyticsViewTitle() {
    return title;
  }

  public String getAnalyticsViewControllerName() {
    // Fully qualified class name, while the bar id below uses the simple name.
    return getClass().getName();
  }

  public String getAnalyticsViewLiveBarId() {
    return getClass().getSimpleName();
  }

  /**
   * Plain fragments are never tab views, so the tab title is null.
   */
  public boolean isAnalyticsTabView() {
    return false;
  }

  public String getAnalyticsTabTitle() {
    return null;
  }
}
