/*
 * Hosts a live bar built from the app settings entry for ProductBarViewController and forwards
 * fragment lifecycle calls and tab queries to it. onCreateView builds the bar and returns its main
 * view or the bar itself, as isComplexLayout decides. setPendingFragment may be called before or
 * after the view exists; the fragment reaches the bar either way.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.livebar.factory.ProductBarViewController;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public class UserProductFragment extends ActionBarFragment {
	private static final String TAG = "UserProductFragment";
	
	private LiveBar userLiveBar;
	/**
	 * Held so a fragment set before onCreateView is handed to the bar once it is built.
	 */
	private PendingFragment pendingFragment;
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	Log.d(TAG, "UserProductFragment onCreateView " + getParentActivity());    	
    	ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();
    	LiveBarSetting setting = appSettings.getLiveBarSettings().findSettingByClassName("ProductBarViewController");
    	ProductBarViewController vcController = new ProductBarViewController();
    	vcController.init(getParentActivity(),null, appSettings.getFeedSettings(), getParentActivity().getFeedRegistry());
    	this.userLiveBar = vcController.buildLiveBar(setting, null);
    	
        this.userLiveBar.setFragment(pendingFragment);
    	return this.userLiveBar.isComplexLayout() ? this.userLiveBar.getMainView() : this.userLiveBar;
    }

    public void setPendingFragment(PendingFragment fragment) {
    	Log.d(TAG, "setPendingFragment");
    	this.pendingFragment = fragment;
    	// Before onCreateView there is no bar, so the fragment is only stored.
    	if (this.userLiveBar != null) {
    		this.userLiveBar.setFragment(fragment);
    	}
    }    
    
    public void onResume() {
    	super.onResume();
    	if (this.userLiveBar != null) {
    		this.userLiveBar.onResume();
    	}
    }    
    
    /**
     * The bar is paused, like it is destroyed below, before the fragment's own super call.
     */
    public void onPause() {
    	if (this.userLiveBar != null) {
    		this.userLiveBar.onPause();
    	}    	
    	super.onPause();
    }
    
    public void onDestroy() {
    	if (this.userLiveBar != null) {
    		this.userLiveBar.onDestroy();
    	}    	
    	super.onDestroy();
    }
    
    public boolean isTabLiveBar() {
    	return this.userLiveBar != null ? this.userLiveBar.isTabLiveBar() : false;
    }
    
    public String getTabName() {
    	// Default tab name used while no bar has been built.
    	return this.userLiveBar != null ? this.userLiveBar.getTabName() : "SnowReportTab";
    }
    
    public String getSelectedTabName() {
    	return this.userLiveBar != null ? this.userLiveBar.getSelectedTabName() : null;
    }    
}
