/*
 * A product live bar that hosts a TabHost of embedded activities for purchase history, buying,
 * stored value and RFID reload, built from the "ProductBarViewController" tab settings. A
 * LocalActivityManager on the host activity runs these embedded activities. Resuming and
 * maximizing rebuild the product, RFID and history data and restart a refresher. The refresher
 * starts SoapService with ACTION_REFRESH_DATA when it is not running, and reposts itself every 15
 * minutes until the activity finishes. A broadcast receiver, registered on resume and unregistered
 * on pause, shows or hides a status bar from the service's busy status. onDestroy cancels the
 * refresher, destroys the embedded activities and stops the service.
 */
package com.pelmeno.ecommerce.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelmeno.ecommerce.activity.ProductCategoriesActivity;
import com.pelmeno.ecommerce.activity.PurchasesActivity;
import com.pelmeno.ecommerce.activity.RfidProductsActivity;
import com.pelmeno.ecommerce.activity.StoredValueActivity;
import com.pelmeno.ecommerce.application.ProductData;
import com.pelmeno.ecommerce.application.ProductHistoryData;
import com.pelmeno.ecommerce.application.RfidProductData;
import com.pelmeno.ecommerce.service.SoapService;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarActivity;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.PelmeNoTab;

import java.util.ArrayList;

public class ProductLiveBar extends LiveBar {
	
	private static final String TAG = "ProductLiveBar";
	
	private static final int REFRESH_INTERVAL = 30;
	private static final int SEC = 60;
	private static final int MILLI_SEC = 1000;
	/**
	 * 900000 ms = 15 × 60 × 1000, the delay between refresher runs.
	 */
	private static final int REFRESH_TIMEOUT = 900000; // 15 minutes
	/**
	 * Tab IDs are matched against these keys ignoring case.
	 */
	static final String STORED_VALUE_TAB_KEY = "Stored";
	static final String RFID_TAB_KEY = "RFID";
	static final String BUY_TAB_KEY = "Buy";
	static final String HISTORY_TAB_KEY = "History";
	
	TabHost mTabHost;
	LocalActivityManager mActivityManager;
	View mStatusBar;
	TextView mStatusMessage;
	Context mContext;
	Handler mHandler;
	/**
	 * Created with the bar and attached to it only between register (onResume) and unregister
	 * (onPause).
	 */
	ServiceStatusReciever mServiceStatusReceiver = new ServiceStatusReciever();
	
	/**
	 * Starts as the first visible, turned-on tab and then follows tab changes; returned by
	 * getSelectedTabName.
	 */
	private String mCurrentTabId;
	
	/**
	 * The first run happens directly on the caller's thread via startRefresher, and later runs on
	 * mHandler's looper.
	 */
	private Runnable mDateRefresher = new Runnable() {
		public void run() {
			Log.d(TAG, "run()");
			Intent i = new Intent(mContext, SoapService.class);
			i.setAction(SoapService.ACTION_REFRESH_DATA);
			if (!isMyServiceRunning()) {
				Log.d(TAG, "starting service...");
				mContext.startService(i);
			}

			// Requires the context given to loadLayout to be an Activity, which the
			// LocalActivityManager setup also needs.
			Activity activity = (Activity)mContext;
			// Reposting stops once the activity is finishing; cancelRefresher removes a pending
			// run.
			if (!activity.isFinishing()) {
				mHandler.postDelayed(this, REFRESH_TIMEOUT);
			}
		}
	};

	public ProductLiveBar(Context context, LiveBarSetting liveBarSetting, int viewResourceId, HomeTile tile) {
		super(context, liveBarSetting, viewResourceId, tile);
	}
	
