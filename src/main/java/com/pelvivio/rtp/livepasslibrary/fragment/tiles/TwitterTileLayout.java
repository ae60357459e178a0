/*
 * Renders a home tile showing the newest post from a Twitter feed, with the post text above its
 * time. getLayout builds the feed URL from the tile's bar settings and loads any cached posts from
 * FeedCache. When needUpdate is set, it also posts a GET request through HttpGetAPI. It then
 * creates or reattaches the two text views and fills them from the cached posts. The response
 * comes back through done, which parses the body on the UI thread in onUpdatePost, re-caches the
 * posts and refreshes the same views. The state shared across these steps is feeds, feedUrl and
 * the two TextViews.
 */
package com.pelvivio.rtp.livepasslibrary.fragment.tiles;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTileLayout;
import com.pelvivio.rtp.livepasslibrary.settings.cache.TwitterFeeds;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_SocialViewControllerInterface;
import com.dalnetix.pelmeno.android.social.SocialNetworkParser;
import com.dalnetix.pelmeno.android.social.SocialPost;
import com.dalnetix.pelmeno.android.social.TwitterParser;

import java.net.HttpURLConnection;
import java.util.List;

public class TwitterTileLayout extends BaseTileLayout implements HttpAPICallbacker {
	private static final String TAG = "TwitterTileLayout";
	private RelativeLayout tileLayout = null;
	private TextView feedTextView = null;
	private TextView feedDateView = null;
	/**
	 * Set in getLayout before updateFeed is called, and read later by the posted request runnable,
	 * so the URL must be built first.
	 */
	private String feedUrl;
	protected SocialNetworkParser parser;
	/**
	 * Holds the posts the tile displays: first the cached copy read in getLayout, then a fresh
	 * object built from each parsed download in onUpdatePost.
	 */
	private TwitterFeeds feeds;

	public TwitterTileLayout(HomeTile tile, Activity activity)
	{
		super(tile, activity);
	}

	public RelativeLayout getLayout()
	{ 
		tileLayout = super.getLayout();
		
		feedUrl = getFeedURL();
        parser = new TwitterParser(mActivity, feedUrl);
    	// A cache miss leaves feeds null, which updateLatestFeed treats as nothing to show, so the
    	// text keeps its "Downloading" placeholder.
    	feeds = (TwitterFeeds)FeedCache.sharedCache().getFeedsFromCache("TwitterFeeds", 1);
    	Log.d(TAG, "TwitterTile get cached feeds "+feeds);
    	
    	// needUpdate comes from the base class; when it is false the tile shows only cached posts
    	// and sends no request.
    	if(needUpdate) {
			updateFeed();
    	}
        // Runs after updateFeed, but the request starts from a posted runnable, so the views and
        // cached text are set up here before any response is handled.
        addLatestFeedTextView();
        
		return tileLayout;
	}
	
	private void updateLatestFeed()
	{
    	if(feeds != null && feeds.getPosts() != null && feeds.getPosts().size()>0)
    	{
            // Index 0 is taken as the newest post; only that single post's text and time are
            // displayed.
            final SocialPost lastPost = feeds.getPosts().get(0);
			Log.d(TAG, "FacebookTile latest post: "+lastPost.getPostText());
			feedTextView.setText(lastPost.getPostText());
			feedDateView.setText(lastPost.getPostTime());
    	}
		else
		{
			Log.d(TAG, "FacebookTile null latest post");
		}
	}
	
	private void updateFeed()
	{
		Handler mainHandler = new Handler(MainApp.getUniqueInstance().getMainLooper());
        Runnable feedUpdateRunnable = new Runnable() {
        	@Override
        	public void run() {
				HttpAPIRequest request = new HttpAPIRequest();
				request.setUrl(feedUrl);
				// done compares this exact tag before parsing, so the two strings must stay
				// identical.
				request.setRequestTag("twitterTileRequest");
				HttpGetAPI worker = new HttpGetAPI(TwitterTileLayout.this);
				worker.execute(request);
        	 }
        };       
        mainHandler.post(feedUpdateRunnable);
	}

