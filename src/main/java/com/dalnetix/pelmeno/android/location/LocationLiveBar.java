/*
 * Shows a resort map inside a live bar, centred on the user's GPS fix when that fix lies inside
 * the resort's bounding box and otherwise on a marker at the resort's front door. loadLayout reads
 * the resort GPS settings, builds the header and button strip, then initView creates the map view,
 * its two overlays and the tile source. loadLayout may also start LocationCacheService when no
 * tile archive file exists. A lazily created listener, registered in startTracking, stores each
 * fix, updates the signal icon and recentres when the user enters the resort. resetMapView, called
 * from setup, the locate button and both transitions, chooses between the location overlay and the
 * front-door marker.
 */
package com.dalnetix.pelmeno.android.location;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarActivity;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;

import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.LivePassMapTileProviderBasic;
import org.osmdroid.tileprovider.modules.PelmeNoMapTileFileArchiveProvider;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Map live bar whose GPS listener, map view and overlays are built in loadLayout and switched by
 * resetMapView.
 */
public class LocationLiveBar extends LiveBar
{
	RelativeLayout mapButtons;
	LinearLayout topLayout;
	
	/**
	 * Latest fix written by the listener; null until the first fix, which makes resetMapView fall
	 * back to the front-door marker.
	 */
	private GeoPoint mCurrentGeoPoint;
	/**
	 * Kept in a field so startTracking and stopTracking register and remove the same listener
	 * instance.
	 */
	private LocationListener mLocationListener = null;
	
	ImageView gpsSignalStrengthIcon;
	/**
	 * Drawable id chosen by the signal-strength checks just before each changeGpsIcon call.
	 */
	private int mGpsSignalIcon;
	private View mTopBar;
	
	private CustomItemizedOverlayWithFocus<OverlayItem> mResortOverlay;
	private MyLocationOverlay mLocationOverlay;
	LinearLayout wholeLayout;
	
	/**
	 * Together with mTopRightResortBound this forms the inclusive rectangle tested by
	 * currentlyInResort.
	 */
	private GeoPoint mBottomLeftResortBound;
	private GeoPoint mTopRightResortBound;
	/**
	 * Position of the single "you" marker and the fallback map centre.
	 */
	private GeoPoint mFrontDoor;
	ResortGPSInfo mResortGpsInfo;
	private MapController mMapController;
	private static final String TAG = "LocationLiveBar";
	private PelmeNoMapView mOsmv;


	public LocationLiveBar(Context ctx, LiveBarSetting setting, int layoutId, HomeTile homeTile)
	{
		super(ctx, setting,layoutId,homeTile);
	}

	@Override
	public void onParentDestroy(LiveBarActivity parent)
	{
		// Removes the listener registered in startTracking and turns off the location overlay
		// before the parent tears the bar down.
		stopTracking(PelmeNoCache.sharedCache().getLocationManager());
		super.onParentDestroy(parent);
	}

