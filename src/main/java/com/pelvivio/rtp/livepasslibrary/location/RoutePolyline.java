/*
 * Draws a route on a Google map as a polyline of straight segments and builds a camera move that
 * frames it. addRoutePolyline returns the Polyline whose points zoomToFit later reads, so the two
 * are called in that order.
 */
package com.pelvivio.rtp.livepasslibrary.location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class RoutePolyline {
	public static Polyline addRoutePolyline(GoogleMap map, LatLng[] points, int color, float width) {
		// A null or empty array adds nothing and returns null, and zoomToFit then also returns
		// null.
		if (points == null || points.length < 1)
			return null;
		return map.addPolyline(new PolylineOptions().color(color).width(width).geodesic(false).add(points));
	}
	
	public static CameraUpdate zoomToFit(Polyline polyline, int paddingPx) {
		if (polyline == null)
			return null;
		
		LatLngBounds bounds = null;
		
		// start just outside the valid coordinate range so any point narrows the bounds
		double southwestLatitude = 91.0;
		double northeastLatitude = -91.0;
		double southwestLongitude = 181.0;
		double northeastLongitude = -181.0;
		
		List<LatLng> points = polyline.getPoints();
		// One pass tracks the smallest and largest latitude and longitude; e.g. points (10,20) and
		// (12,18) give southwest (10,18) and northeast (12,20).
		for (LatLng point : points) {
			double latitude = point.latitude;
			double longitude = point.longitude;
			if (latitude < southwestLatitude) {
				southwestLatitude = latitude;
			}
			if (latitude > northeastLatitude) {
				northeastLatitude = latitude;
			}
			if (longitude < southwestLongitude) {
				southwestLongitude = longitude;
			}
			if (longitude > northeastLongitude) {
				northeastLongitude = longitude;
			}
		}
		
		LatLng southwest = new LatLng(southwestLatitude, southwestLongitude);
		LatLng northeast = new LatLng(northeastLatitude, northeastLongitude);
		bounds = new LatLngBounds(southwest, northeast);
		
		// paddingPx pixels are kept clear on every side of the framed bounds.
		return CameraUpdateFactory.newLatLngBounds(bounds, paddingPx);
	}
}
