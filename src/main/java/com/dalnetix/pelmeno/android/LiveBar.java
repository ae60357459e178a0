/*
 * Provides an abstract base view for one live bar panel, built on LinearLayout. The four-argument
 * constructor stores the setting and tile, reads the feed settings and parent fragment from global
 * singletons, and then inflates the layout through loadLayout. The menu icon comes from a bundled
 * drawable if one exists, then from an image under the remote menu-button URL, and otherwise from
 * the subclass default icon. Appearing, maximizing and minimizing report the bar's page to the
 * tracker. Most lifecycle, refresh and tab hooks are empty defaults for subclasses, while
 * onParentDestroy releases the bar's references and analytics values are read from the setting.
 */
package com.dalnetix.pelmeno.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher;
import com.pelvivio.rtp.android.analytics.IAnalyticsView;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.PendingFragment;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSettings;
import com.dalnetix.pelmeno.android.custom.CustomData;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.util.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public abstract class LiveBar extends LinearLayout implements IAnalyticsView {
	private static final String TAG = "LiveBar";
	protected View view;
	protected boolean isVisible;
	protected Context context;
	protected LiveFeedSettings mLiveFeedSettings;
	protected boolean viewDidAppear;
	protected LiveBarSetting liveBarSetting;
	protected HomeTile tile;
	private PendingFragment fragment;
	protected PullToRefreshAttacher mPullToRefreshAttacher;
	protected ApplicationSettings appSettings;

	/**
	 * Leaves context, setting and tile unset and inflates nothing, so getBarSettings then depends
	 * on setTile, and methods that read liveBarSetting directly need setBarSettings to have been
	 * called first.
	 */
	public LiveBar(Context context) {
		super(context);
	}

	public void setFragment(PendingFragment fragment) {
		this.fragment = fragment;
	}

	public PendingFragment getFragment() {
		return fragment;
	}

	/**
	 * Overrides View.getRootView to return the inflated layout rather than the top of the view
	 * hierarchy; it is null before loadLayout succeeds and after onParentDestroy.
	 */
	@Override
	public View getRootView() {
		return view;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isNowVisible) {
		isVisible = isNowVisible;
	}

	public void setBarSettings(LiveBarSetting barSettings) {
		liveBarSetting = barSettings;
	}

	public LiveBarSetting getBarSettings() {

		// Copies the tile's settings lazily on first access; once the field is set, a later
		// setTile does not change what this returns.
		if (liveBarSetting == null) {
			liveBarSetting = tile.getBarSettings();
		}
		return liveBarSetting;
	}

	public void setTile(HomeTile tile) {
		this.tile = tile;
	}

	public HomeTile getTile() {
		return tile;
	}

	public abstract boolean isTabLiveBar();

	public abstract String getSelectedTabName();

	public abstract String getTabName();

	public LiveBar(Context context, LiveBarSetting liveBarSetting, int resourceId, HomeTile tile) {
		super(context);
		this.context = context;
		this.liveBarSetting = liveBarSetting;
		this.tile = tile;
		// Feed settings are captured once; if the app settings are not loaded yet,
		// mLiveFeedSettings stays null and every getFeedConfiguration and getUpdateUrl call
		// returns null.
		if (PelmeNoCache.sharedCache().getAppSettings() != null) {
			mLiveFeedSettings = PelmeNoCache.sharedCache().getAppSettings().getFeedSettings();
		}

		viewDidAppear = false;

		if (com.pelvivio.rtp.livepasslibrary.application.MainApp.getUniqueInstance().getParentFragment() != null) {
			this.setFragment(com.pelvivio.rtp.livepasslibrary.application.MainApp.getUniqueInstance().getParentFragment());
		}
		// Runs after the fields are assigned, so the inflated layout and any override of
		// isComplexLayout can already see context, setting and tile.
		loadLayout(context, resourceId);
	}

	public void viewWillAppear() {
		// Reports the bar's page with the maximized flag false; transitionToMaximized is the call
		// that sends true.
		PelmeNo.getInstance().getTracker().setLiveBarPage(liveBarSetting.getLiveBarID(), false, null);
		viewDidAppear = true;
	}

	public LiveBarSetting getLiveBarSetting() {
		return liveBarSetting;
	}

	// Creates the menu icon view: a bundled resource if present, otherwise a
	// remote image, otherwise the default icon.
	public View getMenuIconView() {
		View view;
		// getIdentifier returns 0 when no drawable matches, hence the <= 0 test; the lookup runs
		// again in the else branch.
		if (getAssociatedMenuIconResourceId() <= 0) {
			// (my_livebar) if (no associated resource Id)
			String menuIconFileName = "menu.icon." + liveBarSetting.getIconName() + ".png"; // (if (my_livebar:'my-livebar') (return: "menu.icon.my-livebar.png"))
			String remoteUrl = PelmeNoCache.sharedCache().getAppSettings().getDownloadUrls().getMenuButtons();
			if (remoteUrl != null) {
				// (remoteUrl != null)
				remoteUrl += menuIconFileName;
				// If the loader yields null, addMenuIcon still builds the tile, just with an empty
				// button.
				Drawable d = ImageLoader.ImageOperations(context, remoteUrl, menuIconFileName);
				view = addMenuIcon(d); // (return get drawable from remote url)
			} else {
				view = addMenuIcon(getResources().getDrawable(getDefaultIconResourceId())); // (remoteUrl == null)
			}
		} else {
			view = addMenuIcon(getResources().getDrawable(getAssociatedMenuIconResourceId()));
			// (associated resource id > 0)
		}
		return view;
	}

	// Looks for an icon image in project resources called
	// menu_icon_[livebar icon name]
	public int getAssociatedMenuIconResourceId() {
		// (my_livebar) looks for an icon image in project resources called menu_icon_my_livebar
		String menuIconIdName = ("menu_icon_" + liveBarSetting.getIconName()).replace('-', '_').replace('.', '_');
		Log.d(TAG, "getAssociatedMenuIconResourceId():" + menuIconIdName);
		// Searches the package named by MainApp.PACKAGE_NAME, not necessarily the package of this
		// view's context.
		return getResources().getIdentifier(menuIconIdName, "drawable",
		        com.pelvivio.rtp.livepasslibrary.application.MainApp.PACKAGE_NAME);
	}

	public abstract int getDefaultIconResourceId();

	/**
	 * Stacks a square black ImageButton above a centered title in a vertical container; both sizes
	 * come from MainApp.getPixels, 70 for the side and 5 for the padding.
	 */
	protected View addMenuIcon(Drawable d, String title) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		ImageButton button = new ImageButton(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(com.pelvivio.rtp.livepasslibrary.application.MainApp
		        .getUniqueInstance().getPixels(70), com.pelvivio.rtp.livepasslibrary.application.MainApp.getUniqueInstance()
		        .getPixels(70));
		button.setLayoutParams(params);
		button.setBackgroundColor(Color.BLACK);
		if (d != null) {
			button.setImageDrawable(d);
		}
		int padding = com.pelvivio.rtp.livepasslibrary.application.MainApp.getUniqueInstance().getPixels(5);
		button.setPadding(padding, padding, padding, padding);
		button.setScaleType(ImageView.ScaleType.FIT_XY);
		// Not clickable, so taps fall through to the returned container or whatever holds it.
		button.setClickable(false);
		container.addView(button);

		final TextView tv = new TextView(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params1);
		tv.setText(title);
		tv.setGravity(Gravity.CENTER);

		container.addView(tv);
		Log.d(TAG, "addMenuIcon:" + container);
		return container;
	}

	protected View addMenuIcon(Drawable d) {
		return addMenuIcon(d, liveBarSetting.getShortDisplayName());
	}

	/**
	 * With a complex layout the view is inflated without a parent and left for the caller to
	 * place; otherwise it is inflated against this bar for its layout params and then added by
	 * hand. If inflation throws, the error is logged, nothing is added, and the previous view,
	 * which is null on the first call, is returned.
	 */
	protected View loadLayout(Context context, int resId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		try {
			view = inflater.inflate(resId, isComplexLayout() ? null : this, false);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		if (!isComplexLayout()) {
			if (view != null) {
				addView(view);
			}
		}
		return view;
	}

	// Called when the LiveBar is maximized
	public boolean transitionToMaximized() {
		// Sends true as the maximized flag; both transitions always return true.
		PelmeNo.getInstance().getTracker().setLiveBarPage(liveBarSetting.getLiveBarID(), true, null);
		return true;
	}

	// Called when the LiveBar is minimized
	public boolean transitionToMinimized() {
		PelmeNo.getInstance().getTracker().setLiveBarPage(liveBarSetting.getLiveBarID(), false, null);
		return true;
	}

	// Checks if the current LiveBar is maximized
	protected boolean isLiveBarMaximized() {
		// Maximized means the parent's layout height is MATCH_PARENT; a parent with WRAP_CONTENT
		// or a fixed pixel height gives false, and so does having no parent.
		View v = (View) getParent();
		if (v != null) {
			return (v.getLayoutParams().height == LayoutParams.MATCH_PARENT);
		}
		return false;
	}

	// Two LiveBars are equal when their settings are equal
	public boolean equals(LiveBar other) {

		if (other == null) {
			return false;
		}
		return liveBarSetting.equals(other.liveBarSetting);

	}

	public void updateSelf() {
	}

	public void startTracking(LocationManager locationManager) {
	}

	public void stopTracking(LocationManager locationManager) {
	}

	// Copy of the parent activity's lifecycle events
	public void onParentCreate(LiveBarActivity activity, Bundle savedInstance) {
	}

	public void onParentResume(LiveBarActivity activity) {
	}

	public void onParentPause(LiveBarActivity activity) {
	}

	public void onParentDestroy(LiveBarActivity activity) {
		// Clears the setting's observers through deleteObservers, then drops context and view and
		// removes the children, so the bar cannot be laid out or reloaded afterwards.
		if (liveBarSetting != null) {
			liveBarSetting.deleteObservers();
		}
		context = null;
		view = null;
		removeAllViews();
	}

	public void prepareForOnDestroy() {

	}

	public void updateSettings() {

	}

	protected void gotoTabId(String tabId) {

	}

	protected void onActivityResult(LiveBarActivity parentActivity, int requestCode, int resultCode, Intent data) {
		// The request code is compared with only the low 16 bits of the resource id, so the sender
		// must apply the same 0xffff mask; fragment-based activities accept only 16-bit request
		// codes.
		if (requestCode == (R.id.ResultCodeNotificationLiveBar & 0xffff) && resultCode == Activity.RESULT_OK
		        && data != null) {
			String action = data.getAction();
			// CustomData reads the live bar id and tab id out of the intent action; the id match
			// ignores case, and the bar is shown through gotoLiveBar before the tab switch is
			// attempted.
			CustomData ad = new CustomData(action);
			Log.d(TAG, "onActivityResult: action=" + action);
			if (ad.getLiveBarId() != null && ad.getLiveBarId().equalsIgnoreCase(getLiveBarSetting().getLiveBarID())) {
				parentActivity.gotoLiveBar(this);
				if (ad.getTabId() != null) {
					gotoTabId(ad.getTabId());
				}
			}

		}

	}

	// Saves the current state to the bundle; empty by default
	public void saveSate(Bundle outState) {
	}

	// Whether this LiveBar is valid; true by default
	public boolean isValidLiveBar() {
		return true;
	}

	// Copy of the activity's events
	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public boolean isComplexLayout() {
		// loadLayout calls this from the superclass constructor, before subclass fields are
		// initialized, so an override must not depend on them.
		return false;
	}

	protected LiveFeedSetting getFeedConfiguration(String name) {
		// Linear search by exact, case-sensitive name; with duplicate names the first match wins,
		// and settings whose name is null are skipped.
		if (mLiveFeedSettings == null) {
			return null;
		}
		if (mLiveFeedSettings.getSettings() == null || mLiveFeedSettings.getSettings().length == 0) {
			return null;
		}
		for (LiveFeedSetting setting : mLiveFeedSettings.getSettings()) {
			if (setting.getName() != null && setting.getName().equals(name)) {
				return setting;
			}
		}
		return null;
	}

	protected String getUpdateUrl(String name) {
		LiveFeedSetting setting = getFeedConfiguration(name);
		if (setting == null) {
			return null;
		}
		// A feed that is found but switched off gives null, the same result as a missing feed, so
		// callers cannot tell the two apart.
		if (!setting.isOn()) {
			return null;
		}
		return setting.getUrl();
	}

	public boolean isSupportPushToRefresh() {
		return false;
	}

	public void injectPullToRefreshAttacher(PullToRefreshAttacher attacher) {
		// Only stores the attacher; subclasses that return true from isSupportPushToRefresh are
		// expected to use it.
		mPullToRefreshAttacher = attacher;
	}

	public View getPushToRefreshView() {
		return null;
	}

	public void onRefreshStarted(View refreshView) {
	}

	public void updateRefreshView(String updateError) {
	}

	// copy of activity's event

	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Called when creating a context menu (the user has requested a context
	 * menu, and you must fill in the context menu's items to be shown to the
	 * user in the view. This will be called every time the context menu is
	 * about to be shown and should populate the menu with the appropriate menu
	 * items.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	/**
	 * This hook is called whenever an item in a context menu is selected. The
	 * default implementation pushes the event to the underlying fragment.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		// The item goes to the fragment, but false is always returned, so the selection is
		// reported as not consumed whatever the fragment did.
		if (fragment != null) {
			fragment.onContextItemSelected(item);
		}
		return false;
	}

	public View getMainView() {
		return view;
	}

	@Override
	public Map<String, String> getAnalyticsAdditionalParameters() {
		// Each key is added only when its value is non-null, so a bar with no setting yields an
		// empty map.
		HashMap<String, String> parameters = new HashMap<String, String>();
		if (getAnalyticsViewTitle() != null) {
			parameters.put("title", getAnalyticsViewTitle());
		}
		if (liveBarSetting != null && liveBarSetting.getLiveBarID() != null) {
			parameters.put("livebar ID", liveBarSetting.getLiveBarID());
		}
		return parameters;
	}

	@Override
	public String getAnalyticsViewTitle() {
		if (liveBarSetting != null && liveBarSetting.getDisplayName() != null) {
			return liveBarSetting.getDisplayName();
		}
		return null;
	}

	@Override
	public String getAnalyticsViewControllerName() {
		if (liveBarSetting != null && liveBarSetting.getClassName() != null) {
			return liveBarSetting.getClassName();
		}
		return null;
	}

	@Override
	public String getAnalyticsViewLiveBarId() {
		if (liveBarSetting != null && liveBarSetting.getLiveBarID() != null) {
			return liveBarSetting.getLiveBarID();
		}
		return null;
	}

	@Override
	public boolean isAnalyticsTabView() {
		// Every live bar reports itself as a tab view; the tab title is whatever
		// getSelectedTabName returns, null included.
		return true;
	}

	@Override
	public String getAnalyticsTabTitle() {
		if (getSelectedTabName() != null) {
			return getSelectedTabName();
		}
		return null;
	}
}
