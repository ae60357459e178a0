package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.database.Cursor;
import android.os.Bundle;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTLatLng;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTMapData;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;

import java.util.ArrayList;

/**
 * "Map" tab of OldMyDayDetailsFragment (a day's TrackEntity) and RunDetailFragment (a run's
 * TrackSegmentEntity). Both pass the track under TrackInterface's class name; this turns its way
 * points into the "MapData" argument that ShowMapFragment draws.
 */
public class TabDayMapFragment extends ShowMapFragment {

    private static final String MAP_DATA = "MapData";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // A recreated fragment keeps its arguments, so the way points are read only once.
        if (data != null && !data.containsKey(MAP_DATA)) {
            TrackInterface track = (TrackInterface) data.getSerializable(TrackInterface.class.getName());
            if (track != null) {
                data.putSerializable(MAP_DATA, loadMapData(track));
            }
        }
    }

    /**
     * A day is looked up by track id, a run by run id. With no way points the map shows the
     * resort front door.
     */
    private VTMapData loadMapData(TrackInterface track) {
        ArrayList<VTLatLng> list = new ArrayList<VTLatLng>();
        DatabaseHandler db = new DatabaseHandler(getActivity());
        Cursor wayPoints;
        if (track instanceof TrackEntity) {
            wayPoints = db.getWayPointsForTrackId(track.getId(), false);
        } else {
            wayPoints = db.getWayPointsForRunId(track.getId(), false);
        }
        if (wayPoints != null) {
            int latColumn = wayPoints.getColumnIndex("Latitude");
            int longColumn = wayPoints.getColumnIndex("Longitude");
            int timeColumn = wayPoints.getColumnIndex("iTimeStamp");
            if (wayPoints.moveToFirst()) {
                do {
                    list.add(new VTLatLng(wayPoints.getDouble(latColumn),
                            wayPoints.getDouble(longColumn), wayPoints.getLong(timeColumn)));
                } while (wayPoints.moveToNext());
            }
            wayPoints.close();
        }
        db.close();

        if (list.isEmpty()) {
            ResortGPSInfo gpsInfo = PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo();
            if (gpsInfo != null && gpsInfo.getFrontDoorGPS() != null) {
                list.add(new VTLatLng(gpsInfo.getFrontDoorGPS().getLatitude(), gpsInfo.getFrontDoorGPS().getLongitude()));
            }
        }

        VTMapData mapData = new VTMapData();
        mapData.setId(String.valueOf(track.getId()));
        mapData.setLocationList(list);
        return mapData;
    }
}