	@Override
	public void done(final HttpAPIResponse response) {
		Log.d(TAG, "FeedUpdate from callCompeleted "+response.getStatusCode());
		// Only HTTP 200 leads to parsing; any other status replaces the post text with an error
		// message and clears the date.
		if(response.getStatusCode() == HttpURLConnection.HTTP_OK) {
			final String data = response.getResponseData();
			final String tag  = response.getRequestTag();
			// Parsing and view changes are handed to the activity's UI thread, since the callback
			// is not guaranteed to arrive there.
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(tag != null && tag.equals("twitterTileRequest"))
						onUpdatePost(data);
				}
			});			
		}
		else {
			Log.d(TAG, "FeedUpdate callError");
			feedTextView.setText("Current network can't download data from twitter.");
			feedDateView.setText("");
		}			
	}
	
	private void onUpdatePost(String data)
	{
		// A null result means the body could not be parsed. An empty, non-null list is still
		// cached, and updateLatestFeed then leaves the current text unchanged.
		List<SocialPost> socialPosts = parser.getPosts(data);
		feeds = new TwitterFeeds(socialPosts);
		
		Log.d(TAG, "socialPosts size:" +(socialPosts != null ? socialPosts.size() : 0));		
		if(socialPosts != null) 
		{
			FeedCache.sharedCache().cacheFeeds("TwitterFeeds", feeds);
			updateLatestFeed();
		}
		else
		{
			feedTextView.setText("Current network can't download data from twitter.");
			feedDateView.setText("");
		}
	}
	
	private void addLatestFeedTextView() 
	{	    
		RelativeLayout feedLayout = null;
	    // The views are built only once and reused across getLayout calls; later calls just
	    // reattach them below if they have lost their parent.
	    if(feedTextView == null) {
	    	feedLayout = new RelativeLayout(mActivity);
	    	feedTextView = new TextView(mActivity);
		    feedTextView.setBackgroundColor(Color.TRANSPARENT); 
		    feedTextView.setEllipsize(TextUtils.TruncateAt.END);
		    feedTextView.setTextColor(Color.WHITE);
		    feedTextView.setVisibility(View.VISIBLE);
		    feedTextView.setTextSize(12);
		    Typeface feedFace = Typeface.create("sans", Typeface.NORMAL);	    
		    feedTextView.setTypeface(feedFace);	  
		    feedTextView.setLayoutParams(new ViewGroup.LayoutParams(
		    		ViewGroup.LayoutParams.MATCH_PARENT, 
		    		ViewGroup.LayoutParams.MATCH_PARENT));

		    feedTextView.setText("Downloading data from twitter...");
		    // Estimate how many lines fit in the tile, at most five
		    int maxLines = Math.min(5, ((MainApp.TILE_SINGLE_WIDTH-borderPx*2-MainApp.getUniqueInstance().getPixels(30))-30)/12/2-1);
		    feedTextView.setMaxLines(maxLines);
	    }
	    
	    if(feedDateView == null) {
	    	feedDateView = new TextView(mActivity);
	    	feedDateView.setBackgroundColor(Color.TRANSPARENT); 
	    	feedDateView.setTextColor(Color.WHITE);
	    	feedDateView.setVisibility(View.VISIBLE);
	    	feedDateView.setTextSize(12);
	    	Typeface feedFace = Typeface.create("sans", Typeface.NORMAL);	    
	    	feedDateView.setTypeface(feedFace);	   
	    	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
	    			ViewGroup.LayoutParams.MATCH_PARENT, 
	    			ViewGroup.LayoutParams.WRAP_CONTENT);
	    	feedDateView.setLayoutParams(lp);
	    	feedDateView.setText("");
	    }
	    
	    // Attaching happens only while the text view has no parent, so repeated getLayout calls
	    // don't add it twice; the text sits inside its own padded feedLayout within outsideLayout.
	    if(feedTextView.getParent() == null) {
	    	RelativeLayout outsideLayout = (RelativeLayout)tileLayout.findViewById(R.id.outsideLayout);
	    	feedLayout.setLayoutParams(new RelativeLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.MATCH_PARENT, 
	    			RelativeLayout.LayoutParams.MATCH_PARENT));
	    	feedLayout.setPadding(10, MainApp.getUniqueInstance().getPixels(30), 10, 30);

	    	if(outsideLayout != null) {
	    		feedLayout.addView(feedTextView);
	    		outsideLayout.addView(feedLayout);
	    	}	
	    }
	    
	    if(feedDateView.getParent() == null) {
	    	RelativeLayout outsideLayout = (RelativeLayout)tileLayout.findViewById(R.id.outsideLayout);
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.MATCH_PARENT, 
	    			RelativeLayout.LayoutParams.WRAP_CONTENT
	    	);
	    	// Pins the date line to the bottom of outsideLayout, under the padded post text.
	    	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
	    	feedDateView.setPadding(10, 5, 0, 0);
	    	outsideLayout.addView(feedDateView, lp);
	    }
	    
	    // Fills both views from whatever feeds holds now, which is the cached copy on first
	    // layout.
	    updateLatestFeed();
	}
	
	private String getFeedURL() {
    	String url = ((LiveBarSetting_SocialViewControllerInterface)tile.getBarSettings()).getUrl();
    	// Every "%@" in the configured URL is replaced by the account name, e.g. "feed/%@" with
    	// account "resort" becomes "feed/resort".
    	return url.replace("%@", getAccountName());
	}

	public String getAccountName()
	{
		return ((LiveBarSetting_SocialViewControllerInterface) tile.getBarSettings()).getAccount();
	}
    
    /**
     * A configured background image goes through the URL overload; otherwise a bundled Twitter
     * drawable is chosen to match the tile's width.
     */
    public void setupBackgroundImageForTileView(View parent, int backgroundViewResId, final HomeTile tile)
    {
    	ImageView backgroundLayout = (ImageView) parent.findViewById(backgroundViewResId);
        if(backgroundLayout != null) {
	    	String imgUrl = tile.getBackgroundImage();
	    	if(imgUrl != null && !imgUrl.equals(""))
	    		setupBackgroundImageForTileView(parent, backgroundViewResId, imgUrl);
	    	else
	    	{
	            if(tile.getTileWidth() == HomeTileLayout.TileWidth.TileWidthSingleSize)
	            	backgroundLayout.setImageResource(R.drawable.twitter_tile_single);
	            else
	            	backgroundLayout.setImageResource(R.drawable.twitter_tile_full);
	    	}
        }
    }
    
    /**
     * INVISIBLE rather than GONE keeps the title's space in the layout while the tile shows feed
     * text instead.
     */
    public void setupContentTitleForTileView(View parent, HomeTile tile, int titleResId, int tileWidth) 
    {
    	TextView titleView = (TextView) parent.findViewById(titleResId);
        if(titleView != null) {
        	titleView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * The tile draws its content with its own text views, so the web view is removed from layout
     * entirely.
     */
    protected void setupWebView(View parent, int webViewId, HomeTile tile) 
    {
    	WebView webView = (WebView) parent.findViewById(webViewId);
    	webView.setVisibility(View.GONE);
    }
}