	@Override
	protected View loadLayout(Context context, int layoutId) {
		mContext = context;
		View v = super.loadLayout(context, layoutId);
		
		// Created here, so loadLayout must run before onResume or a transition uses the refresher.
		mHandler = new Handler();
		
		mStatusBar = v.findViewById(R.id.status);
		mStatusMessage = (TextView) v.findViewById(R.id.status_message);
		
		mStatusMessage = (TextView) v.findViewById(R.id.status_message);
				
		// setup receives the manager before any intent-based tab is added. dispatchCreate and
		// dispatchResume bring the embedded activities to the resumed state.
		mActivityManager = new LocalActivityManager((Activity)context, false);
		mTabHost = (TabHost)v.findViewById(android.R.id.tabhost);
		mTabHost.setup(mActivityManager);
		mActivityManager.dispatchCreate(null);
		mActivityManager.dispatchResume();
		
		// init tabs
		initTabs();
		view = v;
		return v;		
	}
	
	ArrayList<PelmeNoTab> getProductBarTabs() {
		return PelmeNoCache.sharedCache().getAppSettings().getLiveBarTabs().get("ProductBarViewController");
	}
	
	private void initTabs() {
		Resources res = getResources();
		ArrayList<PelmeNoTab> prodBarTabs = getProductBarTabs();
		// Only tabs that are both visible and on get a tab. Example: Buy and History on and
		// visible gives two tabs, with mCurrentTabId set to whichever comes first.
		for(int i=0; i < prodBarTabs .size(); i++) {
			PelmeNoTab productTab = prodBarTabs.get(i);
			String tabTxt = productTab.getTabText();
			
			if(productTab.isVisible() && productTab.isOn()) {
				if (HISTORY_TAB_KEY.equalsIgnoreCase(productTab.getTabID())) {
					TabHost.TabSpec tabSpec = mTabHost.newTabSpec(productTab.getTabID())
						.setIndicator(tabTxt, res.getDrawable(R.drawable.ecomm_ic_tabbar_ecom_list))
						.setContent(new Intent(mContext, PurchasesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					mTabHost.addTab(tabSpec);
		
				} else if(BUY_TAB_KEY.equalsIgnoreCase(productTab.getTabID())) {
					TabHost.TabSpec tabSpec = mTabHost.newTabSpec(productTab.getTabID())
						.setIndicator(tabTxt, res.getDrawable(R.drawable.ecomm_ic_tabbar_ecom_buy))
						.setContent(new Intent(mContext, ProductCategoriesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					mTabHost.addTab(tabSpec);
					
				} else if(STORED_VALUE_TAB_KEY.equalsIgnoreCase(productTab.getTabID())) {
					TabHost.TabSpec tabSpec = mTabHost.newTabSpec(productTab.getTabID())
						.setIndicator(tabTxt, res.getDrawable(R.drawable.ecomm_ic_tabbar_ecom_storedvalue))
						.setContent(new Intent(mContext, StoredValueActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					mTabHost.addTab(tabSpec);
				
				} else if(RFID_TAB_KEY.equalsIgnoreCase(productTab.getTabID())) { 
					TabHost.TabSpec tabSpec = mTabHost.newTabSpec(productTab.getTabID())
						.setIndicator(tabTxt, res.getDrawable(R.drawable.ecomm_ic_tabbar_ecom_reloadrfid))
						.setContent(new Intent(mContext, RfidProductsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					mTabHost.addTab(tabSpec);
				}
				// If mCurrentTabId is null, use the first visible tab.
				if(mCurrentTabId == null) {
					mCurrentTabId = productTab.getTabID();
				}
			}
		}
		
		// Each tab change records the new tab ID and logs a view event when an analytics provider
		// exists.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				mCurrentTabId = tabId;
				if (MainApp.getUniqueInstance().getAnalyticsProvider() != null) 
				{
					MainApp.getUniqueInstance().getAnalyticsProvider().logViewEvent(ProductLiveBar.this);
				}
										
			}
		});
	}
	
	@Override
	public boolean transitionToMaximized() {
		// rebind to any changes in actual data.
		// this data would be setup when fetching.
		ProductData.setupProductData(context);
		RfidProductData.setupProductData(context);
		ProductHistoryData.setupProductData(context);
		
		// Cancelling first leaves at most one pending refresher, and startRefresher then runs it
		// at once.
		cancelRefresher();
		startRefresher();
		
		// The tracker is told the current tab only when the TabHost has a current tag.
		if(mTabHost.getCurrentTabTag() != null)
			PelmeNoCache.sharedCache().getTracker().setLiveBarPage(liveBarSetting.getLiveBarID(), true, mTabHost.getCurrentTabTag());

		return super.transitionToMaximized();
	}

	@Override
	public boolean transitionToMinimized() {
		return super.transitionToMinimized();
	}

	@Override
	public int getDefaultIconResourceId() {
		return R.drawable.common_menu_icon_product;
	}
	
	private void startRefresher() {
		mDateRefresher.run();
	}
	
	private void cancelRefresher() {
		mHandler.removeCallbacks(mDateRefresher);
	}
	
	private void onRefreshStarted(String message) {
		mStatusBar.setVisibility(View.VISIBLE);
		mStatusMessage.setText(message);
	}
	
	private void onRefreshCompleted() {
		mStatusBar.setVisibility(View.GONE);
	}
	
	/**
	 * Static, so it reaches the bar only through livebarInService; broadcasts arriving after
	 * unregister find it null and are ignored.
	 */
	private static class ServiceStatusReciever extends BroadcastReceiver {
		ProductLiveBar livebarInService;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "ProductLiveBar onReceive()");
			if (SoapService.ACTION_SERVICE_STATUS.equals(intent.getAction())) {
				if (livebarInService != null) {
					// A missing busy extra counts as false and hides the status bar.
					boolean busy = intent.getBooleanExtra("serviceBusy", false);
					if (busy) {
						String msg = intent.getStringExtra("serviceBusyMessage");
						livebarInService.onRefreshStarted(msg);
					} else {
						livebarInService.onRefreshCompleted();
					}
				}
			}
		}
		
		public void register(ProductLiveBar livebar, Context ctx) {
			livebarInService = livebar;
			ctx.registerReceiver(this, new IntentFilter(SoapService.ACTION_SERVICE_STATUS));
		}
		
		public void unregister(Context ctx) {
			livebarInService = null;
			ctx.unregisterReceiver(this);
		}
	}

	@Override
	public void onParentCreate(LiveBarActivity liveBarActivity, Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		Log.d(TAG, "ProductLiveBar onResume()");
		ProductData.setupProductData(context);
		RfidProductData.setupProductData(context);
		ProductHistoryData.setupProductData(context);
		
		// Registration here is paired with unregister in onPause.
		mServiceStatusReceiver.register(this, mContext);
		cancelRefresher();
		startRefresher();
	}

	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    // Scans running services and compares each class name with SoapService's fully qualified
	    // name.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	    	Log.d(TAG, "Running Service:" + service.service.getClassName());
	        if ("com.pelmeno.ecommerce.service.SoapService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	@Override
	public void onPause() {
		mServiceStatusReceiver.unregister(mContext);
	}

	@Override
	public void onDestroy() {
		cancelRefresher();
		// Destroys the embedded tab activities as finishing.
		mActivityManager.dispatchDestroy(true);
		mContext.stopService(new Intent(mContext, SoapService.class));
	}
	
	@Override
   	public boolean isComplexLayout() {
   		return true;
       }

	@Override
	public boolean isTabLiveBar() 
	{
		// Counts as a tab bar only with more than one tab. Example: two tabs gives true, and one
		// tab or a null TabHost gives false.
		if(this.mTabHost != null)
		{
			int numTabs = this.mTabHost.getTabWidget().getTabCount();
			if(numTabs > 1)
				return true;
		}
		return false;
	}

	@Override
	public String getTabName() 
	{
		return "ProductLiveBarTab";
	}
	
	@Override
	public String getSelectedTabName() 
	{
		return this.mCurrentTabId;
	}

}
