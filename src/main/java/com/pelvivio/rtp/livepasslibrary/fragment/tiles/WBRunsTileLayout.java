/*
 * Shows a tile with the count of open runs on the Whistler and Blackcomb mountains. getLayout
 * builds the base tile, applies the cached grooming feed if there is one, and always asks for a
 * fresh feed. startFeedsUpdate posts a GET request to the main looper, and done hands a 200
 * response to onRetreiveData on the UI thread. onRetreiveData parses the XML, caches the feed, and
 * recounts through updateRuns into updateOpenRunCount. The count is written into the content title
 * view of tileLayout, so nothing is drawn until getLayout has set that field.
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
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTileLayout;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.pelvivio.rtp.livepasslibrary.settings.cache.WBGroomingFeed;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.dalnetix.pelmeno.android.livebar.factory.ResortBarViewController;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.WBGroomingItem;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.WBGroomingReport;

import java.net.HttpURLConnection;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class WBRunsTileLayout extends BaseTileLayout implements
		HttpAPICallbacker {
	private static final String TAG = "WBRunsTileLayout";

	/**
	 * Latest grooming feed: from FeedCache in getLayout, or parsed in onRetreiveData; its report
	 * is what updateRuns counts.
	 */
	private WBGroomingFeed groomingFeed;
	/**
	 * Placeholder in the tile's content text that is swapped for the open run count.
	 */
	private String tagOfRuns = "{groomedRunCount}";

	/**
	 * Last count from updateRuns; -1 means the report had no runs.
	 */
	private int openRunCount = 0;
	private RelativeLayout tileLayout = null;

	public WBRunsTileLayout(HomeTile tile, Activity activity) {
		super(tile, activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout#
	 * getLayout()
	 */
	@Override
	public RelativeLayout getLayout() {
		tileLayout = super.getLayout();
		// Reads the cached feed before any network reply, so a cached count can show at once; the
		// inherited needUpdate flag decides whether it is applied here.
		groomingFeed = (WBGroomingFeed) FeedCache.sharedCache()
				.getFeedsFromCache("WBGroomingFeed", 1);
		if (groomingFeed != null && groomingFeed.getReport() != null
				&& needUpdate) {
			updateRuns();
		}
		// Runs whatever needUpdate says, so every layout build asks for a new feed.
		startFeedsUpdate();
		return tileLayout;
	}

	private void updateRuns() {
		Log.d(TAG, "FeedCache updateRuns methods");
		// Stays -1 for a null or empty run list, which updateOpenRunCount treats like zero and
		// hides the title.
		openRunCount = -1;
		List<WBGroomingItem> runsList = groomingFeed.getReport().getReport();
		if (runsList != null && !runsList.isEmpty()) {
			openRunCount = 0;
			for (WBGroomingItem run : runsList) {
				String mountainName = run.getMonuntainName();
				// Only open runs on these two mountain names count; for example open Whistler,
				// closed Blackcomb and an open run elsewhere give 1.
				if ((mountainName.equals("Whistler") || mountainName
						.equals("Blackcomb")) && run.isOpen()) {
					openRunCount++;
				}
			}
		}

		Log.d(TAG, "FeedCache updateRuns runs count = " + openRunCount
				+ ", layout=" + tileLayout);

		updateOpenRunCount(openRunCount);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout#setupContentTitleForTileView
	 * (android.view.View,
	 * com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile, int)
	 */
	@Override
	public void setupContentTitleForTileView(View parent, HomeTile tile,
			int titleResId, int tileWidth) {
		TextView titleView = (TextView) parent.findViewById(titleResId);
		if (titleView != null) {
			String contentTitle = tile.getContentText();
			// With no content text the title is hidden, and updateOpenRunCount will also keep it
			// hidden.
			if (contentTitle == null || contentTitle.equals("")) {
				titleView.setVisibility(View.INVISIBLE);
				return;
			} else {
				titleView.setVisibility(View.VISIBLE);
				// Placeholder until a feed arrives and updateOpenRunCount writes the real text.
				titleView.setText("--");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout#setupBackgroundImageForTileView
	 * (android.view.View, int,
	 * com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile)
	 */
	@Override
	public void setupBackgroundImageForTileView(View parent,
			int backgroundViewResId, HomeTile tile) {
		ImageView backgroundLayout = (ImageView) parent
				.findViewById(backgroundViewResId);
		if (backgroundLayout != null) {
			String imgUrl = tile.getBackgroundImage();
			// A configured image goes through the base class; otherwise a bundled drawable is
			// picked by tile width.
			if (imgUrl != null && !imgUrl.equals("")) {
				super.setupBackgroundImageForTileView(parent,
						backgroundViewResId, tile);
			} else {
				if (tile.getTileWidth() == HomeTileLayout.TileWidth.TileWidthSingleSize)
					backgroundLayout.setImageResource(R.drawable.run_tile_half);
				else
					backgroundLayout.setImageResource(R.drawable.run_tile_full);
			}
		}
	}

	private void updateOpenRunCount(Integer openRunCount) {
		if (tileLayout != null) {
			TextView runsView = (TextView) tileLayout
					.findViewById(R.id.tileContentTitle);
			// Zero or -1 hides the title instead of showing an empty count.
			if (openRunCount <= 0) {
				runsView.setVisibility(View.INVISIBLE);
			} else {
				String contentTitle = tile.getContentText();
				if (contentTitle == null || contentTitle.equals("")) {
					runsView.setVisibility(View.INVISIBLE);
				} else {
					Log.d(TAG, "WBRuns Tag Text: " + contentTitle);
					// Search for the tag in the string.
					int locationOfTag = contentTitle.indexOf(tagOfRuns);
					// When the tag is missing the content text is shown unchanged; for example
					// "{groomedRunCount} runs groomed" with 12 open becomes "12 runs groomed".
					if (locationOfTag >= 0
							&& locationOfTag < contentTitle.length()) {
						contentTitle = contentTitle.replace(tagOfRuns, ""
								+ openRunCount);
					}
					runsView.setVisibility(View.VISIBLE);
					runsView.setText(contentTitle);
				}
			}
		}
	}

	/**
	 * Requests the grooming feed from the configured feed URL on the main
	 * thread
	 */
	public void startFeedsUpdate() {
		// The same list entry is the settings key here and the request tag that done checks, so
		// the two must stay the same.
		String feedTxt = ResortBarViewController.POSSIBLE_FEED_LIST[1];
		final LiveFeedSetting feedSetting = PelmeNoCache.sharedCache()
				.getAppSettings().getFeedSettings().findSetting(feedTxt);
		if (feedSetting != null) {
			Handler mainHandler = new Handler(MainApp.getUniqueInstance()
					.getMainLooper());
			Runnable appSettingRunnable = new Runnable() {
				@Override
				public void run() {
					HttpAPIRequest request = new HttpAPIRequest();
					request.setUrl(feedSetting.getUrl());
					request.setRequestTag(feedTxt);
					HttpGetAPI worker = new HttpGetAPI(WBRunsTileLayout.this);
					worker.execute(request);
				}
			};
			// Only builds and starts the request on the main looper; the reply comes back through
			// done. With no matching feed setting, no request is made.
			mainHandler.post(appSettingRunnable);
		}
	}

	/**
	 * If parsing throws, the previous groomingFeed is kept. A null result replaces it with an
	 * empty report, which is not cached. updateRuns runs whenever a feed is available.
	 */
	private void onRetreiveData(String data) {
		Serializer serializer = new Persister();
		try {
			WBGroomingReport groomingData = serializer.read(
					WBGroomingReport.class, data);
			if (groomingData != null) {
				groomingFeed = new WBGroomingFeed(groomingData);
				FeedCache.sharedCache().cacheFeeds("WBGroomingFeed", groomingFeed);
			} else {
				groomingFeed = new WBGroomingFeed(new WBGroomingReport());
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
			// With no earlier feed there is nothing to count, so a parse failure leaves the tile
			// as it is.
			if (groomingFeed == null) {
				return;
			}
		}
		updateRuns();
	}

	@Override
	public void done(HttpAPIResponse response) {
		final String requestTag = response.getRequestTag();
		final String feedTxt = ResortBarViewController.POSSIBLE_FEED_LIST[1];
		if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
			final String data = response.getResponseData();
			// The parse and view updates run on the UI thread because updateOpenRunCount changes
			// views.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Replies carrying another tag are ignored.
					if (requestTag.equals(feedTxt)) {
						onRetreiveData(data);
					}
				}
			});
		} else {
			// A non-200 status only logs, and the tile keeps its current text.
			Log.d(TAG, "FeedUpdate RunFeed callError");
		}

	}
}
