/*
 * Shows on a home tile the number of open lifts at Whistler and Blackcomb, taken from a lift
 * report. getLayout reads a cached report from FeedCache and, if one exists and needUpdate is set,
 * shows its count right away. It then always starts a download of the lift feed named by entry 2
 * of POSSIBLE_FEED_LIST. The response reaches done, which on HTTP 200 hands the body to
 * onRetrieveLiftReport on the UI thread to parse, cache and recount. The count is inserted into
 * the tile's content text by replacing a placeholder tag.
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
import com.pelvivio.rtp.livepasslibrary.settings.cache.WBLiftReportFeed;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.dalnetix.pelmeno.android.livebar.factory.ResortBarViewController;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.Lift;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.LiftReport;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.LiftReportParser;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.Mountain;

import java.net.HttpURLConnection;

public class WBLiftsTileLayout extends BaseTileLayout implements HttpAPICallbacker {

    	private static final String TAG = "WBLiftsTileLayout";
    	private RelativeLayout tileLayout = null;
    	private WBLiftReportFeed liftsReportFeed;
    	/**
    	 * Placeholder inside the tile's content text that updateOpenLiftCount replaces with the
    	 * count, e.g. "{openLiftCount} lifts open" becomes "5 lifts open".
    	 */
    	private String tagOfLifts = "{openLiftCount}";
    	
    	public WBLiftsTileLayout(HomeTile tile, Activity activity)
    	{
    		super(tile, activity);
    	}

    	public RelativeLayout getLayout()
    	{ 
    		tileLayout = super.getLayout();
    		
    		// Without a cached report nothing is shown here, and the title keeps the "--" set by
    		// setupContentTitleForTileView until a download arrives.
    		liftsReportFeed = (WBLiftReportFeed)FeedCache.sharedCache().getFeedsFromCache("WBLiftReportFeed", 1);
    		if(liftsReportFeed != null && liftsReportFeed.getReport() != null) {
	    		if(needUpdate) {
	    			updateLifts();
	    		}
    		}  
    		    		
    		// Starts the download on every getLayout call, whether or not a cached report exists
    		// or needUpdate is set.
    		startFeedsUpdate();
    		return tileLayout;
    	}
    	
    	private void updateLifts() 
    	{
    		// -1 marks "no report" and 0 marks "report but no open lifts"; both make
    		// updateOpenLiftCount hide the title.
    		int olc = -1;
    		if(liftsReportFeed != null && liftsReportFeed.getReport() != null) {
    			
    			LiftReport liftReport = liftsReportFeed.getReport();
	    		Mountain whistler = liftReport.getMountain("Whistler");
	    		Mountain blackcomb = liftReport.getMountain("Blackcomb");
	    		
	    		// Counts open lifts on both mountains, e.g. 3 open at Whistler and 2 at Blackcomb
	    		// give 5; a missing mountain simply adds nothing.
	    		olc = 0;
	    		if(whistler != null) {
		    		for (Lift l : whistler.lifts)
		    			if(l.isOpen()) olc++;
	    		}
	    		if(blackcomb != null) {
		    		for (Lift l : blackcomb.lifts)
		    			if(l.isOpen()) olc++;
	    		}    			
    		}
    		
            updateOpenLiftCount(olc);
    	}
    	
    	public void setupContentTitleForTileView(View parent, HomeTile tile, int titleResId, int tileWidth) 
        {
        	Log.d(TAG,"Lifts Home Tile setupContentTitleForTileView");
        	TextView titleView = (TextView) parent.findViewById(titleResId);
            if(titleView != null) {
            	String contentTitle = tile.getContentText();
            	if(contentTitle != null && !contentTitle.equals("")){   
					titleView.setVisibility(View.VISIBLE);
					// Shows a placeholder while no count is known; updateOpenLiftCount later
					// replaces it with the real text.
					titleView.setText("--");
				}
				else{
					titleView.setVisibility(View.INVISIBLE);
				}
            }       
        }
        
        public void setupBackgroundImageForTileView(View parent, int backgroundViewResId, final HomeTile tile)
        {
        	ImageView backgroundLayout = (ImageView) parent.findViewById(backgroundViewResId);
            if(backgroundLayout != null) 
            {
    	    	String imgUrl = tile.getBackgroundImage();
    	    	// A configured image is delegated to the base class; otherwise a bundled lift
    	    	// drawable is chosen to match the tile's width.
    	    	if(imgUrl != null && !imgUrl.equals(""))
    	    		super.setupBackgroundImageForTileView(parent, backgroundViewResId, tile);
    	    	else
    	    	{
    	            if(tile.getTileWidth() == HomeTileLayout.TileWidth.TileWidthSingleSize)
    	            	backgroundLayout.setImageResource(R.drawable.lift_tile_half);
    	            else
    	            	backgroundLayout.setImageResource(R.drawable.lift_tile_full);
    	    	}
            }
        }
        
        private void updateOpenLiftCount(Integer openLiftCount) {
        	if(tileLayout != null) 
			{
        		TextView liftView = (TextView) tileLayout.findViewById(R.id.tileContentTitle);
            	// Any count of zero or below hides the title rather than showing a number.
            	if(openLiftCount <= 0) {
					liftView.setVisibility(View.INVISIBLE);
            	}
        		else
        		{         			
					String contentTitle = tile.getContentText();
					if(contentTitle != null && !contentTitle.equals("")) {
						// When the template has no tag, it is shown verbatim without a number;
						// replace swaps every occurrence of the tag.
						int locationOfTag = contentTitle.indexOf(tagOfLifts);
						if(locationOfTag >= 0 && locationOfTag < contentTitle.length())
						{
							contentTitle = contentTitle.replace(tagOfLifts, ""+openLiftCount);
						}
						liftView.setVisibility(View.VISIBLE);
						liftView.setText(contentTitle);
					}
					else
						liftView.setVisibility(View.INVISIBLE);
        		}
			}
        }
    	
    	private void onRetrieveLiftReport(String data)
    	{
    		try {
                LiftReportParser parser = new LiftReportParser();  
    			// Parsing happens on the UI thread, since done posts this call there.
    			LiftReport liftReport = parser.parseString(data);
    			if(liftReport != null) {
    				liftsReportFeed = new WBLiftReportFeed(liftReport);
    				FeedCache.sharedCache().cacheFeeds("WBLiftReportFeed", liftsReportFeed);
    			}
    			else
    				liftsReportFeed = new WBLiftReportFeed(new LiftReport());

    			if(liftsReportFeed.getReport() != null)
    				updateLifts();   			
    			
    		} catch (Exception e) {
    			// Any parse or counting error is only logged, and the tile keeps its previous
    			// text.
    			Log.e(TAG, "Exception", e);
    		}
    	}
        
    	public void startFeedsUpdate()
    	{
    		// The same list entry is used as the request tag and checked again in done, so both
    		// lookups must name the same feed.
    		final String feedTxt = ResortBarViewController.POSSIBLE_FEED_LIST[2];
    		final LiveFeedSetting feedSetting = PelmeNoCache.sharedCache().getAppSettings().getFeedSettings().findSetting(feedTxt);

    		// With no matching feed setting, no request is made and the tile shows only the cached
    		// count, if any.
    		if(feedSetting != null)
    		{
	    		Handler mainHandler = new Handler(MainApp.getUniqueInstance().getMainLooper());
	            Runnable appSettingRunnable = new Runnable() {
	            	@Override
	            	public void run() {
	    				HttpAPIRequest request = new HttpAPIRequest();
	    				request.setUrl(feedSetting.getUrl());
	    				request.setRequestTag(feedTxt);
	    				HttpGetAPI worker = new HttpGetAPI(WBLiftsTileLayout.this);
	    				worker.execute(request);
	            	 }
	            };       
	            mainHandler.post(appSettingRunnable);
    		}
    	}
    	
    	@Override
    	public void done(final HttpAPIResponse response) {
    		final String requestTag = response.getRequestTag();
    		final String feedTxt = ResortBarViewController.POSSIBLE_FEED_LIST[2];
    		
    		// Non-200 responses are only logged, and the last shown count stays on the tile.
    		if(response.getStatusCode() == HttpURLConnection.HTTP_OK) {
    			final String data = response.getResponseData();
    			mActivity.runOnUiThread(new Runnable(){
    				@Override
    				public void run() {
    					// Responses whose tag is not the lift feed's name are ignored.
    					if(requestTag.equals(feedTxt))
    						onRetrieveLiftReport(data);
    				}
    			});			
    		}
    		else {
    			Log.d(TAG, "FeedUpdate LiftFeed callError");
    		}			
    	}
}