	@Override
	protected View loadLayout(Context ctx, int resourceId)
	{
		View root = super.loadLayout(ctx, resourceId);
		// Must run before initView, which reads mResortGpsInfo for the tile URL and mFrontDoor for
		// the marker.
		retrieveGpsInfo();
		topLayout = (LinearLayout) root.findViewById(R.id.location_top);
		
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached by hand; it stays hidden until setup below
		// finishes.
		mapButtons = (RelativeLayout) inflater.inflate(R.layout.gps_location_buttons, null);
		topLayout.addView(mapButtons);
		mapButtons.setVisibility(View.GONE);

		//set up the header
		mTopBar = topLayout
				.findViewById(R.id.maximizedHeader);
		TextView header = (TextView) mTopBar.findViewById(R.id.title_text);
		header.setText(liveBarSetting.getDisplayName());
		ImageButton closeOverlay = (ImageButton) mTopBar
				.findViewById(R.id.minimizeButton);
				closeOverlay.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((LiveBarActivity)getContext()).doMinimize();
					}
				});

				gpsSignalStrengthIcon = (ImageView) mapButtons
				.findViewById(R.id.gps_signal_strength_image);

		// Adds the map to topLayout after the button strip and wires the locate button, so
		// mapButtons must already exist.
		initView();
		
		Log.d(TAG, "Checking if should start service");
		// Starts the tile cache service only when no archive file is present and the service is
		// not already in the running list.
		if (!PelmeNoMapTileFileArchiveProvider.hasArchiveFile())
		{
			Intent startCacheServiceIntent = new Intent(this.getContext(),
					LocationCacheService.class);
			startCacheServiceIntent.setAction(LocationCacheService.ACTION_REFRESH_DATA);

			Log.d(TAG, "Checking if service already running");
			if (!isCacheServiceRunning())
			{
				Log.d(TAG, "starting service...");
				getContext().startService(startCacheServiceIntent);
			}
		}
		
		// Initial embedded state: map touch on, header hidden and buttons shown.
		resetMapView();
    	mOsmv.setMapTouchEnabled(true);
    	mTopBar.setVisibility(View.GONE);
    	mapButtons.setVisibility(View.VISIBLE);
    	mOsmv.invalidate();

		
		// Turns off the built-in zoom controls that initView switched on.
		mOsmv.setBuiltInZoomControls(false);

		return root;
	}

	public void initView()
	{
		// The same value is given to the tile factory and the map view.
		int size = 128;
		try
		{
			String tileSourceUrl = getResources().getString(R.string.tile_source_url);
			
			// A resort prefix selects a string resource named "tile_source_url_" plus the prefix,
			// e.g. prefix "abc" gives "tile_source_url_abc"; getIdentifier returns 0 when no such
			// resource exists, so the default URL is kept.
			if(mResortGpsInfo.getMapDBPrefix()!=null)
			{
				Log.d(TAG, "tilesource: tile_source_url_" + mResortGpsInfo.getMapDBPrefix());
				int id;
				id = getResources().getIdentifier("tile_source_url_" + mResortGpsInfo.getMapDBPrefix(), "string", MainApp.PACKAGE_NAME);
				if (id > 0)
					tileSourceUrl = getResources().getString(id);
				
				Log.d(TAG, "id: " + id);
				Log.d(TAG, "url: " + tileSourceUrl);
			}
			
			
			Log.d(TAG, "url=" + tileSourceUrl);
			ITileSource tileSource = PelmeNoTileFactory.getTileSource(tileSourceUrl, size);
			mOsmv = new PelmeNoMapView(context, size, new DefaultResourceProxyImpl(context), new LivePassMapTileProviderBasic(context,	tileSource));
			mOsmv.setTileSource(tileSource);
			mOsmv.setBuiltInZoomControls(true);
			mOsmv.setMultiTouchControls(true);
			mOsmv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			topLayout.addView(mOsmv);

			mMapController = mOsmv.getController();
			// The location overlay is added before the resort overlay, so the resort marker is
			// drawn above it.
			mLocationOverlay = new MyLocationOverlay(context, mOsmv);
			mOsmv.getOverlays().add(mLocationOverlay);

			// Setup the resort overlay
			ArrayList<OverlayItem> locationsAssumeAtResort = new ArrayList<OverlayItem>();

			String snippet = context.getString(R.string.could_be_at_resort) + " " + context.getString(R.string.resort_name);

			PelmeNoOverlayItem locationAssumeAtResorts = new PelmeNoOverlayItem(
					getContext().getString(R.string.you), snippet, mFrontDoor);
			Drawable googlePin = getResources().getDrawable(
					R.drawable.gps_google_pin);
			// Hotspot at the pin's bottom centre so its tip marks the point; a 40×60 pin gives
			// (20, 60).
			int xHotspot = googlePin.getIntrinsicWidth() / 2;
			int yHotspot = googlePin.getIntrinsicHeight();
			Log.d(TAG, "marker bounds: x= " + xHotspot + " y= " + yHotspot);
			locationAssumeAtResorts.setMarker(googlePin);
			locationAssumeAtResorts.setMarkerHotspot(new Point(xHotspot, yHotspot));
			locationsAssumeAtResort.add(locationAssumeAtResorts);

			// Holds one item, and the same pin and hotspot serve as both the normal and the
			// focused marker.
			mResortOverlay = new CustomItemizedOverlayWithFocus<OverlayItem>(
					context, locationsAssumeAtResort, googlePin, new Point(
							xHotspot, yHotspot), googlePin, new Point(xHotspot,
							yHotspot), Color.rgb(255, 255, 255), null,
					new DefaultResourceProxyImpl(context));
			mResortOverlay.setFocusItemsOnTap(true);

			// Add the overlay to the map
			mOsmv.getOverlays().add(mResortOverlay);

			// Needs both overlays and mMapController, so it can only run after they are created
			// here.
			resetMapView();

			mOsmv.getController().setZoom(PelmeNoTileFactory.INITIAL_ZOOM);
			setUpMapButtons(mapButtons);
			
		}
		
		catch (IllegalArgumentException e)
		{
		}
		
	}
	
	/**
	 * Compares every running service's class name with LocationCacheService; Integer.MAX_VALUE
	 * asks for the whole list.
	 */
	private boolean isCacheServiceRunning()
	{
		ActivityManager manager = (ActivityManager) this.getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE))
		{
			Log.d(TAG, "Running Service:" + service.service.getClassName());
			if (LocationCacheService.class.getName().equals(
					service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}
	
	private void resetMapView() {
		// if we have a GPS location and we are in the resort geofence then
		// show mLocationOverlay and move the map there
		if (mCurrentGeoPoint != null && currentlyInResort()) {
			locateUser();
			
		} else {
			showAsIfInResort();
		}

	}

	/**
	 * Copies the front door and both corners of the resort box from the cached app settings into
	 * GeoPoints.
	 */
	private void retrieveGpsInfo() {

		mResortGpsInfo = PelmeNoCache.sharedCache().getAppSettings()
				.getReortGpsInfo();

		mFrontDoor = new GeoPoint(mResortGpsInfo.getFrontDoorGPS()
				.getLatitude(), mResortGpsInfo.getFrontDoorGPS().getLongitude());
		mBottomLeftResortBound = new GeoPoint(mResortGpsInfo.getBottomLeft()
				.getLatitude(), mResortGpsInfo.getBottomLeft().getLongitude());
		mTopRightResortBound = new GeoPoint(mResortGpsInfo.getTopRight()
				.getLatitude(), mResortGpsInfo.getTopRight().getLongitude());

	}

	/**
	 * Hides the front-door marker, turns on the my-location overlay without following, and centres
	 * once on the last fix; with no fix it falls back to the front-door view.
	 */
	private void locateUser() {

		if (mCurrentGeoPoint != null) {
			mResortOverlay.setEnabled(false);

			mLocationOverlay.setEnabled(true);
			mLocationOverlay.enableMyLocation();

			mLocationOverlay.followLocation(false);
			mMapController.setCenter(mCurrentGeoPoint);

		} else {
			mLocationOverlay.disableMyLocation();
			showAsIfInResort();
		}
	}

	/**
	 * Inclusive box test in microdegrees: latitude 45.5 becomes 45500000, which passes for bounds
	 * 45400000 to 45600000. Bottom-left values act as minimums and top-right values as maximums.
	 * With no fix it returns false and also turns off the location overlay.
	 */
	private boolean currentlyInResort() {

		boolean inResort = true;
		if (mCurrentGeoPoint != null) {
			
			 Log.d(TAG, "mCurrentGeoPoint.getLatitudeE6()=" +
			 mCurrentGeoPoint.getLatitudeE6());
			 Log.d(TAG, "mTopRightResortBound.getLatitudeE6()=" +
			 mTopRightResortBound.getLatitudeE6());
			 Log.d(TAG, "mBottomLeftResortBound.getLatitudeE6()=" +
			 mBottomLeftResortBound.getLatitudeE6());
			 
			boolean inY = (mCurrentGeoPoint.getLatitudeE6() <= mTopRightResortBound.getLatitudeE6()
					&& mCurrentGeoPoint.getLatitudeE6() >= mBottomLeftResortBound.getLatitudeE6());
			
			Log.d(TAG, "inY=" + inY);

			Log.d(TAG, "mCurrentGeoPoint.getLongitudeE6()=" +mCurrentGeoPoint.getLongitudeE6());
			Log.d(TAG, "mTopRightResortBound.getLongitudeE6()=" + mTopRightResortBound.getLongitudeE6());
			Log.d(TAG, "mBottomLeftResortBound.getLongitudeE6()=" + mBottomLeftResortBound.getLongitudeE6());
			
			boolean inX = (mCurrentGeoPoint.getLongitudeE6() <= mTopRightResortBound.getLongitudeE6()
					&& mCurrentGeoPoint.getLongitudeE6() >= mBottomLeftResortBound.getLongitudeE6());
			
			Log.d(TAG, "inX="+inX);

			inResort = inX && inY;

		} else {
			inResort = false;
			mLocationOverlay.disableMyLocation();
		}

		return inResort;

	}

	/**
	 * Index 0 is the only item, the "you" pin at the front door, so it is focused and the map
	 * centres on it.
	 */
	private void showAsIfInResort() {
		mLocationOverlay.setEnabled(false);
		mLocationOverlay.disableMyLocation();

		mResortOverlay.setEnabled(true);
		mResortOverlay.setFocusedItem(0);
		mMapController.setCenter(mFrontDoor);
	}

	private void setUpMapButtons(View v) {
		ImageButton mapButton = null;
		
		mapButton = (ImageButton) v.findViewById(R.id.locate_me);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				resetMapView();
			}
		});
	}

	/**
	 * With GPS on, accuracy over 300 m shows red, under 50 m green, and anything between yellow,
	 * e.g. 120 m gives yellow and exactly 300 m also gives yellow; a null location changes
	 * nothing.
	 */
	private void checkGpsSignalStrength(Location location) {

		if (location != null) {
			LocationManager locMgr = (LocationManager) getContext()
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gpsEnabled = locMgr
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (gpsEnabled == false) {
				mGpsSignalIcon = R.drawable.gps_gpsred;
				changeGpsIcon();
			} else {

				float accuracyMeters = location.getAccuracy();
				if (accuracyMeters > 300) {
					mGpsSignalIcon = R.drawable.gps_gpsred;
					changeGpsIcon();
				} else if (accuracyMeters < 50) {
					mGpsSignalIcon = R.drawable.gps_gpsgreen;
					changeGpsIcon();
				} else {
					mGpsSignalIcon = R.drawable.gps_gpsyellow;
					changeGpsIcon();
				}

			}
		}
	}

	/**
	 * Satellite-count variant: 1–4 shows red, 5–8 yellow and 9 or more green; zero or fewer leaves
	 * the icon as it is unless GPS is off.
	 */
	private void checkGpsSignalStrength(int satsInUse) {

		boolean gpsEnabled;
		LocationManager locMgr = (LocationManager) getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		gpsEnabled = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsEnabled == false) {
			mGpsSignalIcon = R.drawable.gps_gpsred;
			changeGpsIcon();
		} else if (satsInUse >= 1) {
			if (satsInUse <= 4) {
				mGpsSignalIcon = R.drawable.gps_gpsred;
				changeGpsIcon();
			} else if (satsInUse <= 8) {
				mGpsSignalIcon = R.drawable.gps_gpsyellow;
				changeGpsIcon();
			} else {
				mGpsSignalIcon = R.drawable.gps_gpsgreen;
				changeGpsIcon();
			}
		}
	}

	private void changeGpsIcon() {
		gpsSignalStrengthIcon.setImageResource(mGpsSignalIcon);
	}

	/**
	 * Created once and reused, so removeUpdates in stopTracking gets the instance that
	 * startTracking registered.
	 */
	public LocationListener getLocationListener() {
		if (mLocationListener == null) {
			mLocationListener = new RTPLocationListener();
		}
		return mLocationListener;
	}

	private class RTPLocationListener implements LocationListener {
		/**
		 * Starts false, so the first fix inside the box recentres the map; later fixes inside it
		 * do not, until the user leaves and enters again.
		 */
		boolean lastTimeInResort = false;

		@Override
		public void onLocationChanged(Location location) {
			// Stored before the icon check and box test, both of which read the new fix.
			mCurrentGeoPoint = new GeoPoint(location);
			checkGpsSignalStrength(location);
			if (currentlyInResort()) {
				if (lastTimeInResort == false) {
					lastTimeInResort = true;

					
					locateUser();
				}
			} else {
				lastTimeInResort = false;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (provider.equals(LocationManager.GPS_PROVIDER)) {
				mGpsSignalIcon = R.drawable.gps_gpsred;
				changeGpsIcon();
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (provider.equals(LocationManager.GPS_PROVIDER)) {
				mGpsSignalIcon = R.drawable.gps_gpsyellow;
				changeGpsIcon();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Only the two unavailable states turn the icon red; AVAILABLE leaves the colour to
			// later fixes.
			if (provider.equals(LocationManager.GPS_PROVIDER)) {
				switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					mGpsSignalIcon = R.drawable.gps_gpsred;
					changeGpsIcon();
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					mGpsSignalIcon = R.drawable.gps_gpsred;
					changeGpsIcon();
					break;
				}
			}
		}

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

	/**
	 * Full-screen mode shows the header with the minimize button, unlike the state set in
	 * loadLayout.
	 */
	public boolean transitionToMaximized()
	{
	 	resetMapView();
    	mOsmv.setMapTouchEnabled(true);
    	mTopBar.setVisibility(View.VISIBLE);
    	mapButtons.setVisibility(View.VISIBLE);
    	mOsmv.invalidate();
    	return super.transitionToMaximized();
	}
	
	/**
	 * Minimized mode turns off map touch and hides both header and buttons, after recentring the
	 * map.
	 */
	public boolean transitionToMinimized()
	{
	 	resetMapView();
    	mOsmv.setMapTouchEnabled(false);
    	mTopBar.setVisibility(View.GONE);
    	mapButtons.setVisibility(View.GONE);
    	mOsmv.invalidate();
    	return super.transitionToMinimized();
	}

	public int getDefaultIconResourceId() {
		return R.drawable.gps_menu_icon_map;
	}
	
	@Override
	public void stopTracking( LocationManager locMgr) 
	{
        locMgr.removeUpdates(getLocationListener());
        mLocationOverlay.disableMyLocation();
        super.stopTracking(locMgr);
    }
	
	@Override
	public void startTracking( LocationManager locMgr) 
	{
		// A minimum time and distance of 0 ask the GPS provider to report every update.
		locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, getLocationListener());
        super.startTracking(locMgr);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// The parent activity can be null, so slide touch mode is switched only when it exists;
		// onPause turns it off again.
		if(getFragment().getParentActivity() != null)
		{
			getFragment().getParentActivity().setSlideTouchMode(true);
		}
	}
	@Override
	public void onPause() 
	{
		super.onPause();
		if(getFragment().getParentActivity() != null)
		{
			getFragment().getParentActivity().setSlideTouchMode(false);
		}
	}
	

}
