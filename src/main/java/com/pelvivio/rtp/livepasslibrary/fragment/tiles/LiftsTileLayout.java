/*
 * Shows a home tile whose title reports how many lifts are open. getLayout builds the base tile
 * and, when needUpdate is set, fills the count from a cached lift report. It then posts a GET
 * request for every feed setting named "LiftFeed". done() moves a 200 response onto the UI thread,
 * where onRetrieveLiftReport parses it, caches it under "LiftsReportFeed" and recounts. The count
 * replaces "{openLiftCount}" in the tile's content text, and the title shows "--" until a count
 * arrives. The liftsReportFeed and tileLayout fields are shared by these paths, so no count is
 * written before getLayout has stored the layout.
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
import com.pelvivio.rtp.livepasslibrary.service.feed.FeedUpdateListener;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTileLayout;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.pelvivio.rtp.livepasslibrary.settings.cache.LiftsReportFeed;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.dalnetix.pelmeno.android.snowreport.LiftReportParser;
import com.dalnetix.pelmeno.feeds.liftStatusReport.AreaLifts;
import com.dalnetix.pelmeno.feeds.liftStatusReport.LiftDef;
import com.dalnetix.pelmeno.feeds.liftStatusReport.LiftStatusReportType;

import java.net.HttpURLConnection;

/**
 * Implements HttpAPICallbacker so that the HttpGetAPI workers started in startFeedsUpdate report
 * back through done().
 */
public class LiftsTileLayout extends BaseTileLayout implements HttpAPICallbacker {
    private static final String TAG = LiftsTileLayout.class.getSimpleName();
    private LiftsReportFeed liftsReportFeed;
    private RelativeLayout tileLayout = null;
    /**
     * Placeholder in the tile's content text; String.replace swaps every occurrence of it for the
     * count.
     */
    private String tagOfLifts = "{openLiftCount}";

    public LiftsTileLayout(HomeTile tile, Activity activity) {
        super(tile, activity);
    }


    @Override
    public RelativeLayout getLayout() {
        // Stored first because updateOpenLiftCount finds the title view through this field and
        // does nothing while it is null.
        this.tileLayout = super.getLayout();

        // A cached report is only applied when needUpdate is set; otherwise the title keeps "--"
        // until the network report arrives.
        liftsReportFeed = (LiftsReportFeed) FeedCache.sharedCache().getFeedsFromCache("LiftsReportFeed", 1);
        if (liftsReportFeed != null && liftsReportFeed.getReport() != null && needUpdate) {
            this.updateLifts();
        }

        // The fetch starts on every call, whether or not a cached report was applied.
        this.startFeedsUpdate();

        return tileLayout;
    }

    /**
     * Counts open lifts across all areas, for example areas with 3 and 1 open lifts give 4. The
     * value -1 marks "no report", which leaves the title untouched. A report with no open lifts
     * gives 0, which hides the title.
     */
    private void updateLifts() {
        int olc = -1;
        if (liftsReportFeed != null && liftsReportFeed.getReport() != null) {
            olc = 0;
            for (AreaLifts lift : liftsReportFeed.getReport().getAreas() ) {
                for (LiftDef def : lift.getLifts()) {
                    if (def.isOpen())
                        olc++;
                }
            }
        }
        if (olc > -1) {
            updateOpenLiftCount(olc);
        }
    }

