/*
 * Builds the list of downhill runs for one day's track and hands it to the view. loadData starts a
 * LoadDataTask that reads the segments db.getTrackSegmentDownByTrack returns and turns each into a
 * list item with its start time, vertical and distance in the user's units. The task sorts the
 * items by date, numbers them and caches the list in cacheData so reloads skip the database. The
 * view receives the list on the UI thread in onPostExecute. onDestroy closes the shared
 * DatabaseHandler, cancels any pending task and clears the cache.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTRunsOfDayView;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTListItem;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.util.StringUtils;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VTRunsOfDayPresenter extends VTPresenter {

    private IVTRunsOfDayView view;
    private LoadDataTask dataTask;

    private TrackEntity track;
    /**
     * Null until the first load finishes building it, and cleared again in onDestroy.
     */
    private ArrayList<VTListItem> cacheData = null;

    private DatabaseHandler db;


    public VTRunsOfDayPresenter(IVTRunsOfDayView view, TrackEntity track) {
        this.view = view;
        this.track = track;
        db = new DatabaseHandler(view.getAppContext());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void loadData() {

        // A previous task is cancelled so a stale one does not deliver its list after the new one.
        if (dataTask != null) {
            dataTask.cancel(true);
        }
        dataTask = new LoadDataTask();
        // executeOnExecutor does not exist before API 11, so plain execute is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dataTask.execute();
        } else {
            dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public TrackInterface getTrackSegmentById(long trackId) {
        // Queries the database directly on the calling thread, outside the background task.
        return db.getTrackSegmentById(trackId);
    }

    @Override
    public void onDestroy() {

        db.close();

        if (dataTask != null) {
            dataTask.cancel(true);
        }

        dataTask = null;
        cacheData = null;
    }

    public TrackEntity getTrack() {
        return track;
    }

    /**
     * Orders items by ascending date, so the earliest run comes first.
     */
    private class RunComparable implements Comparator<VTListItem> {
        @Override
        public int compare(VTListItem item1, VTListItem item2) {
            return (item1.getDate().compareTo(item2.getDate()));
        }
    }

    private class LoadDataTask extends AsyncTask<Void, Void, ArrayList<VTListItem>> {

        @Override
        protected ArrayList<VTListItem> doInBackground(Void... params) {

            if (cacheData == null) {

                ArrayList<VTListItem> sortedList = new ArrayList<VTListItem>();

                List<TrackSegmentEntity> trackSegments = db.getTrackSegmentDownByTrack(track);

                // When no segments come back, an empty list is cached and shown.
                if (trackSegments != null) {

                    boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();

                    String verticalUnit;
                    // Unit labels are resolved once before the loop and used for every item.
                    if (isMetric) {
                        verticalUnit = view.getAppContext().getString(R.string.m);
                    } else {
                        verticalUnit = view.getAppContext().getString(R.string.ft);
                    }

                    String distanceUnit;
                    if (isMetric) {
                        distanceUnit = view.getAppContext().getString(R.string.km);
                    } else {
                        distanceUnit = view.getAppContext().getString(R.string.miles_abbrev);
                    }

                    for (TrackSegmentEntity rt : trackSegments) {
                        double vertical = rt.getVertDistanceDown_M_or_Feet(isMetric);

                        double distance = rt.getDistanceDown_KM_or_Miles(isMetric);

                        DaysSynchronizedService.SyncState state = rt.getSyncStatus();

                        // The title set here is overwritten after sorting; the subtitle reads
                        // "<start time> - Vertical: <value> (<unit>); Distance: <value> (<unit>)".
                        VTListItem mockItem = new VTListItem(
                                rt.getId(),
                                "Runs",
                                StringUtils.timeStringFromDate(view.getAppContext(), rt.getStartDateTime()) + " - Vertical: " + StringUtils.stringWith2Decimals(vertical) + " (" + verticalUnit + "); Distance: " + StringUtils.stringWith2Decimals(distance) + " (" + distanceUnit + ")",
                                state, rt.getStartDateTime());

                        sortedList.add(mockItem);
                    }

                    Collections.sort(sortedList, new RunComparable());

                    int i = 0;
                    for (VTListItem item : sortedList) {
                        // Numbering follows the sorted order, so three runs get "Runs 1" to "Runs
                        // 3" from earliest to latest.
                        item.setTitle("Runs " + (++i));
                    }
                }

                // A copy is cached, and that same copy is returned on later loads.
                cacheData = new ArrayList<VTListItem>(sortedList);
            }

            return cacheData;
        }

        @Override
        protected void onPostExecute(ArrayList<VTListItem> result) {
            // Runs on the UI thread, and only for a task that was not cancelled.
            view.presentation(result);
        }

    }

}
