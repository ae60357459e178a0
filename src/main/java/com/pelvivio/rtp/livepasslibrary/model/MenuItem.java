/*
 * Menu entry that reports type value 0 and holds an icon resource id and a title, plus an optional
 * badge count, live bar settings and icon URL.
 */
package com.pelvivio.rtp.livepasslibrary.model;

import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public class MenuItem implements Menu {
	@Override
	public int getMenuType() {
		return MenuType.MenuItem.getValue();
	}
	
	public MenuItem(int resId, String title) {
		mIconResId = resId;
		mTitle = title;
	}
	
	/**
	 * MenuPresenter passes -1 here when no drawable was resolved.
	 */
	private int mIconResId;
	private String mTitle;
	/**
	 * Stays 0 until setBadgeValue is called.
	 */
	private int mBadgeValue;
	/**
	 * Null for fixed entries built with the constructor alone, such as Home, Settings and Help in
	 * MenuPresenter.
	 */
	private LiveBarSetting barSettings;
	
	/**
	 * MenuPresenter leaves this null when the icon should come from mIconResId.
	 */
	private String menuIconUrl;
	
	public int getIconResId() {
		return mIconResId;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public LiveBarSetting getBarSettings() {
		return barSettings;
	}

	public void setBarSettings(LiveBarSetting barSettings) {
		this.barSettings = barSettings;
	}

	public int getBadgeValue() {
		return mBadgeValue;
	}

	public void setBadgeValue(int mBadgeValue) {
		this.mBadgeValue = mBadgeValue;
	}

	public void setMenuIconUrl(String menuIconUrl) {
		this.menuIconUrl = menuIconUrl;
	}

	public String getMenuIconUrl() {
		return this.menuIconUrl;
	}
}