    @Override
    public void setupContentTitleForTileView(View parent, HomeTile tile, int titleResId, int tileWidth) {
        Log.d(TAG, "Lifts Home Tile setupContentTitleForTileView");
        TextView titleView = (TextView) parent.findViewById(titleResId);
        if (titleView != null) {
            String contentTitle = tile.getContentText();
            if (contentTitle != null && ! contentTitle.equals("")) {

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
                    backgroundLayout.setImageResource(R.drawable.lift_tile_half);
                }
                else {
                    backgroundLayout.setImageResource(R.drawable.lift_tile_full);
                }
            }
        }
    }

    /**
     * A count below 1 hides the title. Otherwise the placeholder is filled in, so "{openLiftCount}
     * lifts open" with 12 becomes "12 lifts open". Content text without the placeholder is shown
     * unchanged.
     */
    private void updateOpenLiftCount(Integer openLiftCount) {
        if (tileLayout != null) {
            TextView liftView = (TextView) tileLayout.findViewById(R.id.tileContentTitle);
            if (openLiftCount < 1) {
                liftView.setVisibility(View.INVISIBLE);
            } else {
                String contentTitle = tile.getContentText();
                if (contentTitle != null && !contentTitle.equals("")) {
                    int locationOfTag = contentTitle.indexOf(this.tagOfLifts);
                    // indexOf returns -1 when the placeholder is absent, so the replacement only
                    // runs when the text contains it.
                    if (locationOfTag >=0 && locationOfTag < contentTitle.length()) {
                        contentTitle = contentTitle.replace(this.tagOfLifts, "" + openLiftCount);
                    }

                    liftView.setVisibility(View.VISIBLE);
                    liftView.setText(contentTitle);
                } else {
                    liftView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Public listener that feeds "LiftFeed" data into the same parse-and-count path as the HTTP
     * response. When the error string is non-empty, the event is only logged.
     */
    public FeedUpdateListener feedUpdateListener = new FeedUpdateListener() {
        @Override
        public void onFeedUpdated(String data, String error, String feedClassName) {
            if(error.length() > 0) {
                Log.d(TAG, "FeedUpdateListener onFeedUpdated by error");
            }
            else {
                Log.d(TAG, "LiveFeedSetting feed onFeedUpdated");
                if (feedClassName != null) {
                    Log.d(TAG, "FeedUpdateListener " + data);
                    if (feedClassName.equals("LiftFeed")) {
                        onRetrieveLiftReport(data);
                    }
                }
            }
        }
    };

    /**
     * Parses on the calling thread, which is the UI thread from done(). A non-null report is
     * cached under "LiftsReportFeed" for later getLayout calls. A null result becomes an empty,
     * uncached report. Exceptions from both parsing and counting are caught and logged.
     */
    private void onRetrieveLiftReport(String data) {
        try {
            LiftReportParser parser = new LiftReportParser();
            LiftStatusReportType liftReport = parser.parseString(data);
            if (liftReport != null) {
                liftsReportFeed = new LiftsReportFeed(liftReport);
                FeedCache.sharedCache().cacheFeeds("LiftsReportFeed", liftsReportFeed);
            }else {
                liftsReportFeed = new LiftsReportFeed(new LiftStatusReportType());
            }

            if (liftsReportFeed != null && liftsReportFeed.getReport() != null) {
                this.updateLifts();
            }


        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Each settings entry named "LiftFeed" gets its own request. The request is built and executed
     * from a runnable posted to the application's main looper.
     */
    public void startFeedsUpdate() {
        ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();
        for (final LiveFeedSetting feedSetting : appSettings.getFeedSettings().getSettings()) {
            Log.d(TAG, "startFeedsUpdate Lifts: " + feedSetting.getFeedClassName());
            if (feedSetting.getFeedClassName().equals("LiftFeed")) {
                Handler mainHandler = new Handler(MainApp.getUniqueInstance().getMainLooper());
                Runnable appSettingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        HttpAPIRequest request = new HttpAPIRequest();
                        request.setUrl(feedSetting.getUrl());
                        // Tagging the request with the feed class name lets done() recognise the
                        // response as a lift feed.
                        request.setRequestTag(feedSetting.getFeedClassName());

                        HttpGetAPI worker = new HttpGetAPI(LiftsTileLayout.this);
                        worker.execute(request);
                    }
                };
                mainHandler.post(appSettingRunnable);

            }
        }
    }

    /**
     * Only a 200 status is parsed. The work is posted to the activity's UI thread so that the
     * title view is changed there. Any other status is only logged and leaves the last shown count
     * in place.
     */
    @Override
    public void done(HttpAPIResponse response) {
        final String requestTag = response.getRequestTag();
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            final String data = response.getResponseData();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (requestTag.equals("LiftFeed")) {
                        onRetrieveLiftReport(data);
                    }
                }
            });

        }else {
            Log.d(TAG, "FeedUpdate LiftFeed callError");
        }
    }
}
