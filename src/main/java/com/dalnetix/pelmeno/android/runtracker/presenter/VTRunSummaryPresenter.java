/*
 * Loads everything the run-summary screen shows for one track segment and hands it to the view.
 * loadData starts a LoadDataTask that, on a background thread, builds the formatted figures, an
 * altitude-over-time series and a de-duplicated GPS path from the database. It bundles them into a
 * VTRunSummary kept in cacheData, so later loads return that same object without querying again.
 * onPostExecute then passes the result to the view on the UI thread. The DatabaseHandler opened in
 * the constructor is shared by every load and closed in onDestroy.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTRunSummaryView;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTDaySummaryData;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTLatLng;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTMapData;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTRunSummary;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTVerticalGraphData;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointHandler;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VTRunSummaryPresenter extends VTPresenter {

    private IVTRunSummaryView view;

    private LoadDataTask dataTask;

    private VTMapData runMapData;

    private TrackSegmentEntity trackSegment;

    /**
     * Filled by the background task and read by later tasks; volatile so a value written on one
     * worker thread is seen by the next task, which may run on a different pool thread.
     */
    private volatile VTRunSummary cacheData = null;

    /**
     * Opened with the view's application context in the constructor and closed only in onDestroy.
     */
    DatabaseHandler db;

    /**
     * '#.##' keeps at most two decimals and drops trailing zeros: 3.456 gives "3.46", 3.0 gives
     * "3".
     */
    DecimalFormat toTwoPlaces = new DecimalFormat("#.##");
    /**
     * '#,###' rounds to a whole number with grouping separators: 12345.6 gives "12,346" in an
     * English locale.
     */
    DecimalFormat largeNumber = new DecimalFormat("#,###");

    public VTRunSummaryPresenter(IVTRunSummaryView view, TrackSegmentEntity track) {
        this.view = view;
        this.trackSegment = track;

        db = new DatabaseHandler(view.getAppContext());
    }

    public TrackSegmentEntity getTrack() {
        return trackSegment;
    }

    // =====================================================================================
    // Public Method
    // =====================================================================================

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void loadData() {
        // A running task is cancelled so only the newest one reaches onPostExecute; AsyncTask
        // calls onCancelled instead of onPostExecute for a cancelled task.
        if (dataTask != null) {
            dataTask.cancel(true);
        }

        dataTask = new LoadDataTask();
        // On newer versions the shared thread pool is requested explicitly so this task need not
        // queue behind other AsyncTasks. executeOnExecutor needs API 11, which is why the method
        // is marked @TargetApi.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            dataTask.execute();
        } else {
            dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void onDestroy() {

        db.close();

        if (dataTask != null) {
            dataTask.cancel(true);
        }
        // Clearing these drops the finished or cancelled task and the stored path; cacheData is
        // left as it is.
        dataTask = null;

        runMapData = null;
    }

    /**
     * Null until a load has built the map data in the background, and null again after onDestroy.
     */
    public VTMapData getDayMapData() {
        return runMapData;
    }

    private class LoadDataTask extends AsyncTask<Void, Void, VTRunSummary> {

        private VTDaySummaryData loadSummaryData() {
            VTDaySummaryData summaryData = new VTDaySummaryData();

            // Settings are read at load time, so a unit change shows only in a summary that is not
            // already cached.
            boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
            boolean isHideMaxSpeed = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed();

            String verticalValue = toTwoPlaces.format(trackSegment.getVertDistanceDown_M_or_Feet(isMetric));

            // getDistanceByIOS works on a list, so the single segment is wrapped in one.
            ArrayList<TrackSegmentEntity> lst = new ArrayList<TrackSegmentEntity>();
            lst.add(trackSegment);
            String distanceValue = toTwoPlaces.format(ConversionFactors.km_or_miles(isMetric, trackSegment.getDistanceByIOS(lst)));

            String maxSpeedValue = toTwoPlaces.format(trackSegment.getTopSpeedDown(isMetric));
            // When max speed is hidden, the same slot carries the average moving speed instead, so
            // no top speed reaches the view.
            if (isHideMaxSpeed) {
                maxSpeedValue = toTwoPlaces.format(trackSegment.getAvgMovingSpeedDown(isMetric));
            }

            String startAltitudeValue = largeNumber.format(ConversionFactors.m_or_feet(isMetric, trackSegment.getStartAltitude()));
            String endAltitudeValue = largeNumber.format(ConversionFactors.m_or_feet(isMetric, trackSegment.getEndAltitude()));

            summaryData.setDistanceValue(distanceValue);
            summaryData.setDurationValue(trackSegment.getDurationAsString());
            summaryData.setMaxAltitudeValue(endAltitudeValue);
            summaryData.setMaxSpeedValue(maxSpeedValue);
            summaryData.setRunsValue(startAltitudeValue);
            summaryData.setVerticalValue(verticalValue);

            return summaryData;
        }

        private VTMapData loadMapData() {
            TrackInterface track = trackSegment;
            Cursor cursor;

            // A whole-day TrackEntity has its waypoints looked up by track id; any other segment
            // is looked up as a run.
            if (track instanceof TrackEntity) {
                cursor = db.getWayPointsForTrackId(trackSegment.getId(), false);
            } else {
                cursor = db.getWayPointsForRunId(trackSegment.getId(), false);
            }

            int latColIdex = cursor.getColumnIndex("Latitude");
            int lngColIdex = cursor.getColumnIndex("Longitude");
            int tiColIdex = cursor.getColumnIndex("iTimeStamp");

            ResortGPSInfo mResortGpsInfo = PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo();

            VTMapData mapData = new VTMapData();
            ArrayList<VTLatLng> list = new ArrayList<VTLatLng>();
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    list.add(new VTLatLng(cursor.getDouble(latColIdex), cursor.getDouble(lngColIdex), cursor.getLong(tiColIdex)));
                } while (cursor.moveToNext());
            }

            cursor.close();

            // With no recorded points the path falls back to the resort's front-door position, so
            // the map always has at least one location.
            if (list.size() == 0) {
                list.add(new VTLatLng(mResortGpsInfo.getFrontDoorGPS().getLatitude(), mResortGpsInfo.getFrontDoorGPS().getLongitude()));
            }

            // idx always equals cacheList's size, since the two grow together.
            int idx = 0;
            ArrayList<VTLatLng> cacheList = new ArrayList<VTLatLng>();
            ArrayList<VTLatLng> returnList = new ArrayList<VTLatLng>();
            for (int i = 0; i < list.size(); i++) {
                VTLatLng location = list.get(i);

                // Equality here is VTLatLng.equals; a location not seen before is always kept.
                if (!cacheList.contains(location)) {

                    cacheList.add(location);
                    returnList.add(location);

                    idx++;
                } else {

                    // a repeated location is kept only when it was first seen more than 6 points ago
                    int c = cacheList.indexOf(location);
                    // indexOf gives the first occurrence, so a point first kept at position 2 with
                    // idx now 10 gives 10 - 2 = 8 > 6 and is kept again, while at idx 7 the gap is
                    // 5 and it is dropped. A repeat of the very first point (c == 0) is never
                    // kept.
                    if (c > 0 && idx - c > 6) {

                        cacheList.add(location);
                        returnList.add(location);

                        idx++;
                    }

                }

            }
            mapData.setLocationList(returnList);
            return mapData;
        }

        private VTVerticalGraphData loadGraphData() {
            VTVerticalGraphData verticalData = new VTVerticalGraphData();
            ArrayList<VTVerticalGraphData.VTAltitudeData> wayPointsList = new ArrayList<VTVerticalGraphData.VTAltitudeData>();

            Cursor cursor = db.getWayPointsForRunId(trackSegment.getId(), false);

            boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
            // Thins the series to roughly 1000 points: 999 rows give a rate of 1 and keep every
            // row, 2500 rows give 3 and keep positions 0, 3, 6, ... for 834 points.
            int sampleRate = cursor.getCount() / 1000 + 1;

            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    if (cursor.getPosition() % sampleRate == 0) {
                        WayPointEntity entity = WayPointHandler.fromCursor(cursor);
                        VTVerticalGraphData.VTAltitudeData altitudeData = new VTVerticalGraphData.VTAltitudeData();
                        altitudeData.setX(entity.getTimestamp().getTime());
                        // Altitude is converted to metres or feet and rounded to a whole unit.
                        altitudeData.setAltitude(Math.round(ConversionFactors.m_or_feet(isMetric, entity.getAltitude())));
                        wayPointsList.add(altitudeData);
                    }

                }
                cursor.close();
            }
            verticalData.setAltitudeList(wayPointsList);
            return verticalData;
        }

        @Override
        protected VTRunSummary doInBackground(Void... params) {
            // Built only while nothing is cached; once cacheData is set, later loads skip the
            // database and return the same object.
            if (cacheData == null) {

                VTRunSummary summary = new VTRunSummary();

                summary.setDataSummary(loadSummaryData());
                summary.setVerticalSummary(loadGraphData());

                VTMapData mapData = loadMapData();
                summary.setMapSummary(mapData);
                // The map part is also stored on its own for getDayMapData.
                runMapData = mapData;
                cacheData = summary;
            }

            return cacheData;
        }

        @Override
        protected void onPostExecute(VTRunSummary result) {
            // The hide-max-speed flag is read again here on the UI thread and passed along, since
            // the speed slot may hold the average speed instead.
            boolean isHideMaxSpeed = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed();
            view.presentation(result, isHideMaxSpeed);
        }

    }

}
