/*
 * Bound Android service that polls the registered feeds in the background and passes each fetched
 * body to that feed's listeners. setFeedRegistry takes the registry and starts a loop thread. The
 * loop waits 3 seconds, then every 15 minutes submits each due feed that is not already in process
 * to a pool of three workers. Each worker reads its feed from the URL, or from bundled assets when
 * NetworkSwitch.NETWORK is false, then stamps the refresh time and success flag, notifies the
 * listeners and clears the in-process flag. Unbinding detaches the registry and stops the service;
 * onDestroy shuts down the pool and sets the flag that ends the loop.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedService extends Service {
    private static final String TAG = "FeedService";

    private long MIN_CHECK_INTERVAL_SECONDS = 15 * 60;
    private long DELAY_START_SECONDS = 3;
    /**
     * Volatile because lifecycle callbacks and the loop thread write it, while the loop and the
     * workers read it.
     */
    private volatile boolean stopProcessing = false;
    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }
    public class LocalBinder extends Binder {
        public FeedService getService() {
            return FeedService.this;
        }
    }
    private final IBinder mBinder = new LocalBinder();
    private final ExecutorService feedRetrievalThreadPool = Executors.newFixedThreadPool(3);
    private FeedRegistry registry;
    private Thread feedUpdaterThread;

    public FeedService() {
    }

    /**
     * Each call starts another polling thread, and every such thread reads the same registry
     * field.
     */
    public void setFeedRegistry(FeedRegistry feedRegistry) {
        registry = feedRegistry;

        feedUpdaterThread = new Thread() {
            @Override
            public void run(){
                try{
                    ProcessFeeds();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        feedUpdaterThread.start();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued updaters finish but rejects new ones; the loop sees stopProcessing
        // only after its current sleep ends.
        feedRetrievalThreadPool.shutdown();
        stopProcessing = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("RTP", "FeedService onUnBind");
        // With registry null, later loop passes skip all feeds, and detach empties the listener
        // lists so running workers notify nobody.
        if (registry != null) {
            registry.detach();
            registry = null;
        }
        stopSelf();
        return true;
    }

    private void updateFeedListeners(FeedRegistry.Feed feed, String json, String errorStr) {
        // Results that arrive after stop are dropped. A detached Feed has null listeners, so no
        // listener is called. Every listener gets the same json, error and class name.
        if (!stopProcessing) {
            Iterable<? extends FeedUpdateListener> listeners = feed != null ? feed.listeners : null;
            if (listeners != null) {
                for(FeedUpdateListener listener : listeners) {
                    Log.d(TAG, "Calling listener.onFeedUpdated:" + listener + "," + feed.url);
                    if (!"".equals(errorStr)) {
                        Log.e(TAG, "UpdateFeedListeners:" + errorStr);
                    }
                    listener.onFeedUpdated(json, errorStr, feed.feedClassName);
                }
            }

        }
    }

    private void ProcessFeeds() {
        try {
            Thread.sleep(DELAY_START_SECONDS*1000);
        } catch (InterruptedException e) {
            stopProcessing = true;
            e.printStackTrace();
        }

        while (!stopProcessing) {
            if (registry != null) {
                // Reads the registry field on each pass and iterates a snapshot of its feed list.
                for(FeedRegistry.Feed feed : registry.feeds) {
                    Log.d(TAG, "ProcessFeeds:" + feed);
                    if (!feed.getInProcess()) {
                        if (feed.needsToBeRefreshed()) {
                            // Set before the feed is submitted, so later passes skip this feed
                            // until the worker clears the flag.
                            feed.setInProcess(true);
                            feedRetrievalThreadPool.execute(new FeedUpdater(this, feed));
                        }
                    }
                }
            }
            try {
                // Passes are 900000 ms apart, so a feed with a 5-minute interval is still checked
                // only every 15 minutes.
                Thread.sleep(MIN_CHECK_INTERVAL_SECONDS*1000);
            } catch (InterruptedException e) {
                stopProcessing = true;
                e.printStackTrace();
            }
        }
    }

    static class FeedUpdater implements  Runnable {
        private FeedRegistry.Feed feed;
        FeedService service = null;
        public FeedUpdater(FeedService service, FeedRegistry.Feed feed) {
            super();
            attach(service);
            this.feed = feed;
        }
        void detach() {
            this.service = null;
            this.feed = null;
        }
        void attach(FeedService service) {
            this.service = service;
        }
        public void run() {
            Log.d(TAG, "Checking feed " + feed.url);
            String json = "";
            String errorMsg = "";
            if (NetworkSwitch.NETWORK) {
                try {
                    // On an IOException (no network, malformed URL, timeout) the error is the
                    // localized message plus the URL, and json stays empty.
                    json = URLConnector.convertInputStreamToString(URLConnector.getInputStream(service, feed.url));
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg = service.getString(R.string.error_from_feed) + " " + feed.url;

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // Any NullPointerException during the fetch is reported with the plain text
                    // error.
                    errorMsg = "error";
                }

            } else {
                // offline mode: read the feed from the bundled assets
                AssetManager am = service.getAssets();
                Uri uri = Uri.parse(feed.url);
                // A URL whose last path segment is news.json maps to the asset
                // network/feeds/news.json.
                String path = "network/feeds/" + uri.getLastPathSegment();
                try {
                    json = URLConnector.convertInputStreamToString(am.open(path));
                } catch (IOException e) {
                    Log.e(TAG, "IOException", e);
                    errorMsg = service.getString(R.string.error_from_feed) + " " + feed.url;

                }
            }
            // Success needs both a non-empty body and no error, so an empty response does not
            // count.
            if (!"".equals(json) && "".equals(errorMsg))
                feed.hasSuccessfullyRefreshed = true;
            Time now = new Time();
            now.setToNow();
            // Stamped on failure too, so a failed feed with a positive interval waits a full
            // interval before it is tried again.
            feed.lastRefresh = now;
            service.updateFeedListeners(feed, json, errorMsg);
            // Cleared only after the listeners return, so a slow listener keeps the feed out of
            // the passes made meanwhile.
            feed.setInProcess(false);
            // Drops this updater's references to the service and the feed once the run ends.
            detach();
        }
    }

}
