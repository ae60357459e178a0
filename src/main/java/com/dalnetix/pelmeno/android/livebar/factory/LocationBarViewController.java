/*
 * Builds the GPS location bar and connects it to live position updates; the bar is made first
 * because its own listener is the one registered with the shared cache's LocationManager.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import android.location.LocationManager;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.location.LocationLiveBar;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public class LocationBarViewController extends LiveBarFactoryInterface {
	private static final String TAG = "LocationBarViewController";
	
	@Override
	public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
		LocationLiveBar lb = new LocationLiveBar(activity, liveBarConfiguration, R.layout.gps_location, tile);
    	// Zero minimum time and zero minimum distance ask for every GPS fix the provider delivers;
    	// Android throws SecurityException here if location permission is not granted.
    	PelmeNoCache.sharedCache().getLocationManager().requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, lb.getLocationListener());
		return lb;
	}

}
