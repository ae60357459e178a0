/*
 * Keeps one Feed per URL, each with its own listeners, refresh interval and refresh state.
 * registerFeed creates a Feed the first time a URL is used and otherwise adds the callback to the
 * existing Feed. unregisterFeed drops a Feed once its last listener is gone. Feeds and listeners
 * are held in CopyOnWriteArrayList, so other threads can iterate them while they change and see a
 * snapshot.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed;

import android.text.format.Time;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class FeedRegistry {
    private static final String TAG = "FeedRegistry";
    /**
     * Public so callers can iterate it directly; each iteration sees the list as it was when the
     * iteration started.
     */
    public CopyOnWriteArrayList<Feed> feeds;

    public FeedRegistry() {
        feeds = new CopyOnWriteArrayList<Feed>();
    }

    /**
     * A callback registered twice is added twice and is notified twice per fetch. For a URL
     * already present, the interval argument is ignored and only the class name is replaced.
     */
    public synchronized void registerFeed(String url, int args_refreshIntervalMinutes, FeedUpdateListener callback, String feedClassName) {
        Feed fs = findFeed(url);
        if (fs == null) {
            Log.d(TAG, "FeedRegistry new feed " + url);
            Feed fsi = new FeedRegistry.Feed(url, args_refreshIntervalMinutes);
            fsi.feedClassName = feedClassName;
            fsi.listeners.add(callback);
            feeds.add(fsi);
        } else {
            fs.feedClassName = feedClassName;
            Log.d(TAG, "FeedRegistry  LiveFeedSetting: registerFeed:" + fs + ", " + url);
            fs.listeners.add(callback);
        }
    }

    public synchronized void unregisterFeed(String url, FeedUpdateListener callback) {
        Feed fs = findFeed(url);
        if (fs != null) {
            fs.listeners.remove(callback);
            // The Feed is removed only when no listeners remain, so the other subscribers keep
            // their feed.
            if (fs.listeners.isEmpty())
                feeds.remove(fs);
        }
    }

    public Feed findFeed(String url) {
        for (Feed fs : feeds) {
            if (fs.url.equals(url)) {
                return fs;
            }
        }
        return null;
    }

    /**
     * Empties and nulls each Feed's listener list, then clears the registry, so a Feed still held
     * elsewhere has listeners == null.
     */
    public void detach() {
        if (feeds != null) {
            for(Feed feed : feeds) {
                feed.detach();
            }
        }
        feeds.clear();
    }

    public static class Feed {
        public boolean hasSuccessfullyRefreshed = false;
        public String url;
        /**
         * -1 and 0 both keep fetching until one success, a positive value re-fetches after that
         * many minutes, and any other negative value never fetches.
         */
        public int refreshIntervalMinutes;
        public CopyOnWriteArrayList<FeedUpdateListener> listeners;
        public Time lastRefresh;
        public String feedClassName;
        /**
         * Marks a fetch already under way, so the same Feed is not handed out twice.
         */
        private boolean inProcess;

        public void detach() {
            if (listeners != null)
                listeners.clear();
            listeners = null;
        }

        @Override
        public String toString() {
            String rval = this.getClass().getSimpleName() + ":\n{";
            String[] label = {"inProcess","url","refreshIntervalMinutes","lastRefresh","hasSuccessfullyRefreshed","listeners"};
            Object[] fields = {inProcess,url,refreshIntervalMinutes,lastRefresh,hasSuccessfullyRefreshed,listeners};

            String outTxt;
            for (int i = 0; i < label.length; i++) {
                outTxt = label[i] + ":" + fields[i];
                if (i>0)
                    rval += "; ";
                rval += outTxt;
            }
            return rval + "}";
        }

        public void setInProcess(boolean inProcess) {
            this.inProcess = inProcess;
        }

        public boolean getInProcess() {
            return inProcess;
        }

        public Feed(String url, int refreshIntervalMinutes) {
            this.url = url;
            this.refreshIntervalMinutes = refreshIntervalMinutes;
            this.listeners = new CopyOnWriteArrayList<FeedUpdateListener>();
            // A new Time starts at the 1970 epoch date, so the first interval check finds the feed
            // overdue.
            this.lastRefresh = new Time();
        }

        public boolean needsToBeRefreshed() {
            boolean needsRefresh = true;

            if (refreshIntervalMinutes == -1) {
                needsRefresh = !hasSuccessfullyRefreshed; // -1: keep trying until retrieved once
            } else if (refreshIntervalMinutes > 0) {  // if it's > 0 then we retrieve again if interval is past
                Time now = new Time();
                now.setToNow();
                // With an interval of 15 minutes the limit is 15*60*1000 = 900000 ms, so a feed
                // refreshed 16 minutes ago (960000 ms) is due and one refreshed 10 minutes ago is
                // not.
                needsRefresh = now.toMillis(true) - lastRefresh.toMillis(true) > refreshIntervalMinutes * 60 * 1000;
            } else if (!(refreshIntervalMinutes == 0) || hasSuccessfullyRefreshed) {
                // 0 means retrieve once
                needsRefresh = false;
            }
            return needsRefresh;
        }
    }
}
