/*
 * Hosts one live bar inside a fragment and passes it the fragment's lifecycle, activity-result,
 * context-menu and state-saving calls, and also reports analytics values about it. onCreate reads
 * the title, factory class name, bar settings, back flag and tile from the arguments, and
 * onCreateView then uses them. That method either reattaches a live bar kept from an earlier view
 * or builds a new one through a factory loaded by reflection. The bar's view either replaces the
 * inflated root or is added to its content frame. The analytics getters prefer the fragment's own
 * bar settings and fall back to the live bar's.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvivio.rtp.android.analytics.IAnalyticsView;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.service.feed.FeedRegistry;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

import java.util.HashMap;
import java.util.Map;

public class PendingFragment extends ActionBarFragment implements IAnalyticsView {

    private static final String TAG = "PendingFragment";
    /**
     * Stays null until onCreateView builds it, or when that build fails; it survives view
     * destruction, so every forwarding method checks it for null.
     */
    private LiveBar lb;
    /**
     * Anything stored through setBarSettings before onCreate is overwritten there by the
     * "barSettings" argument, which may be null.
     */
    private LiveBarSetting barSettings;
    /**
     * Only getLocationManager reads this field and no shown code assigns it, so the system service
     * is fetched on each call.
     */
    private LocationManager mLocationManager;
    private String title = null;
    private String viewClass = null;
    /**
     * When false, updateTitle hides the up arrow and shows the menu button layout.
     */
    private boolean backSupport = false;
    private HomeTile tile;

    public PendingFragment() {

    }

    /**
     * Sets the isModalView flag that is declared in the superclass.
     */
    public void setModalView(boolean flag) {
        isModalView = flag;
    }

    public void setBarSettings(LiveBarSetting settings) {

        barSettings = settings;
    }

    /**
     * updateTitle runs at once and reads the parent activity's action bar, so call this only while
     * the fragment is attached.
     */
    public void setActionBarTitle(String title) {
        this.title = title;
        updateTitle();

    }

    /**
     * getArguments must be non-null; missing keys give null, or false for backSupport.
     */
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Log.d(TAG, "PendingFragment onCreate");
        Bundle args = getArguments();
        title = args.getString("title");
        viewClass = args.getString("viewClass");
        barSettings = (LiveBarSetting) args.getSerializable("barSettings");
        backSupport = args.getBoolean("backSupport");
        tile = (HomeTile) args.getSerializable("tile");
    }

    /**
     * The live bar writes its state into the same bundle before the superclass saves the
     * fragment's state.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (lb != null) {
            lb.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (lb != null) {
            lb.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The first branch handles a live bar kept from an earlier view, for example when the fragment
     * returns from the back stack. The second branch builds a new one.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_pending_tile, viewGroup, false);
        FrameLayout fl =  (FrameLayout) rootView.findViewById(R.id.page_content);
        Log.d(TAG,"PendingFragment onCreateView createView()="+rootView+", viewClass = "+viewClass);
        Log.d(TAG,"PendingFragment, livebar="+lb);
        if (lb != null) {
            lb.setFragment(this);
            // The pull-to-refresh attacher comes from the current host, so it is injected again
            // each time a view is created.
            if (lb.isSupportPushToRefresh()) {
                lb.injectPullToRefreshAttacher(getPushToRefreshAttacher());
                lb.updateRefreshView(null);
            }
            if (lb.isComplexLayout()) {
                View lbview = lb.getMainView();
                // A View can have only one parent, so the old main view is detached first;
                // returning it while still attached would make the framework throw when it adds
                // the root.
                if (lbview.getParent() != null) {
                    ((ViewGroup) lbview.getParent()).removeView(lbview);
                }
                rootView = lbview;
            } else {
                if (fl != null) {
                    fl.addView(lb);
                }
            }
        } else {
            ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();
            LiveBarSetting setting = barSettings;
            // The fragment is registered with MainApp before the factory is built or the live bar
            // is created.
            MainApp.getUniqueInstance().setParentFragment(this);
            try {
                // The live bar factory is looked up by the class name passed in the arguments
                Class factoryClass = Class.forName("com.dalnetix.pelmeno.android.livebar.factory." + viewClass);
                LiveBarFactoryInterface factory = (LiveBarFactoryInterface) factoryClass.newInstance();
              FeedRegistry feedReg = getParentActivity().getFeedRegistry();
              factory.init(getParentActivity(), getLocationManager(),  appSettings.getFeedSettings(), feedReg);
              // If no tile came in the arguments, a new HomeTile wrapping barSettings is made and
              // kept for later builds.
              if (tile == null ) {
                  tile = new HomeTile();
                  tile.setBarSettings(barSettings);
              }
                lb = factory.buildLiveBar(setting, tile);
                lb.setFragment(this);

                if (lb.isSupportPushToRefresh()) {
                    lb.injectPullToRefreshAttacher(getPushToRefreshAttacher());
                    lb.updateRefreshView(null);
                }

                // In a complex layout the bar's own main view becomes the fragment root, and the
                // inflated layout with its frame is dropped.
                if (lb.isComplexLayout()) {
                    rootView = lb.getMainView();
                    Log.d(TAG,"PendingFragment, livebar 2="+ fl.getChildCount());
                } else {
                    if (fl != null) {
                        fl.addView(lb);
                        Log.d(TAG,"PendingFragment, livebar 3="+ fl.getChildCount());
                    }
                }
            } catch (ClassNotFoundException e) {

                Log.e(TAG, "ClassNotFoundException", e);
            } catch (SecurityException e) {

                Log.e(TAG, "SecurityException", e);
            } catch (Fragment.InstantiationException e) {

                Log.e(TAG, "InstantiationException", e);
            } catch (IllegalAccessException e) {

                Log.e(TAG, "IllegalAccessException", e);
            } catch (java.lang.InstantiationException e) {
                Log.e(TAG, "InstantiationException", e);
            }


        }

        return rootView;

    }



    /**
     * Needs getActivity() to be non-null, so this only works while attached.
     */
    private LocationManager getLocationManager() {
        return mLocationManager == null
                ? (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)
                : mLocationManager;
    }

    public void onStart() {

        super.onStart();

        if (lb != null) {
            lb.onStart();
        }
        Log.d(TAG, "onStart getView()=" + getView());

        Log.d(TAG,"PendingFragment onStart");
    }

    public void onResume() {

        super.onResume();
        updateTitle();
        if (lb != null) {
            lb.onResume();
        }
        if (getParentActivity() != null) {
            // The tag joins the two strings with a slash, e.g. "NewsFactory/News"; a null part
            // appears as "null".
            getParentActivity().setCurrentFragmentTag(viewClass + "/" + title);

        }

        Log.d(TAG, "FlurryAnalyticsProvider PendingFragment onResume");
    }

    public void onPause() {

        super.onPause();
        if (lb != null) {
            lb.onPause();
        }
        Log.d(TAG,"PendingFragment onPause");
    }

    /**
     * Only the live bar view itself is removed, so the kept lb can go into a fresh frame later. A
     * complex-layout main view is detached in onCreateView instead.
     */
    public void onDestroyView() {
        Log.d(TAG, "PendingFragment onDestoryView");
        if (lb != null && lb.getParent() != null) {
            Log.d(TAG, "PendingFragment onDestoryView");
            ((ViewGroup) lb.getParent()).removeView(lb);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

       // The bar is destroyed before the superclass tears the fragment down.
       if (lb != null) {
           lb.onDestroy();
       }
        super.onDestroy();
        Log.d(TAG,"PendingFragment onDestroy");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (lb != null) {
            lb.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // When a live bar exists its answer is final and the superclass is never asked.
        if (lb != null) {
            return lb.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Assumes the action bar has a custom view, and, when backSupport is false, that it holds
     * navLeftContainer. A null title leaves the title view's earlier text unchanged.
     */
    private void updateTitle() {

        View actionBar = getParentActivity().getSupportActionBar().getCustomView();
        if (backSupport == false) {
            getParentActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getParentActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
            getParentActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
            getParentActivity().getSupportActionBar().setIcon(R.drawable.btn_menu);
            getParentActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
            View leftMenu = actionBar.findViewById(R.id.navLeftContainer);
            leftMenu.setVisibility(View.VISIBLE);
        }
        TextView titleview = (TextView) actionBar.findViewById(R.id.navigation_title);

        Log.d(TAG, "Transition finding titleView by getSupportActionBar");
        if (titleview != null) {
            if (title != null) {
                Log.d(TAG, "Transition finded the titleView");
                titleview.setVisibility(View.VISIBLE);
                titleview.setText(title);
            }
        }
    }

    /**
     * The "title" entry is always added, because getAnalyticsViewTitle never returns null and
     * falls back to "Home".
     */
    public Map<String, String> getAnalyticsAdditionalParameters() {
        Map<String,String> parameters = new HashMap<String,String>();
        if (getAnalyticsViewTitle() != null) {
            parameters.put("title", getAnalyticsViewTitle());
        }
        if (barSettings != null && barSettings.getLiveBarID() != null) {
            parameters.put("livebar ID", barSettings.getLiveBarID());
        } else if (lb != null && lb.getBarSettings() != null && lb.getBarSettings().getLiveBarID() != null) {
            parameters.put("livebar ID", lb.getBarSettings().getLiveBarID());
        }
        return parameters;
    }

    /**
     * Checks the fragment's settings first, then the live bar's, and falls back to "Home" only
     * when neither has a display name.
     */
    public String getAnalyticsViewTitle() {
        if (barSettings != null && barSettings.getDisplayName() != null) {
            return barSettings.getDisplayName();
        } else if (lb != null && lb.getBarSettings() != null && lb.getBarSettings().getDisplayName() != null) {
            return lb.getBarSettings().getDisplayName();
        }
        return "Home";
    }

    /**
     * Uses the same lookup order as the title; "PendingViewController" is the fallback name.
     */
    public String getAnalyticsViewControllerName() {
        if (barSettings != null && barSettings.getClassName() != null) {
            return barSettings.getClassName();
        } else if (lb != null && lb.getBarSettings() != null && lb.getBarSettings().getClassName() != null) {
            return lb.getBarSettings().getClassName();
        }
        return "PendingViewController";
    }

    /**
     * Unlike the title and name getters, this returns null when no live bar ID is found.
     */
    public String getAnalyticsViewLiveBarId() {
        if (barSettings != null && barSettings.getLiveBarID() != null) {
            return barSettings.getLiveBarID();
        } else if (lb != null && lb.getBarSettings() != null && lb.getBarSettings().getLiveBarID() != null) {
            return lb.getBarSettings().getLiveBarID();
        }
        return null;

    }

    /**
     * A missing live bar counts as a non-tab view.
     */
    public boolean isAnalyticsTabView() {

        if (lb != null) {
            return lb.isTabLiveBar();
        }
        return false;
    }

    /**
     * Returns null when no live bar exists; otherwise the bar reports its selected tab.
     */
    public String getAnalyticsTabTitle() {
        if (lb != null) {
            return lb.getSelectedTabName();
        }
        return null;
    }
}
