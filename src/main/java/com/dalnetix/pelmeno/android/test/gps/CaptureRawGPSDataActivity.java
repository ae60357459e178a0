package com.dalnetix.pelmeno.android.test.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.RawWayPointEntity;

/**
 * Debug screen (shown when the capture_raw_gps string is "true"): while it is in front, every GPS
 * fix is stored in the RawWayPoint table and the count and last fix are shown.
 */
public class CaptureRawGPSDataActivity extends Activity implements LocationListener {
	private static final String TAG = "CaptureRawGPSDataActivity";

	private DatabaseHandler db;
	private LocationManager locationManager;
	private TextView statusView;
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusView = new TextView(this);
		statusView.setText("Waiting for GPS...");
		setContentView(statusView);
		db = new DatabaseHandler(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		} catch (RuntimeException e) {
			// No GPS provider, or the location permission is missing.
			Log.e(TAG, "requestLocationUpdates", e);
			statusView.setText("GPS not available: " + e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		locationManager.removeUpdates(this);
		super.onPause();
	}

	@Override
	public void onLocationChanged(Location location) {
		db.saveRawWayPoint(new RawWayPointEntity(location));
		count++;
		statusView.setText("Captured: " + count + "\nlat " + location.getLatitude() + "\nlon " + location.getLongitude()
				+ "\nalt " + location.getAltitude() + "\nspeed " + location.getSpeed() + "\naccuracy " + location.getAccuracy());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		statusView.setText("GPS is off");
	}
}
