/*
 * Shows a configured web page inside a live bar, with a header for minimizing and a bottom strip
 * of back, forward and refresh buttons. loadLayout builds the views and posts the first loadUrl to
 * run after it returns. loadUrl builds the address from the settings, can add the restricted
 * parameters as JSON and fills in location placeholders. frontPageLoading is set when that load
 * starts and is cleared by the first onNewPicture, which also clears the history and recolors the
 * arrows. Once cleanUpWebView has run, isValid stops any further load.
 */
package com.dalnetix.pelmeno.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Picture;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.livebar.adbar.HTML5WebView;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_AdBarViewController;

/**
 * Registers itself as the web view's picture listener, so each newly drawn page updates the
 * spinner and the navigation icons.
 */
public class AdLiveBar extends LiveBar  implements WebView.PictureListener {
	
	protected static final String TAG = "AdLiveBar"; 
	/**
	 * True from the moment loadUrl starts the front page until the next onNewPicture; while it is
	 * set, further loadUrl calls are ignored, so maximizing during a load does not restart it.
	 */
	private boolean frontPageLoading;
	private HTML5WebView mWebView;
	private ProgressBar progressBar;
	private RelativeLayout topSection;
	private RelativeLayout mTopBar;
	private ImageButton buttonNavigateBack;
	private ImageButton buttonNavigateForward;
	private ImageButton buttonRefresh;
	/**
	 * Cleared only by cleanUpWebView; once false, loadUrl never loads again because the web view
	 * has been destroyed.
	 */
	private boolean isValid = true;
	private Location lastLocation;
	public AdLiveBar(Context context, LiveBarSetting liveBarSetting,
			int instanceId, HomeTile homeTile) {
		super(context, liveBarSetting, instanceId, homeTile);
	}
	@SuppressLint("NewApi")
	@Override
	protected View loadLayout(Context context, int instanceId) {
		Log.d(TAG, "loadLayout");
		View livebarView = super.loadLayout(context, instanceId);
		//Minimized view
		topSection = (RelativeLayout)livebarView.findViewById(R.id.top_layout);
		// The bar starts in maximized form, and the minimized top section stays hidden until
		// transitionToMinimized.
		topSection.setVisibility(View.GONE);  
		
		
        
		//Maximized View
		FrameLayout flayout = (FrameLayout)livebarView.findViewById(R.id.ad_bottom);
		// The frame gets the layout returned by getLayout rather than the web view itself.
		mWebView = new HTML5WebView(getContext());
		flayout.addView(mWebView.getLayout());
		WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize( 1024*1024*8 ); // 8MB
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
        }
        mTopBar = (RelativeLayout)livebarView.findViewById(R.id.maximizedHeader);
		((TextView)mTopBar.findViewById(R.id.title_text)).setText(liveBarSetting.getDisplayName());    
		//minimize button   
		ImageButton minimizeButton =(ImageButton)mTopBar.findViewById(R.id.minimizeButton);
		minimizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LiveBarActivity)getContext()).doMinimize();
			}
		});
		progressBar = (ProgressBar)findViewById(R.id.progressBarAdLiveBarWebView);
		mWebView.setPictureListener(this);
		
		buttonNavigateBack = (ImageButton)findViewById(R.id.buttonNavigateBack);
		buttonNavigateBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()){
					mWebView.goBack();
				}
			}});
		buttonNavigateForward = (ImageButton)findViewById(R.id.buttonNavigateForward);
		buttonNavigateForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()){
					mWebView.goForward();
				}
			}});
		buttonRefresh = (ImageButton)findViewById(R.id.buttonRefresh);
		buttonRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}});
		// Refresh starts gray and disabled; the posted runnable below enables it just before the
		// first load.
		buttonRefresh.setImageResource(R.drawable.adbar_icon_refresh_gray);
		buttonRefresh.setEnabled(false);
		// The whole bottom navigation strip is hidden only when settings exist and ask for it;
		// with null settings the controls stay visible.
		if (getBarSettings() != null && getBarSettings().isHideNavigationControls()){
			livebarView.findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
		}
		// A zero delay still defers the work to a later pass of this thread's message loop, so the
		// first load starts only after loadLayout has returned its view.
		final Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
        	  buttonRefresh.setImageResource(R.drawable.adbar_icon_refresh_white);
      		  buttonRefresh.setEnabled(true);
        	  loadUrl();
          }
		}, 0);
		return livebarView;
	}
	
	/**
	 * Hides the spinner on every new picture; after the front page's first picture it clears
	 * history, so Back cannot lead past the front page. It then paints each arrow white when that
	 * direction is possible and gray otherwise.
	 */
	@Override
	public void onNewPicture(WebView arg0, Picture arg1) {
		progressBar.setVisibility(View.GONE);
		if(frontPageLoading){
			frontPageLoading=false;
			mWebView.clearHistory();
		}
		if (mWebView.canGoBack()){
			buttonNavigateBack.setImageResource(R.drawable.adbar_icon_arrow_left_white);
		} else {
			buttonNavigateBack.setImageResource(R.drawable.adbar_icon_arrow_left_gray);
		}
		if (mWebView.canGoForward()){
			buttonNavigateForward.setImageResource(R.drawable.adbar_icon_arrow_right_white);
		} else {
			buttonNavigateForward.setImageResource(R.drawable.adbar_icon_arrow_right_gray);
		}
	}
	
	/**
	 * Replaces only the first #LAT and #LON with the last known coordinates, e.g. "?lat=#LAT" with
	 * latitude 52.5 becomes "?lat=52.5"; with no location the placeholders stay in the URL.
	 */
	private String setLatLong(String urlString){
		if(lastLocation!=null){
		urlString = urlString.replaceFirst("#LAT", Double.toString(lastLocation.getLatitude()));
		urlString = urlString.replaceFirst("#LON", Double.toString(lastLocation.getLongitude()));
		}
		return urlString;
	}
	
	/**
	 * liveBarSetting must be a LiveBarSetting_AdBarViewController or the cast throws. For
	 * restricted bars the URL parameters are turned into JSON and added as a percent-encoded Data
	 * query parameter; otherwise the configured URL, possibly null, is returned unchanged.
	 */
	private String getAdBarURL(){
		String urlString = ((LiveBarSetting_AdBarViewController)liveBarSetting).getAdBarURL();
		if (liveBarSetting.isRestricted()){
			
			String jsonString = liveBarSetting.getUrlParameters().toJSON().toString();
			Log.d(TAG, "jsonString:" + jsonString);
			Uri adBarUrl = Uri.parse(urlString);
			Uri.Builder uri =adBarUrl.buildUpon().appendQueryParameter("Data", jsonString);
			urlString = uri.build().toString();
			
			Log.d(TAG, "getAdBarURL:" + urlString);
		}
		return urlString; 
	}
	
	private String getAdBarImageBaseURL(){
		return ((LiveBarSetting_AdBarViewController)liveBarSetting).getAdBarImageBaseURL();
	}
	

	private String getAdBarImage(){
		return ((LiveBarSetting_AdBarViewController)liveBarSetting).getAdBarImage();
	}
	
	/**
	 * Returns early on a null URL, while a front page load is pending, or after cleanup; otherwise
	 * it marks the load pending, shows the spinner and loads the URL with its placeholders filled.
	 */
	private void loadUrl(){
		String url = getAdBarURL();
		if (url==null)return;
		if(!frontPageLoading){
			if (isValid) {
				frontPageLoading = true;
				progressBar.setVisibility(View.VISIBLE);
				mWebView.loadUrl(setLatLong(url));
			}
		}
	}
	
	@Override
	public void prepareForOnDestroy() {
		Log.d(TAG, "prepareForOnDestroy()");
		cleanUpWebView();
		super.prepareForOnDestroy();
	}

	/**
	 * isValid is cleared first, so a load still queued by loadLayout does nothing; the page is
	 * blanked and history dropped before the view is destroyed.
	 */
	private void cleanUpWebView() {
		isValid = false;
		mWebView.loadData("<html><body></body></html>",  "text/html",  "utf-8");
		mWebView.clearHistory();
		mWebView.clearView();
		mWebView.freeMemory();
		mWebView.destroy(); 
	}
	
	@Override
	public int getDefaultIconResourceId() {
		return R.drawable.menu_icon_default;
	}

	/**
	 * Swaps the minimized section for the full header, then calls loadUrl, which reloads the front
	 * page unless a load is already pending.
	 */
	@Override
	public boolean transitionToMaximized() {
		mTopBar.setVisibility(View.VISIBLE);
		topSection.setVisibility(View.GONE);
		loadUrl();
		return super.transitionToMaximized();
	}

	@Override
	public boolean transitionToMinimized() {
		topSection.setVisibility(View.VISIBLE);
		mTopBar.setVisibility(View.GONE);
		return super.transitionToMinimized();
		
	}

	@Override
	public void saveSate(Bundle simulationBundle) {
		// Delegates to the web view, which writes its own page and history state into the bundle.
		mWebView.saveState(simulationBundle); 
		
	}

	@Override
	public boolean isTabLiveBar() {
		return false;
	}

	@Override
	public String getTabName() {
		return null;
	}

	@Override
	public String getSelectedTabName() {
		return null;
	}

	@Override
	public void onParentPause(LiveBarActivity parent) { 
		// Stops any page load in progress when the hosting activity pauses.
		mWebView.stopLoading();			
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the web view first claim on key presses; only keys it does not consume reach the
		// base live bar.
		if (mWebView.onKeyDown(keyCode, event)){ 
	        return true;
	    }
		return super.onKeyDown(keyCode, event);
	}

}
