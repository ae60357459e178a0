/*
 * Builds and fills a home-screen weather tile showing peak, mid and valley temperatures plus
 * alpine and valley condition icons, and can also show current conditions and day forecasts from a
 * MountainWeather object. getLayout inflates the tile, applies border, visible sections and
 * background, restores reports from FeedCache and may request the three feeds named in
 * SnowBarViewController.POSSIBLE_FEED_LIST. Each HTTP reply comes back through done, is routed by
 * request tag to a parser, cached, and rebound with bindSnowReportData. The report fields are
 * shared state between cache restore, network replies and binding, and every view lookup needs
 * tileLayout, so getLayout must run before updateFeeds or any reply is bound.
 */
package com.pelvivio.rtp.livepasslibrary.fragment.tiles;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.fnd.mobile.widgets.ShapeBorderDrawable;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.service.feed.weather.ForecastPeriod;
import com.pelvivio.rtp.livepasslibrary.service.feed.weather.MountainWeather;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTileLayout;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.pelvivio.rtp.livepasslibrary.settings.cache.WBSnowReportFeed;
import com.pelvivio.rtp.livepasslibrary.settings.cache.WBWeatherReportFeed;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.pelvivio.rtp.livepasslibrary.util.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dalnetix.pelmeno.android.livebar.factory.SnowBarViewController;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.SnowReport;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.SnowReportParser;
import com.dalnetix.pelmeno.android.weather.wb.weather.TimePeriod;
import com.dalnetix.pelmeno.android.weather.wb.weather.WeatherReport;
import com.dalnetix.pelmeno.android.weather.wb.weather.WeatherReportParser;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WBWeatherTileLayout extends BaseTileLayout implements HttpAPICallbacker{

    private static final String TAG = "WBWeatherTileLayout";
    /**
     * Stays null until getLayout inflates it; updateFeeds returns without effect while it is null,
     * and the other binding and background methods look up views through it.
     */
    private RelativeLayout tileLayout = null;
    /**
     * Held between calls so bindSnowReportData can rebind all three temperatures whenever any
     * feed, snow or weather, arrives.
     */
    private SnowReport snowReport;
    /**
     * Set from the cache only when both alpine and valley feeds are cached, or from a parsed
     * network reply; read by bindSnowReportData for the alpine icon.
     */
    private WeatherReport alpineWeatherReport;
    private WeatherReport valleyWeatherReport;

    /**
     * Padding used on every side when the tile has no border width, 7 units converted by
     * MainApp.getPixels.
     */
    private int defaultMargin = MainApp.getUniqueInstance().getPixels(7);

    public WBWeatherTileLayout(HomeTile tile, Activity activity) {
        super(tile, activity);
    }

    /**
     * Fills the current-conditions and forecast views from one MountainWeather; a null argument or
     * a tile not yet inflated leaves the views untouched.
     */
    public void updateFeeds(MountainWeather mountainWeather)
    {
        if(mountainWeather != null && tileLayout != null) {
            // One decimal place with at least one integer digit, so 3.456 shows as 3.5 and 0.04
            // shows as 0.0.
            DecimalFormat m_df = new DecimalFormat("#0.0");
            boolean metricFlag = PelmeNoCache.sharedCache().getAppSettings()
                    .isUseMetric();
            TextView textView = (TextView) tileLayout
                    .findViewById(R.id.weatherTodayTemp);
            // The unit letter is chosen by the same metric flag used to fetch the value, so a
            // metric setting gives for example 3.5 plus the mark and C.
            textView.setText(m_df.format(mountainWeather.getCurrentWeather()
                    .getTemperature(metricFlag))
                    + (metricFlag ? String.valueOf((char) 0x02DA) + "C"
                    : String.valueOf((char) 0x02DA) + "F"));

            ImageView image = (ImageView) tileLayout
                    .findViewById(R.id.weatherTodayIcon);

            // Icon drawables are found by name: a weather type whose string is SNOW becomes
            // ws_weather_snow_white, looked up in R.drawable.
            String nameString = "ws_weather_"
                    + mountainWeather.getCurrentWeather().getWeatherType().toString()
                    .toLowerCase(Locale.ENGLISH) + "_white";

            Log.d(TAG, "weather Icon name: " + nameString);

            int resId = ResourceUtils.getResId(nameString,
                    tileLayout.getContext(), R.drawable.class);

            // A negative id is treated as no such drawable, so an unknown weather type keeps
            // whatever icon the layout already shows.
            if (resId > -1) {
                image.setImageResource(resId);
            }

            TextView highValue = (TextView) tileLayout
                    .findViewById(R.id.weatherTodayHighValue);

            // High and low views are null-checked because not every tile layout contains them.
            if (highValue != null) {
                highValue.setText(m_df.format(mountainWeather.getCurrentWeather()
                        .getHighTemperature(metricFlag)) + String.valueOf((char) 0x02DA));
            }

            TextView lowValue = (TextView) tileLayout
                    .findViewById(R.id.weatherTodayLowValue);
            if (lowValue != null) {
                lowValue.setText(m_df.format(mountainWeather.getCurrentWeather()
                        .getLowTemperature(metricFlag)) + String.valueOf((char) 0x02DA));
            }

            List<ForecastPeriod> forcastDays = mountainWeather.getDayForecasts();

            // Forecast slots are matched by position: the first day fills weather_1_day_title and
            // weather_1_day_value, the second weather_2_..., and so on; a slot whose id lookup
            // gives a negative value is skipped, so extra days are silently ignored.
            if (forcastDays != null && forcastDays.size() > 0) {
                int index = 1;

                for (ForecastPeriod day : forcastDays) {

                    String viewIdName = "weather_" + index
                            + "_day_title";
                    resId = ResourceUtils.getResId(viewIdName,
                            tileLayout.getContext(), R.id.class);
                    if (resId > -1) {
                        textView = (TextView) tileLayout.findViewById(resId);
                        if (textView != null) {
                            String name = day.getName();
                            // Day names are cut to three characters, so Wednesday becomes Wed;
                            // shorter names pass through unchanged.
                            if (name.length() > 3) {
                                name = name.substring(0, 3);
                            }
                            textView.setText(name);
                        }
                    }

                    viewIdName = "weather_" + index + "_day_value";
                    resId = ResourceUtils.getResId(viewIdName,
                            tileLayout.getContext(), R.id.class);
                    if (resId > -1) {

                        image = (ImageView) tileLayout.findViewById(resId);
                        nameString = "ws_weather_"
                                + day.getWeatherType().toString()
                                .toLowerCase(Locale.ENGLISH) + "_white";
                        // resId is reused here for the drawable id after being used for the view
                        // id, so the view lookup must happen before this line.
                        resId = ResourceUtils.getResId(nameString,
                                tileLayout.getContext(), R.drawable.class);

                        if (resId > -1 && image !=  null) {
                            image.setImageResource(resId);
                        }
                    }
                    index++;
                }
            }
        }
    }
	@Override
	public RelativeLayout getLayout() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// tileLayout is assigned first because removeView, setupBackgroundImageForTileView and
		// bindSnowReportData all look views up through it.
		tileLayout = (RelativeLayout) inflater.inflate(layoutRes, null, true);

        /// First, create a custom layout by add the decorate add on that's come with weather tile.
         int weatherLayoutRes;
         // Single-width tiles get the half layout; every other width gets the double layout.
         if (tile.getTileWidth() == HomeTileLayout.TileWidth.TileWidthSingleSize ) {
             weatherLayoutRes = R.layout.weather_wb_tile_half;
         }
         else {
             weatherLayoutRes = R.layout.weather_wb_tile_double;
         }
        RelativeLayout customLayout = (RelativeLayout)inflater.inflate(weatherLayoutRes, null);
        // The weather content fills the whole base tile in both border branches.
        RelativeLayout.LayoutParams customLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        

        // handle the border
       String borderWidth = this.tile.getBorderWidth();
        // A non-empty border width must be an integer string, since parseInt throws on anything
        // else.
        if ( borderWidth != null  && !borderWidth.equals("") ) {
            int border = Integer.parseInt(borderWidth);
            int borderPixelInAndroid = MainApp.getUniqueInstance().convertIosPxToAndroidPx(border);
            // All eight radii are zero, giving square corners on both the outer shape and the
            // inner cut-out passed to RoundRectShape.
            float outerRadii[] = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
            MainApp.getUniqueInstance().getResources().getDisplayMetrics();

            float scale = MainApp.getUniqueInstance().getResources().getDisplayMetrics().density;
             // borderPixelInAndroid is already in device pixels, so the border is drawn at that width as is.
             float shapeBorderWidth = borderPixelInAndroid;

            android.util.Log.d(TAG, "TileIssue the border of ShapeBorderDrawable" + " shape border: " + shapeBorderWidth + ", scale=" + scale  +", borderInt=" + border + ", borderPx=" + borderPixelInAndroid);


            ShapeBorderDrawable bg = new ShapeBorderDrawable( new RoundRectShape(outerRadii, null, new float[] {0, 0, 0, 0, 0, 0, 0, 0} )  , shapeBorderWidth);
            customLayout.setBackgroundDrawable(bg);
            android.util.Log.d(TAG, "TileIssue the border of ShapeBorderDrawable" + " " + borderPixelInAndroid);
            // Padding equals the border width so the weather content sits inside the drawn border
            // instead of under it.
            customLayout.setPadding(borderPixelInAndroid, borderPixelInAndroid, borderPixelInAndroid, borderPixelInAndroid);
            customLayoutParams.setMargins(0,0,0,0);
        }
        else {
            // use the default border
            customLayout.setBackgroundResource(R.drawable.container_dropshadow);
            android.util.Log.d(TAG, "TileIssue the border of default " + defaultMargin );
            customLayout.setPadding(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
            customLayoutParams.setMargins(0,0,0,0);
        }
        
        tileLayout.addView(customLayout, customLayoutParams);


		// The feed list is compared as an exact string: only the valley name hides the alpine
		// part, only the alpine name hides the valley part, both names in that order keep both,
		// and any other non-null value hides both; null keeps both.
		String homeTileWeatherFeeds = tile.getWeatherFeeds();
		if (homeTileWeatherFeeds != null){
			if (homeTileWeatherFeeds.equals("WBValleyWeatherFeed")){
				removeView(R.id.alpinePart);
			}
			else if (homeTileWeatherFeeds.equals("WBValleyWeatherFeed,WBAplineWeatherFeed")){
				// keep both parts
			}
			else if (homeTileWeatherFeeds.equals("WBAplineWeatherFeed")){
				removeView(R.id.valleyPart);
			}
			else {
				removeView(R.id.alpinePart);
				removeView(R.id.valleyPart);
			}
		}

         // Runs after customLayout is added because the background method looks up the
         // weatherBackground view inside it.
         setupBackgroundImageForTileView(tileLayout, R.id.tileBackgroundImage, tile);

		//remove the title
        View tileTitle = tileLayout.findViewById(R.id.tileTitle);
        // Title, content title and web view are made invisible rather than gone, so they still
        // take their layout space.
        if (tileTitle != null)
        {
              tileTitle.setVisibility(View.INVISIBLE);
        }

        //remove the content title
        View contentTitle = tileLayout.findViewById(R.id.tileContentTitle);
        if (contentTitle != null)
        {
               contentTitle.setVisibility(View.INVISIBLE);
        }

        //remove the webview
        View webview = tileLayout.findViewById(R.id.tileWebView);
        if (webview != null)
        {
               webview.setVisibility(View.INVISIBLE);
        }
        
        // make the content background transparent
        View contentBackground = tileLayout.findViewById(R.id.contentBackground);
        if(contentBackground!=null){
        		contentBackground.setBackgroundColor(Color.TRANSPARENT);
        }

		
		// Reports come from FeedCache under fixed keys, the same keys the onRetrieve methods write
		// under.
		WBSnowReportFeed cachedSnowFeed = (WBSnowReportFeed) FeedCache.sharedCache().getFeedsFromCache("WBSnowReportFeed", 1);
		WBWeatherReportFeed cachedAlpineWeatherFeed = (WBWeatherReportFeed) FeedCache.sharedCache().getFeedsFromCache("WBWeatherReportFeed-Alpine", 1);
		WBWeatherReportFeed cachedValleyWeatherFeed = (WBWeatherReportFeed) FeedCache.sharedCache().getFeedsFromCache("WBWeatherReportFeed-Valley", 1);
		// Weather reports are restored only as a pair; if either is missing both fields keep their
		// previous values.
		if (cachedAlpineWeatherFeed != null && cachedValleyWeatherFeed != null){
			valleyWeatherReport = cachedValleyWeatherFeed.getReport();
			alpineWeatherReport = cachedAlpineWeatherFeed.getReport();
		}
        // With a cached snow report the tile binds immediately, which also draws any restored
        // weather icons; without one all three feeds are requested and binding waits for the
        // replies.
        if (cachedSnowFeed != null && cachedSnowFeed.getSnowReport() != null) {
            snowReport = cachedSnowFeed.getSnowReport();
            bindSnowReportData();
        }else {
            requestAllFeeds();
        }
        // The inherited needUpdate flag asks for fresh feeds even after cached data was bound, so
        // with no cached snow report and needUpdate set the feeds are requested twice.
        if (needUpdate) {
            requestAllFeeds();
        }

		return tileLayout;
	}
	
	/**
	 * Hides a section with GONE so it frees its space; an id absent from the inflated layout is
	 * ignored.
	 */
	private void removeView(int resourceID){
		if (tileLayout.findViewById(resourceID) != null){
			tileLayout.findViewById(resourceID).setVisibility(View.GONE);
		}
		
	}

    /**
     * A tile without a background image is treated as a native weather tile, for which the title
     * overrides hide the titles instead of using the base setup.
     */
    private boolean isNativeWeatherTile(HomeTile tile){

        String bkgImageUrl = tile.getBackgroundImage();
        if (bkgImageUrl == null || bkgImageUrl.equals(""))
            return true;
        else
            return false;
    }

    @Override
    public void setupTitleForTileView(View parent, HomeTile tile, int titleviewResId, int tileWidth){
        if (!isNativeWeatherTile(tile)){
            super.setupTitleForTileView(parent, tile, titleviewResId, tileWidth);
        }
        else{
            TextView titleView = (TextView) parent.findViewById(titleviewResId);
            if (titleView != null){
                titleView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setupContentTitleForTileView(View parent, HomeTile tile, int titleviewResId, int tileWidth){
         if (!isNativeWeatherTile(tile)){
            super.setupContentTitleForTileView(parent, tile, titleviewResId, tileWidth);
         }
         else{
            TextView titleView = (TextView) parent.findViewById(titleviewResId);
            if (titleView != null){
                titleView.setVisibility(View.INVISIBLE);
            }
         }
        }

    @Override
    public void setupBackgroundImageForTileView(View parent, int backgroundViewResId, HomeTile tile)
    {
        ImageView backgroundLayout = (ImageView)parent.findViewById(backgroundViewResId);
        if (backgroundLayout != null)
        {
            String bkgImageUrl = tile.getBackgroundImage();
            android.util.Log.d(TAG, "Show background image [" + bkgImageUrl + "] for home tile" );
            if (bkgImageUrl != null && !bkgImageUrl.equals("")) {
                backgroundLayout.setVisibility(View.VISIBLE);

                // Any value starting with http goes to the image loader; everything else is taken
                // as a local drawable file name.
                if (bkgImageUrl.startsWith("http") || bkgImageUrl.startsWith("https")) {
                    // Captured as final so the loading listener can hide it after the remote image
                    // finishes.
                    final ImageView bg = (ImageView) tileLayout.findViewById(R.id.weatherBackground);

                    ImageLoader.getInstance().displayImage(bkgImageUrl, backgroundLayout,
                            MainApp.imgOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // Only a completed load hides weatherBackground; a failed or
                                    // cancelled load leaves it visible behind the image view.
                                    if (bg != null) {
                                        bg.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                }
                            });
                    android.util.Log.d(TAG, "set background image " + bkgImageUrl + " for weather tile");
                } else {
                    // A file name such as Snow-Peak.PNG becomes snow-peak.png, then snow_peak.png,
                    // then snow_peak after the extension is cut.
                    String drawable_name = bkgImageUrl.toLowerCase(Locale.ENGLISH);
                    // The dot position is taken before the dash replacement, which keeps the
                    // length, so it still marks the extension afterwards.
                    int dotpos = drawable_name.lastIndexOf(".");
                    drawable_name = drawable_name.replaceAll("-", "_");
                    // A dot at position zero, as in .png, is not cut, leaving the whole name for
                    // the lookup.
                    if (dotpos > 0) {
                        drawable_name = drawable_name.substring(0, dotpos);
                    }
                    int resid = ResourceUtils.getResId(drawable_name, this.mActivity.getApplicationContext(), R.drawable.class);
                    // Zero is accepted as a valid id here, unlike the greater-than-minus-one
                    // checks in updateFeeds, which also accept zero.
                    if (resid >= 0) {
                        backgroundLayout.setBackgroundResource(resid);
                        ImageView bg = (ImageView) tileLayout.findViewById(R.id.weatherBackground);
                        if (bg != null) {
                            bg.setVisibility(View.GONE);
                        }
                    } else {
                        android.util.Log.d(TAG, "set background image null for weather tile");
                        backgroundLayout.setVisibility(View.GONE);
                    }
                }
            }else {
                android.util.Log.d(TAG, "set background image null for weather tile");
                backgroundLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests each feed in POSSIBLE_FEED_LIST that has a configured setting with a URL; the feed
     * name doubles as the request tag that done uses to route the reply.
     */
    private void requestAllFeeds()
    {
        for(String feedName : SnowBarViewController.POSSIBLE_FEED_LIST){
            LiveFeedSetting setting = PelmeNoCache.sharedCache().getAppSettings().getFeedSettings().findSetting(feedName);
            if (setting != null && setting.getUrl() != null)
                feedUpdate(setting.getUrl(), feedName);
        }
    }

    /**
     * Posts to the main looper so the request worker is created and started on the main thread,
     * whichever thread calls this.
     */
    private void feedUpdate(final String feedUrl, final String requestTag)
    {
        android.util.Log.d(TAG, "FeedUpdate from " + feedUrl);
        Handler mainHandler = new Handler(MainApp.getUniqueInstance().getMainLooper());
        Runnable appSettingRunnable = new Runnable()
        {
            public void run() {

                HttpAPIRequest request = new HttpAPIRequest();
                request.setUrl(feedUrl);
                request.setRequestTag(requestTag);
                // This tile is passed as the callback, so the worker reports back through done.
                HttpGetAPI worker = new HttpGetAPI(WBWeatherTileLayout.this);
                worker.execute(request);

            }
        };

        mainHandler.post(appSettingRunnable);
    }

    @Override
    public void done(HttpAPIResponse response)
    {
        android.util.Log.d(TAG, "WBWeatherTileLayout FeedUpdate callCompeleted " + response.getStatusCode());
        final String responseTag = response.getRequestTag();

        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            final String data = response.getResponseData();
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (responseTag != null) {
                        // Replies are routed by position in POSSIBLE_FEED_LIST: index 0 is the
                        // snow report, 1 the alpine weather and 2 the valley weather; any other
                        // tag is dropped.
                        if (responseTag.equals(SnowBarViewController.POSSIBLE_FEED_LIST[0])) {   // FEED_SNOW_REPORT
                            onRetrieveSnowReport(data);

                        } else if (responseTag.equals(SnowBarViewController.POSSIBLE_FEED_LIST[1])) {    // FEED_ALPINE_WEATHER_REPORT
                            onRetrieveAlpineWeatherReport(data);

                        } else if (responseTag.equals(SnowBarViewController.POSSIBLE_FEED_LIST[2])) {    // FEED_VALLEY_WEATHER_REPORT
                            onRetrieveValleyWeatherReport(data);
                        }

                    }
                }});
        }
        else {
            // Non-200 replies are only logged; the tile keeps showing whatever was bound before.
            android.util.Log.d(TAG, "WBWeatherTileLayout FeedUpdate callError");
        }

    }

    /**
     * Rebinds temperatures and both condition icons from the current fields; it is called after
     * each feed arrives, so partial data is shown as soon as it exists and later calls overwrite
     * it.
     */
    private  void bindSnowReportData(){
        if (snowReport != null)
        {
            TextView tv_SnowReportAlpineTemp 	= (TextView)tileLayout.findViewById(R.id.weatherPeakTemp);
            TextView tv_SnowReportMidTemp 		= (TextView)tileLayout.findViewById(R.id.weatherMidTemp);
            TextView tv_SnowReportValleyTemp 	= (TextView)tileLayout.findViewById(R.id.weatherValleyTemp);

            boolean metricFlag = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
            String symbol="        ";
            // A null temp block or a missing text view is caught here so the icon section below
            // still runs.
            try {
                android.util.Log.d(TAG, "snowReportAlpineTemp=" + snowReport.temp.getAlpineTemp(metricFlag));
                tv_SnowReportAlpineTemp.setText(symbol + "" + snowReport.temp.getAlpineTemp(metricFlag));
                tv_SnowReportMidTemp.setText(symbol + "" + snowReport.temp.getMidTemp(metricFlag));
                tv_SnowReportValleyTemp.setText(symbol +  "" + snowReport.temp.getValleyTemp(metricFlag));

            }catch (NullPointerException e){
                android.util.Log.e(TAG, "NullPointerException", e);
            }
            // Single-width tiles replace the eight-space prefix with two spaces; the temp null
            // check keeps this second pass from throwing outside the try.
            if (tile.getTileWidth() == HomeTileLayout.TileWidth.TileWidthSingleSize && snowReport.temp != null) {
                symbol = "  ";
                tv_SnowReportAlpineTemp.setText(symbol + "" + snowReport.temp.getAlpineTemp(metricFlag));
                tv_SnowReportMidTemp.setText(symbol + "" + snowReport.temp.getMidTemp(metricFlag));
                tv_SnowReportValleyTemp.setText(symbol + "" + snowReport.temp.getValleyTemp(metricFlag));
            }

            ImageView alpineImage = (ImageView)tileLayout.findViewById(R.id.alpineImage);
            ImageView valleyImage = (ImageView)tileLayout.findViewById(R.id.valleyImage);

            // The alpine icon comes from the first period named Today or Tonight, in list order;
            // if neither exists the code stays -1 and the icon is left unchanged.
            if (alpineWeatherReport != null && alpineWeatherReport.timePeriods != null && alpineWeatherReport.timePeriods.size() > 0){
                int alpineIconCode = -1;

                for (TimePeriod p:alpineWeatherReport.timePeriods){
                    if(p.name!=null && (p.name.equals("Today") || p.name.equals("Tonight"))){
                        alpineIconCode = p.iconCode;
                        break;
                    }
                }
                if (alpineIconCode >= 0)
                {
                    alpineImage.setImageDrawable(getDrawableForIconId(alpineIconCode));
                }
            }
            if (valleyWeatherReport != null && valleyWeatherReport.timePeriods != null && valleyWeatherReport.timePeriods.size() > 0){
                int valleyIconCode = -1;
                // The valley feed names periods by weekday, so on a device date that is a Monday
                // this matches Monday or Monday night; English locale keeps the match independent
                // of the device language.
                DateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                Date date = new Date();
                String weekDayString = dateFormat.format(date);
                String weekNightString = weekDayString + " night";
                android.util.Log.d(TAG, "WBWeatherTileLayout valley todayString=" + weekDayString);
                for (TimePeriod p:valleyWeatherReport.timePeriods){
                    if(p.name!=null && (p.name.equals(weekDayString) || p.name.equals(weekNightString)  )){
                        valleyIconCode = p.iconCode;
                        android.util.Log.d(TAG, "WBWeatherTileLayout valleyIconCode=" + valleyIconCode);
                        break;
                    }
                }
                android.util.Log.d(TAG, "ShowValleyIConCode=" + valleyIconCode );

                if (valleyIconCode >= 0)
                {
                    valleyImage.setImageDrawable(getDrawableForIconId(valleyIconCode));
                }
            }


        }

    }

    /**
     * Parses the snow feed, caches it, applies the metric setting to its snow data and rebinds; a
     * parse failure or a null snow section is caught and logged, leaving the previous display.
     */
    private void onRetrieveSnowReport(String data)
    {
        try
            {
                SnowReportParser parser = new SnowReportParser();
                snowReport  = parser.parseString(data);
                WBSnowReportFeed feed = new WBSnowReportFeed(snowReport);
                // Caching happens before SetMetric, so the cached object is the same one that
                // receives the setting afterwards.
                FeedCache.sharedCache().cacheFeeds("WBSnowReportFeed",  feed);
                snowReport.snow.SetMetric(PelmeNoCache.sharedCache().getAppSettings().isUseMetric());
                bindSnowReportData();



            } catch (Exception e)
            {
                android.util.Log.e(TAG, "Exception", e);
            }

    }

    private void onRetrieveAlpineWeatherReport(String data)
    {
        // The helper returns an empty report rather than null when parsing throws, so a failed
        // parse is still cached and bound and shows no alpine icon.
        alpineWeatherReport  =  onRetrieveWeatherReport(data, true);
        if (alpineWeatherReport != null)
        {
            WBWeatherReportFeed feed = new WBWeatherReportFeed(alpineWeatherReport);
            FeedCache.sharedCache().cacheFeeds("WBWeatherReportFeed-Alpine",  feed);
            bindSnowReportData();
        }
        android.util.Log.d(TAG, "AlpineWeatherURL onRetrieveAlpineWeatherReport : " + alpineWeatherReport);
    }

    /**
     * The isAlpine flag is passed to the parser so it can read the alpine and valley feeds
     * differently; any exception is printed and replaced by a new empty WeatherReport.
     */
    private WeatherReport onRetrieveWeatherReport(String data, boolean isAlpine) {

        WeatherReport report;
        try
           {
               WeatherReportParser parser = new WeatherReportParser(isAlpine);
               return  parser.parseString(data);
           }
           catch (Exception ex) {ex.printStackTrace(); report = new WeatherReport(); }
         return report;
    }

    private void onRetrieveValleyWeatherReport(String data)
    {
        // Same flow as the alpine reply but parsed with isAlpine false and cached under the valley
        // key.
        valleyWeatherReport =   onRetrieveWeatherReport(data, false);
        if (valleyWeatherReport != null) {
            WBWeatherReportFeed feed = new WBWeatherReportFeed(valleyWeatherReport);
            FeedCache.sharedCache().cacheFeeds("WBWeatherReportFeed-Valley", feed);
            bindSnowReportData();
        }
        android.util.Log.d(TAG, "ValleyWeatherURL bindWeatherReportData : " + valleyWeatherReport);
    }

    /**
     * Maps a numeric icon code from the weather feeds to one of the white weather drawables by
     * grouping codes; any code not listed falls back to the partly-sun drawable, the same as the
     * first group.
     */
    private Drawable getDrawableForIconId(int iconCode)
    {
        Drawable image = null;
        android.util.Log.d(TAG, "weather icon id=" + iconCode);
        Resources res = MainApp.getUniqueInstance().getResources();

        switch (iconCode){
            case 2:
            case 3:
            case 4:
            case 5:
            case 22:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            {
                image = res.getDrawable(R.drawable.ws_weather_partlysun_white );
                break;
            }
            case 7:
            case 8:
            case 15:
            {
                image = res.getDrawable(R.drawable.ws_weather_partsnow_white);
                break;
            }
            case 10:
            case 20:
            case 21:
            case 23:
            case 24:
            case 27:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            {
                image = res.getDrawable(R.drawable.ws_weather_cloudy_white);
                break;
            }

            case 16:
            case 17:
            case 18:
            case 25:
            case 26:
            case 38:
            case 40:
            {
                image = res.getDrawable(R.drawable.ws_weather_snow_white );
                break;
            }

            case 11:
            case 12:
            case 13:
            case 14:
            case 19:
            case 28:
            case 37:
            case 39:
            {
                image = res.getDrawable(R.drawable.ws_weather_showers_white);
                break;
            }

            case 0:
            case 1:
            case 30:
             {
                 image = res.getDrawable(R.drawable.ws_weather_sun_white);
                 break;
             }

            case 6:
            case 9:
            case 36:
                image = res.getDrawable(R.drawable.ws_weather_partrain_white);
                break;

            default:
                image = res.getDrawable(R.drawable.ws_weather_partlysun_white);
                break;

           }

        return image;
    }

}
