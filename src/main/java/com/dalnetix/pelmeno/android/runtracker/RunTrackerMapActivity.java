/*
 * Displays a recorded track on a Google map and can export it as KML. onCreate takes the track
 * from the launching intent and opens a database handle. It loads the track's waypoints through a
 * cursor, by track id for a TrackEntity and by run id otherwise, and copies them into a
 * PathOverlay that draws them as a polyline. A button switches between satellite and map views,
 * keeping the current mode in its view tag. makeEmailBodyText summarizes the track in metric or
 * imperial units, and makeKmlFile writes the same waypoints as a KML file. Both the map and the
 * export need db to be open, and it is closed in onDestroy.
 */
package com.dalnetix.pelmeno.android.runtracker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RunTrackerMapActivity extends MapActivity {

	private static final String TAG = "RunTrackerMapActivity";

	MapView mapView;
	MapController mc;
	DatabaseHandler db;
	TrackInterface track;
	boolean boundsInitialized = false;
	/**
	 * Set only by updateExternalStorageState and read by makeKmlFile right after it is refreshed.
	 */
	private boolean mExternalStorageAvailable;
    private boolean mExternalStorageWriteable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.verttracker_daydetail_map);

		mapView = (MapView) findViewById(R.id.mapView);
		// Opened before createForMap, which queries it, and closed in onDestroy.
		db = new DatabaseHandler(getBaseContext());

		// The launching intent must carry the track as a Serializable extra keyed by the
		// TrackInterface class name; createForMap dereferences it at once.
		track = (TrackInterface) getIntent().getSerializableExtra(TrackInterface.class.getName());
		// Must run after mapView is looked up, because plotWayPoints and the PathOverlay
		// constructor both use mapView.
		createForMap();
		setUpTileButton();
	}

	@Override
	protected void onDestroy() {
		if (db != null)
			db.close();
		super.onDestroy();
	}

	private void createForMap() {
		Cursor wayPoints;
		// A TrackEntity is a whole track and its points are fetched by track id; any other
		// TrackInterface is fetched by run id.
		if(track instanceof TrackEntity) {
			wayPoints = db.getWayPointsForTrackId(track.getId(), false);
		} else {
			wayPoints = db.getWayPointsForRunId(track.getId(), false);
		}
		plotWayPoints(wayPoints);
		// Closing here is fine because plotWayPoints copied every row into new GeoPoint objects
		// held by the overlay.
		wayPoints.close();
	}

	/**
	 * Set up the tile button to switch between satellite and map views
	 */
	private void setUpTileButton() {

		Button mapSatelliteButton = (Button) findViewById(R.id.map_satellite_button);

		// The tag holds the mode now shown and starts as satellite, while the button text names
		// the mode a press switches to.
		mapSatelliteButton.setTag("satellite");
		mapView.setSatellite(true);
		
		mapSatelliteButton.setBackgroundResource(R.drawable.verttracker_map_button);
		mapSatelliteButton.setText(R.string.map);

		View.OnClickListener satelliteButtonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast is valid because the tag is always set to a String before the listener
				// is attached; "map" means map view is showing, so the press goes back to
				// satellite.
				if (((String) v.getTag()).equalsIgnoreCase("map")) {
					v.setTag("satellite");
					mapView.setSatellite(true);

					mapSatelliteButton.setBackgroundResource(R.drawable.verttracker_map_button);
					mapSatelliteButton.setText(R.string.map);
				} else {
					v.setTag("map");
					mapView.setSatellite(false);

					mapSatelliteButton.setBackgroundResource(R.drawable.verttracker_satellite_button);
					mapSatelliteButton.setText(R.string.satellite);

				}
				
			}
		};
		mapSatelliteButton.setOnClickListener(satelliteButtonListener);
	}

	/**
	 * MapActivity requires this; false reports that no route information is being shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	// ---------------------------------------------
	// External storage for KML output

	// Checks if external storage is available for read and write
	void updateExternalStorageState() {
		// MEDIA_MOUNTED makes both flags true, MEDIA_MOUNTED_READ_ONLY makes storage available but
		// not writeable, and any other state clears both.
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}
	
	// ---------------------------------------------
	// Create email information
	private String makeEmailBodyText()
	{
		// This one setting picks both the conversion and the unit label for every figure below.
		boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		StringBuilder message = new StringBuilder();
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);		
		// Rounds to at most two decimals and drops trailing zeros, so 3.14159 becomes "3.14" and
		// 12.50 becomes "12.5".
		DecimalFormat doubleFormat = new DecimalFormat("#.##");
		
		message.append(this.getString(R.string.runtracker_track_for)).append(formatter.format(track.getStartDateTime()));
		message.append("\n" + this.getString(R.string.runtracker_total_vertical_cap) + ": ").append(
			doubleFormat.format(ConversionFactors.m_or_feet(isMetric, track.getVertDistanceDown()))).append( ' ' ).append((isMetric? this.getString(R.string.m) : this.getString(R.string.ft)));
		message.append("\n" + this.getString(R.string.runtracker_total_distance_cap) + ": ").append(
			doubleFormat.format(ConversionFactors.km_or_miles(isMetric, track.getDistanceDown()))).append( ' ' ).append((isMetric? this.getString(R.string.km) : this.getString(R.string.miles)));

		// When the hide-max-speed option is on, the average speed line is left out as well as the
		// maximum.
		if(showMaxSpeed()) {
			message.append("\n" + this.getString(R.string.runtracker_speed_maximum_cap) + ": ").append(
					doubleFormat.format(ConversionFactors.kph_or_mph(isMetric, track.getTopSpeedDown()))).append( ' ' ).append((isMetric? this.getString(R.string.kph) : this.getString(R.string.mph)));
			message.append("\n" + this.getString(R.string.runtracker_speed_avg_cap) + ": ").append(
					doubleFormat.format(ConversionFactors.kph_or_mph(isMetric, track.getAvgMovingSpeedDown()))).append( ' ' ).append((isMetric? this.getString(R.string.kph) : this.getString(R.string.mph)));
		}
		
		message.append("\n\n" + this.getString(R.string.runtracker_kml_attachment));
		message.append("\n\n" + getResources().getString(R.string.kml_email_footer));
		
		return message.toString();
	}

	/**
	 * Helper method to check the hide max speed verttracker option
	 * @return true if the max speed should be shown
	 */
	private static boolean showMaxSpeed() {
		return PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed() == false;
	}

	// ---------------------------------------------
	// KML Data

	// Create the KML data as a string
	private String makeKmlFile() throws IOException {

		// The flags are refreshed first, and the bare IOException is thrown before any cursor is
		// opened, so nothing needs closing on that path.
		updateExternalStorageState();
		if (!mExternalStorageAvailable || !mExternalStorageWriteable) {
			throw new IOException();
		}
		// Use the app's external files directory
		File folder = this.getBaseContext().getExternalFilesDir(null);
		// For track id 42 the name is "Track42_" followed by the start date as month-day-year and
		// ".kml".
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
		File file = new File(folder, "Track" + track.getId() + "_" + formatter.format(track.getStartDateTime()) + ".kml");

		// The cursor is chosen the same way as in createForMap, so the file holds the same points
		// as the map.
		Cursor dataCursor = (track instanceof TrackEntity)
				? db.getWayPointsForTrackId(track.getId(), false)
				: db.getWayPointsForRunId(track.getId(), false);

		try {
			folder.mkdirs();
			String output = createFileString(dataCursor);
			FileOutputStream fos = new FileOutputStream ( file );
			try {
				fos.write ( output.getBytes() );
			} finally {
				// The inner finally closes the stream even when the write throws.
				fos.close();
			}

			// Inform media scanner
			MediaScannerConnection.scanFile(this, new String[] { file
					.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}
					});
		} catch (IOException e) {
			Log.w("ExternalStorage", "Error writing " + file, e);
			// The error is logged and then rethrown so the caller still sees it, and the outer
			// finally closes the cursor on both success and failure.
			throw e;
		} finally {
			dataCursor.close();
		}
		// Returns the path of the written file, not the KML text.
		return file.getPath();
	}

	/**
	 * Builds a KML document with one Placemark holding a LineString. The Placemark's description
	 * is the track's start date and time, and its line uses the "blueLine" style; KML colors are
	 * aabbggrr, so ffff0000 is opaque blue.
	 */
	private String createFileString(Cursor dataCursor) {
		DateFormat mDateFormat = DateFormat.getDateTimeInstance();
		
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		builder.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n");
		builder.append("	<Document>\n");
		builder.append("		<Style id=\"blueLine\">\n");
		builder.append("			<LineStyle>\n");
		builder.append("				<color>ffff0000</color>\n");
		builder.append("				<width>4</width>\n");
		builder.append("			</LineStyle>\n");
		builder.append("		</Style>\n");
		builder.append("		<Placemark>\n");
		builder.append("			<name>" + getResources().getString(R.string.kml_email_xml_name) + "</name>\n");
		builder.append("			<description>");
		builder.append(mDateFormat.format(track.getStartDateTime()));
		builder.append("</description>\n");

		builder.append("			<styleUrl>#blueLine</styleUrl>\n");
		builder.append("			<LineString>\n");
		builder.append("			<coordinates>\n");
		// getColumnIndex returns -1 when a column name is absent.
		int latN = dataCursor.getColumnIndex("Latitude");
		int lonN = dataCursor.getColumnIndex("Longitude");
		int altN = dataCursor.getColumnIndex("Altitude");

		// A cursor with no rows leaves the coordinates element empty.
		if (dataCursor != null && dataCursor.moveToFirst()) {
			do {
				// KML wants each tuple as longitude,latitude,altitude, so longitude is written
				// first even though latitude is fetched first.
				builder.append(dataCursor.getFloat(lonN) + ",");
				builder.append(dataCursor.getFloat(latN) + ",");
				builder.append(dataCursor.getFloat(altN) + "\n");
			} while (dataCursor.moveToNext());
		}
		builder.append("			</coordinates>\n");
		builder.append("			</LineString>\n");
		builder.append("		</Placemark>\n");
		builder.append("	</Document>\n");
		builder.append("</kml>");
		return builder.toString();
	}

	public void plotWayPoints(Cursor wayPoints) {
		// Zoom 15 is set here and again after the points are added.
		mapView.getController().setZoom(15);
		int latColumn = wayPoints.getColumnIndex("Latitude");
		int longColumn = wayPoints.getColumnIndex("Longitude");
		// The overlay is built after mapView exists because its constructor captures the map's
		// projection.
		PathOverlay path = new PathOverlay(this.getBaseContext());
		ResortGPSInfo mResortGpsInfo = PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo();

		// The resort front-door position is the fallback center when the cursor has no rows;
		// degrees become integer microdegrees, so 45.5 becomes 45500000.
		GeoPoint firstPoint = new GeoPoint((int) (mResortGpsInfo.getFrontDoorGPS().getLatitude() * 1E6), (int) (mResortGpsInfo.getFrontDoorGPS()
				.getLongitude() * 1E6));

		boolean firstTime = true;

		// Create List of Waypoints for track
		if (wayPoints != null && wayPoints.moveToFirst()) {
			do {
				// The multiply-and-cast truncates toward zero, dropping anything below one
				// microdegree.
				GeoPoint p = new GeoPoint((int) (wayPoints.getFloat(latColumn) * 1E6), (int) (wayPoints.getFloat(longColumn) * 1E6));

				if (firstTime) {
					// The first waypoint replaces the fallback, so the map centers on the start of
					// the track.
					firstPoint = p;
					firstTime = false;
				}

				path.addPoint(p);
			} while (wayPoints.moveToNext());
		}

		mapView.setBuiltInZoomControls(true);
		mc = mapView.getController();
		mc.setZoom(15);
		// The overlay is added and the map centered before invalidate asks for a redraw.
		mapView.getOverlays().add(path);
		mapView.getController().setCenter(firstPoint);
		mapView.invalidate();
	}


	
	
	/*
	 smallest exponent n for which 2^n is greater than the given value
	 */
	public static int getNextSquareNumberAbove(float value) {
		// For value 5, result steps 1, 2, 4, 8 and the loop ends with exponent 3, since 8 is the
		// first power above 5; any value below 1 returns 0 without looping.
		int exponent = 0;
		int result = 1;
		int i=1;
		while( !(result > value) ) {
			exponent = i;
			result *= 2;
			i+=1;
		}
		return exponent;
	}
	
	/**
	 * Holds the track's GeoPoints and, on every draw, projects them to screen pixels and strokes
	 * them as one connected line.
	 */
	private class PathOverlay extends Overlay {


		Paint paint;
		private Projection projection;
		private ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

		public PathOverlay(Context context) {
			super();
			this.projection = mapView.getProjection();
		}

		public void addPoint(GeoPoint geoPoint) {
			points.add(geoPoint);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);

			// The paint is created on the first draw and reused after that.
			if (paint == null) {
				paint = new Paint();
				paint.setDither(true);
				paint.setColor(Color.BLUE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeWidth(2);
			}

			// The path is rebuilt on each draw because pixel positions change whenever the map
			// pans or zooms. The loop projects the first point again, so its first segment has
			// zero length, and an empty list draws an empty path.
			Path path = new Path();
			if (!points.isEmpty()) {
				GeoPoint firstGeoPoint = points.get(0);
				Point point = new Point();
				projection.toPixels(firstGeoPoint, point);
				path.moveTo(point.x, point.y);

				for (GeoPoint geoPoint : points) {
					projection.toPixels(geoPoint, point);
					path.lineTo(point.x, point.y);
				}
			}

			canvas.drawPath(path, paint);
		}
	}
}
