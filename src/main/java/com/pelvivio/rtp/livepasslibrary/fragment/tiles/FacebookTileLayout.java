/*
 * Turns the base tile into a feed tile that shows the text of an account's latest post over a
 * configured or built-in background. getLayout builds the base view first, then works out the feed
 * URL from the tile's social bar settings and reads any cached posts. If needUpdate is set it
 * starts a fetch, and then it adds a text view showing the latest cached post. The fetch runs an
 * HttpGetAPI task posted on the main looper. Its done callback passes an HTTP 200 body to the UI
 * thread, where it is parsed, cached and shown. The base layout's web view and content title stay
 * hidden throughout.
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
import com.pelvivio.rtp.livepasslibrary.settings.cache.FacebookFeeds;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_SocialViewControllerInterface;
import com.dalnetix.pelmeno.android.social.FacebookParser;
import com.dalnetix.pelmeno.android.social.SocialNetworkParser;
import com.dalnetix.pelmeno.android.social.SocialPost;

import java.net.HttpURLConnection;
import java.util.List;

public class FacebookTileLayout extends BaseTileLayout implements HttpAPICallbacker {

    private static final String TAG = "FacebookTileLayout";
    private RelativeLayout tileLayout = null;
    /**
     * Created once for each instance and reused on later getLayout calls; it is attached to the
     * tile only while it has no parent.
     */
    private TextView feedTextView = null;

    private FacebookFeeds feeds;
    private String feedUrl;

    /**
     * Used only when the bar settings give no URL, with the account name added straight onto the
     * end.
     */
    private static final String FEED_URL_BASE = "http://cache.feedproxy.example/httphandlers/genericproxy.ashx?url=https://graph.facebook.com/";

    protected SocialNetworkParser parser;

    public FacebookTileLayout(HomeTile barSettings, Activity activity) {
        super(barSettings, activity);
    }

    @Override
    public RelativeLayout getLayout() {
        // super.getLayout must run first: it sets borderPx, which the line count below reads, and
        // it returns the tree the text view is added to.
        tileLayout = super.getLayout();

        feedUrl = getFeedURL();

        parser = new FacebookParser(mActivity, feedUrl);
        // The cast relies on the entry under "FacebookFeeds" being a FacebookFeeds, which is what
        // onUpdatePost stores under that key.
        feeds = (FacebookFeeds)FeedCache.sharedCache().getFeedsFromCache("FacebookFeeds", 1);
        Log.d(TAG, "FacebookTile get cached feeds " + feeds);
        // The fetch is asynchronous, so the text view first shows the cached post or the
        // placeholder and is updated later when done receives data.
        if (needUpdate) {
            updateFeed();
        }
        addLatestFeedTextView();
        return tileLayout;
    }

    private void addLatestFeedTextView() {
        RelativeLayout contentView = null;
        if (feedTextView == null) {
            contentView = new RelativeLayout(mActivity);
            feedTextView = new TextView(mActivity);

            feedTextView.setBackgroundColor(Color.TRANSPARENT);
            feedTextView.setEllipsize(TextUtils.TruncateAt.END);
            feedTextView.setTextColor(Color.WHITE);
            feedTextView.setVisibility(View.VISIBLE);

            float textSize = 12f;
            feedTextView.setTextSize(textSize);

            Typeface feedFace = Typeface.create("sans", Typeface.NORMAL);
            feedTextView.setTypeface(feedFace);

            feedTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            feedTextView.setText("Downloading data from facebook...");

            // Text space is the single tile width minus both borders, minus the 30-unit top
            // padding, minus 10. For a 300 px tile with borderPx 10 and getPixels(30) giving 45:
            // 300 - 20 - 45 - 10 = 225, 225 / 12 = 18, and 18 / 1.7 truncates to 10, which the cap
            // then lowers to 5.
            int contentSpacePx = MainApp.TILE_SINGLE_WIDTH - (borderPx * 2) - MainApp.getUniqueInstance().getPixels(30);
            contentSpacePx -= 10;
            int maxLines = (int)((contentSpacePx/(int)textSize)/1.7);
            maxLines = Math.min(5, maxLines);
            feedTextView.setMaxLines(maxLines);
        }

        // Only a text view without a parent is wrapped in a container and added. If the tree has
        // no outsideLayout, nothing is attached.
        if (feedTextView.getParent() == null) {
            RelativeLayout outsideLayout = (RelativeLayout)tileLayout.findViewById(R.id.outsideLayout);
            if (contentView == null) {
                contentView = new RelativeLayout(mActivity);
            }

            contentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The top padding uses the same getPixels(30) that the line count subtracted; the
            // other sides are raw 10 px.
            contentView.setPadding(10, MainApp.getUniqueInstance().getPixels(30), 10, 10);
            if (outsideLayout != null) {
                contentView.addView(feedTextView);
                outsideLayout.addView(contentView);
            }
        }
        // Runs whether or not the view was just attached, and writes in the latest cached post if
        // there is one.
        updateLatestFeed();
    }

    /**
     * A tile with no background image gets a built-in drawable chosen by width: single-size tiles
     * get the single one, and every other width gets the full one.
     */
    @Override
    public void setupBackgroundImageForTileView(View parent, int backgroundLayoutResId, HomeTile tile) {
        ImageView backgroundLayout = (ImageView)parent.findViewById(backgroundLayoutResId);
        if (backgroundLayout != null) {
            String url = tile.getBackgroundImage();
            if (url != null && !url.equals("")) {
                setupBackgroundImageForTileView(parent, backgroundLayoutResId, url);
            } else {
                // Default Facebook background.
                if (tile.getTileWidth() == HomeTileLayout.TileWidth.TileWidthSingleSize) {
                    backgroundLayout.setImageResource(R.drawable.facebook_tile_single);
                } else {
                    backgroundLayout.setImageResource(R.drawable.facebook_tile_full);
                }
            }
        }
    }

    /**
     * Hides the web view without loading anything, so a feed tile never shows its content URL as a
     * page.
     */
    @Override
    protected void setupWebView(View parent, int webViewResId, final HomeTile tile) {
        WebView webView = (WebView)parent.findViewById(webViewResId);
        webView.setVisibility(View.GONE);
    }

    /**
     * The content title is always hidden here, whatever content text the tile carries.
     */
    @Override
    public void setupContentTitleForTileView(View parent, HomeTile tile, int titleViewResId, int tileWidth) {
        TextView titleView = (TextView)parent.findViewById(titleViewResId);
        if (titleView != null) {
            titleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The first post in the list is shown as the latest. A missing or empty list leaves the
     * current text, either the placeholder or an earlier post, as it is.
     */
    private void updateLatestFeed() {
        if (feeds != null && feeds.getPosts() != null && feeds.getPosts().size() > 0) {
            SocialPost latestPost = feeds.getPosts().get(0);
            Log.d(TAG, "FacebookTile latest post: " + latestPost.getPostText());
            feedTextView.setText(latestPost.getPostText());
        } else {
            Log.d(TAG, "FacebookTile null latest post");
        }
    }

    /**
     * The worker is created and executed from a runnable posted to the main looper, not inline.
     */
    private void updateFeed() {
        // Send update facebook request
        Handler mainHandler = new Handler(MainApp.getUniqueInstance().getMainLooper());
        Runnable feedUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                HttpAPIRequest request = new HttpAPIRequest();
                request.setUrl(feedUrl);
                // done parses only a response carrying this tag.
                request.setRequestTag("request");

                HttpGetAPI worker = new HttpGetAPI(FacebookTileLayout.this);
                worker.execute(request);
            }
        };
        mainHandler.post(feedUpdateRunnable);
    }

    /**
     * Only HTTP 200 leads to parsing, which is moved onto the UI thread; any other status shows
     * the network message.
     */
    @Override
    public void done(HttpAPIResponse response) {
        Log.d(TAG, "FeedUpdate from callCompeleted " + response.getStatusCode());
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            final String data = response.getResponseData();
            final String tag = response.getRequestTag();

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tag != null && tag.equals("request")) {
                        onUpdatePost(data);
                    }
                }
            });

        } else {
            Log.d(TAG, "FeedUpdate callError");
            feedTextView.setText("Current network can't download data from facebook.");
        }
    }

    /**
     * feeds is replaced even when the parser returns null, so later calls to updateLatestFeed find
     * no posts. A null list shows the network message. An empty list is still cached and leaves
     * the shown text unchanged.
     */
    private void onUpdatePost(String data) {
        List<SocialPost> socialPosts = parser.getPosts(data);
        feeds = new FacebookFeeds(socialPosts);
        Log.d(TAG, "socialPosts size:" + (socialPosts != null ? socialPosts.size() : 0));
        if (socialPosts != null) {
            FeedCache.sharedCache().cacheFeeds("FacebookFeeds", feeds);
            updateLatestFeed();
        } else {
            feedTextView.setText("Current network can't download data from facebook.");
        }
    }

    /**
     * For the template "a/%@/%@?x=1" and account "acme", the last %@ sits at index 5. This gives
     * head "a/%@/" and tail "?x=1", joined as "a/%@/posts?x=1", and the replace then yields
     * "a/acme/posts?x=1". A template with only one %@ becomes "a/posts". The cast requires the bar
     * settings to implement LiveBarSetting_SocialViewControllerInterface.
     */
    private String getFeedURL() {
        String feedURL = ((LiveBarSetting_SocialViewControllerInterface)tile.getBarSettings()).getUrl();

        if (feedURL == null) {
            feedURL = FEED_URL_BASE + getAccountName();
        } else {
            final String paramSymbol = "%@";
            int lastParamPos = feedURL.lastIndexOf(paramSymbol);
            if (lastParamPos > -1) {
                String firstParamValue = getAccountName();
                String secondParamValue = "posts";

                String firstUrl = feedURL.substring(0, lastParamPos);
                String lastUrl = "";
                // A template ending in %@ keeps an empty tail.
                if (lastParamPos + paramSymbol.length() < feedURL.length()) {
                    lastUrl = feedURL.substring(lastParamPos + paramSymbol.length());
                }
                feedURL = firstUrl + secondParamValue + lastUrl;
                feedURL = feedURL.replace(paramSymbol, firstParamValue);
            }
        }

        return feedURL;
    }

    /**
     * Uses the same cast as getFeedURL. The value fills each remaining %@ in the template or is
     * added to the base URL.
     */
    public String getAccountName() {
        return ((LiveBarSetting_SocialViewControllerInterface)tile.getBarSettings()).getAccount();
    }
}
