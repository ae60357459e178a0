package com.dalnetix.pelmeno.android;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.service.feed.FeedRegistry;
import com.pelvivio.rtp.livepasslibrary.service.feed.FeedRegistry.Feed;
import com.pelvivio.rtp.livepasslibrary.service.feed.FeedUpdateListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Class FeedService.  
 * A Feed Service, which periodically fetches the feeds of a <code>FeedRegistry</code> that need refreshing
 * and notifies each feed's <code>FeedUpdateListener</code> objects.  In addition to simply notifying the listener that the feed has been updated, the data itself from the 
 * remote feed is made available to the listener for subsequent processing, along with an error message if the retrieval failed.
 * 
 * @see com.pelvivio.rtp.livepasslibrary.service.feed.FeedRegistry
 * @see com.dalnetix.pelmeno.android.BaseFeedParser
 * @see com.pelvivio.rtp.livepasslibrary.service.feed.FeedUpdateListener
 * @see com.pelvivio.rtp.livepasslibrary.service.feed.FeedRegistry.Feed
 * 
 */
public class FeedService extends Service {

	/** The Constant TAG. */
	private static final String TAG = "FeedService";

	/** The Constant MIN_CHECK_INTERVAL_SECONDS. */
	private long MIN_CHECK_INTERVAL_SECONDS = 900;

	/** The Constant DELAY_START_SECONDS. */
	private long DELAY_START_SECONDS = 3;


	/** The stop processing. */
	private volatile boolean stopProcessing = false;
	
	// Binder given to clients
	/** The m binder. */
	private final IBinder mBinder = new LocalBinder();
	/**
	 * At most 3 feeds are fetched at once; further FeedUpdater tasks wait in the pool's queue.
	 */
	private final ExecutorService feedRetrievalThreadPool = Executors.newFixedThreadPool( 3 );
	
	private Thread feedUpdaterThread;

	public class LocalBinder extends Binder {
		public FeedService getService() {
			// Return this instance of LocalService so clients can call public methods
			return FeedService.this;
		}
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private FeedRegistry registry;
	
	public void setFeedRegistry(FeedRegistry reg){
		registry = reg;
		// Each call starts another polling thread over the given registry.
		feedUpdaterThread = new Thread() {
			@Override
			public void run() {
				try {
					ProcessFeeds();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		feedUpdaterThread.start();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		feedRetrievalThreadPool.shutdown();
		// The polling loop exits after its current sleep, and no further listener callbacks are
		// made.
		stopProcessing = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("RTP", "FeedService onUnBind");
		// After unbind the registry is gone, so any remaining polling passes find nothing to
		// process.
		registry.detach();
		registry = null;
		stopSelf();
		return true;
	}

	/**
	 * Update feed listeners.
	 * 
	 * @param feed
	 *            the feed
	 * @param response
	 *            the response
	 * @param errorMessage
	 *            the error message
	 */
	private void updateFeedListeners(Feed feed, String response, String errorMessage) {
		Iterable<? extends FeedUpdateListener> listeners = feed != null ? feed.listeners : null;
		if (!stopProcessing && listeners != null) {
			
			for (FeedUpdateListener listener : listeners) {
				Log.d(TAG, "Calling listener.onFeedUpdated:" + listener + "," + feed.url);
				// An empty error message means success; listeners are called in both cases.
				if (!"".equals(errorMessage)){
					Log.e(TAG, "UpdateFeedListeners:" + errorMessage);
				}
				listener.onFeedUpdated(response, errorMessage,feed.feedClassName);			
			}
		}
	}

	/**
	 * Process feeds.
	 * 
	 */
	private void ProcessFeeds() {
		
		try {
			// The first pass waits 3 s (3 × 1000 = 3,000 ms) after the thread starts.
			Thread.sleep(DELAY_START_SECONDS * 1000);
		} catch (InterruptedException e1) {
			this.stopProcessing = true;
			e1.printStackTrace();
		}
		while (!this.stopProcessing) {
			if (registry!=null){
				for(Feed feed : registry.feeds){
					Log.d(TAG, "ProcessFeeds:" + feed);
					// The in-process flag keeps a feed from being queued again while its fetch is
					// pending. FeedUpdater clears it only after the listeners have been notified.
					if (feed.getInProcess() == false && feed.needsToBeRefreshed() ) {
						feed.setInProcess(true);
						this.feedRetrievalThreadPool.execute( new FeedUpdater( this, feed)	);
					
					}	
				}
			}
			try {
				// 900 s × 1000 = 900,000 ms, so feeds are checked once every 15 minutes. An
				// interrupt ends the loop.
				Thread.sleep(MIN_CHECK_INTERVAL_SECONDS * 1000);
			} catch (InterruptedException e) {
				this.stopProcessing = true;
				e.printStackTrace();
			}
		}
		
	
	}
	
	static class FeedUpdater implements Runnable{		
		FeedService service = null;
		private Feed feed;
		
		public FeedUpdater( FeedService service, Feed usedFeed){			
			this.attach( service );
			this.feed=usedFeed;
		}
		
	
		void detach(){
			this.service=null;
			this.feed=null;
		}
		
		void attach( FeedService service ){
			this.service = service;
		}
		
		@Override
		public void run() {
			//Fetch the feed here
			Log.d(TAG, "Checking feed "+ feed.url);
			String response = "";
			String errorMessage = "";

			if (NetworkSwitch.NETWORK) {
				try {
					response = URLConnector.convertInputStreamToString(URLConnector.getInputStream(service, feed.url));
				} catch (IOException e) {
					e.printStackTrace();
					errorMessage = service.getString(R.string.error_from_feed) + " " + feed.url;
				} catch (NullPointerException e) {
					e.printStackTrace();
					errorMessage = "error";
				}
			} else {
				AssetManager am = service.getAssets();
				Uri uri = Uri.parse(feed.url);
				// Offline mode reads a bundled asset named after the URL's last path segment.
				// Example: ".../feeds/news.xml" maps to "network/feeds/news.xml".
				String uriFileName = "network/feeds/" + uri.getLastPathSegment();
				try {
					InputStream in = am.open(uriFileName);
					response = URLConnector.convertInputStreamToString(in);
				} catch (IOException e) {
					Log.e(TAG, "IOException", e);
					errorMessage = service.getString(R.string.error_from_feed) + " " + feed.url;
				}
			}
			// Success needs a non-empty response and no error. lastRefresh below is still updated
			// after failed attempts.
			if (!"".equals(response) && "".equals(errorMessage)) {
				feed.hasSuccessfullyRefreshed = true;
			}
			Time now = new Time();
			now.setToNow();
			feed.lastRefresh = now;
			service.updateFeedListeners(feed, response, errorMessage);
			// The flag is cleared after notifying, so the poller cannot requeue this feed during
			// notification.
			feed.setInProcess(false);
			this.detach();
		}
		
	}
}
