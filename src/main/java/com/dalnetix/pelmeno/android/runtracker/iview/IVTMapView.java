/*
 * Single callback through which a map view receives each new Location.
 */
package com.dalnetix.pelmeno.android.runtracker.iview;

import android.location.Location;

public interface IVTMapView {
	void updateLocation(Location location);
}
