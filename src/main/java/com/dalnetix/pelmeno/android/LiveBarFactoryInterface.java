/*
 * Defines the base for factories that turn a live bar setting and tile into a LiveBar. init stores
 * the activity, feed settings and feed registry for subclasses and hands the LocationManager to
 * the shared cache, and detach clears the three stored references. getFeedConfiguration searches
 * the feed settings given to init by name.
 */
package com.dalnetix.pelmeno.android;

import android.app.Activity;
import android.location.LocationManager;

import com.pelvivio.rtp.livepasslibrary.service.feed.FeedRegistry;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSettings;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public abstract class LiveBarFactoryInterface {

	protected LiveFeedSettings liveFeedSettings;
	protected FeedRegistry feedRegistry;
	protected Activity activity;

	public void init(Activity activity, LocationManager locationManager, LiveFeedSettings liveFeedSettings,
	        FeedRegistry feedRegistry) {
		// The location manager goes into the global cache and is not kept here, so detach leaves
		// it in place.
		PelmeNoCache.sharedCache().setLocationManager(locationManager);
		this.activity = activity;
		this.liveFeedSettings = liveFeedSettings;
		this.feedRegistry = feedRegistry;
	}

	public abstract LiveBar buildLiveBar(LiveBarSetting setting, HomeTile tile);

	public void detach() {
		this.activity = null;
		this.liveFeedSettings = null;
		this.feedRegistry = null;
	}

	protected LiveFeedSetting getFeedConfiguration(String name) {

		// Gives null before init or after detach, or when no feed has exactly this name;
		// duplicates resolve to the first match.
		if (liveFeedSettings == null) {
			return null;
		}
		if (liveFeedSettings.getSettings() == null || liveFeedSettings.getSettings().length == 0) {
			return null;
		}
		for (LiveFeedSetting setting : liveFeedSettings.getSettings()) {
			if (setting.getName() != null && setting.getName().equals(name)) {
				return setting;
			}
		}
		return null;
	}
}
