/*
 * Shows a home tile whose title reports how many runs are groomed or open. The cached report is
 * read in setupContentTitleForTileView, and getLayout applies it when needUpdate is set. getLayout
 * then posts a GET request for every feed setting named "RunFeed". done() moves a 200 response
 * onto the UI thread, where onRetreiveData parses it, caches it under "RunsReportFeed" and
 * recounts. The count replaces "{openRunCount}" in the tile's content text, and until then the
 * title shows "--".
 */
package com.pelvivio.rtp.livepasslibrary.fragment.tiles;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTileLayout;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.pelvivio.rtp.livepasslibrary.settings.cache.RunsReportFeed;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.dalnetix.pelmeno.android.snowreport.TrailGroomingReportParser;
import com.dalnetix.pelmeno.feeds.groomingReport.AreaRuns;
import com.dalnetix.pelmeno.feeds.groomingReport.GroomingReportType;
import com.dalnetix.pelmeno.feeds.groomingReport.RunDef;

import java.net.HttpURLConnection;

/**
 * Implements HttpAPICallbacker so that the HttpGetAPI workers started in startFeedsUpdate report
 * back through done().
 */
public class RunsTileLayout extends BaseTileLayout implements HttpAPICallbacker {
    private static final String TAG = RunsTileLayout.class.getSimpleName();
    private RunsReportFeed runsReportFeed;
    /**
     * Placeholder in the tile's content text; String.replace swaps every occurrence of it for the
     * count.
     */
    private String tagOfRuns = "{openRunCount}";
    /**
     * Last computed count. updateRuns resets it to -1 at the start, and it stays -1 when no report
     * is present.
     */
    private int orc = 0;
    private RelativeLayout tileLayout = null;
    public RunsTileLayout(HomeTile tile, Activity activity) {
        super(tile, activity);
    }

    @Override
    public RelativeLayout getLayout() {
        // Stored first because updateOpenRunCount finds the title view through this field and does
        // nothing while it is null.
        this.tileLayout = super.getLayout();

        // runsReportFeed is only set by setupContentTitleForTileView or onRetreiveData, so with
        // neither run yet no count is written here.
        if (runsReportFeed != null && runsReportFeed.getReport() != null && needUpdate) {
            Log.d(TAG, "FeedCache RunsTileLayout setupContentTitleForTileView: " + runsReportFeed);
            this.updateRuns();
        }

        this.startFeedsUpdate();

        return tileLayout;
    }

    /**
     * A run counts once if it is groomed, open or both. For example, runs (groomed, closed), (not
     * groomed, open), (groomed, open) and (neither) give 3.
     */
    private void updateRuns() {
        Log.d(TAG, "FeedCache updateRuns methods");

        orc = -1;
        if (runsReportFeed != null && runsReportFeed.getReport() != null) {
            orc = 0;
            for (AreaRuns runs : runsReportFeed.getReport().getAreas() ) {
                for (RunDef def : runs.getRuns()) {
                    boolean groomed = def.isGroomed();
                    boolean open = def.isOpen();
                    if (groomed || open){
                        orc++;
                    }
                }
            }
        }

        Log.d(TAG, "FeedCache updateRuns runs count = " + orc + ", layout=" + tileLayout);
        if (orc > -1) {
            updateOpenRunCount(orc);
        }
    }

    @Override
    public void setupContentTitleForTileView(View parent, HomeTile tile, int titleResId, int tileWidth) {
        // Replaces runsReportFeed with whatever the cache returns, including a report fetched
        // earlier by this tile.
        runsReportFeed = (RunsReportFeed) FeedCache.sharedCache().getFeedsFromCache("RunsReportFeed", 1);
        Log.d(TAG, "FeedCache Runs Home Tile setupContentTitleForTileView " + runsReportFeed);
        TextView titleView = (TextView) parent.findViewById(titleResId);
        if (titleView != null) {
            String contentTitle = tile.getContentText();
            if (contentTitle != null && ! contentTitle.equals(""))  {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText("--");

            }
            else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setupBackgroundImageForTileView(View parent, int backgroundViewResId, HomeTile tile) {
    ImageView backgroundLayout = (ImageView) parent.findViewById(backgroundViewResId);
    if (backgroundLayout != null) {
        String imgUrl = tile.getBackgroundImage();
        if (imgUrl != null && ! imgUrl.equals("")) {
            super.setupBackgroundImageForTileView(parent, backgroundViewResId, tile);
        }
        else {
            if (tile.getTileWidth() == HomeTileLayout.TileWidth.TileWidthSingleSize) {
                backgroundLayout.setImageResource(R.drawable.run_tile_half);
            }
            else {
                backgroundLayout.setImageResource(R.drawable.run_tile_full);
            }
        }
    }
}

    /**
     * A count below 1 hides the title. Otherwise the placeholder is filled in, so "{openRunCount}
     * runs groomed" with 5 becomes "5 runs groomed". Content text without the placeholder is shown
     * unchanged.
     */
    private void updateOpenRunCount(Integer openRunCount) {
        if (tileLayout != null) {
            TextView runsView = (TextView) tileLayout.findViewById(R.id.tileContentTitle);
            if (openRunCount < 1) {
                runsView.setVisibility(View.INVISIBLE);
            } else {
                String contentTitle = tile.getContentText();
                if (contentTitle != null && !contentTitle.equals("")) {
                    int locationOfTag = contentTitle.indexOf(this.tagOfRuns);
                    if (locationOfTag >=0 && locationOfTag < contentTitle.length()) {
                        contentTitle = contentTitle.replace(this.tagOfRuns, "" + openRunCount);
                    }

                    runsView.setVisibility(View.VISIBLE);
                    runsView.setText(contentTitle);
                } else {
                    runsView.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Each settings entry named "RunFeed" gets its own request. The request is built and executed
     * from a runnable posted to the application's main looper.
     */
    public void startFeedsUpdate() {
        ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();
        for (final LiveFeedSetting feedSetting : appSettings.getFeedSettings().getSettings()) {
            Log.d(TAG, "startFeedsUpdate Runs: " + feedSetting.getFeedClassName());
            if (feedSetting.getFeedClassName().equals("RunFeed")) {
                Handler mainHandler = new Handler(MainApp.getUniqueInstance().getMainLooper());
                Runnable appSettingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        HttpAPIRequest request = new HttpAPIRequest();
                        request.setUrl(feedSetting.getUrl());
                        // Tagging the request with the feed class name lets done() recognise the
                        // response as a run feed.
                        request.setRequestTag(feedSetting.getFeedClassName());

                        HttpGetAPI worker = new HttpGetAPI(RunsTileLayout.this);
                        worker.execute(request);
                    }
                };
                mainHandler.post(appSettingRunnable);

            }
        }
    }

    /**
     * A parse exception keeps the current report and its count. A null result without an exception
     * replaces the current report with an empty, uncached one and recounts from it. The lift tile
     * also keeps its old report on an exception.
     */
    private void onRetreiveData(String data) {
        TrailGroomingReportParser parser = new TrailGroomingReportParser();
        GroomingReportType trailGroomingReport = null;
        try {
            trailGroomingReport = parser.parseString(data);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            return;
        }
        if (trailGroomingReport != null) {
            runsReportFeed = new RunsReportFeed(trailGroomingReport);
            // Only a parsed report is cached, and setupContentTitleForTileView reads it back the
            // next time the tile is built.
            FeedCache.sharedCache().cacheFeeds("RunsReportFeed", runsReportFeed);
        } else {
            runsReportFeed = new RunsReportFeed(new GroomingReportType());
        }
        this.updateRuns();
    }

    /**
     * Only a 200 status is parsed. The work is posted to the activity's UI thread so that the
     * title view is changed there. Any other status is only logged and keeps the last count.
     */
    @Override
    public void done(HttpAPIResponse response) {
        final String requestTag = response.getRequestTag();
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            final String data = response.getResponseData();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (requestTag.equals("RunFeed")) {
                        onRetreiveData(data);
                    }
                }
            });
        }else {
            Log.d(TAG, "FeedUpdate RunFeed callError");
        }
    }
}
