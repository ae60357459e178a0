/*
 * Shows a three-tab weather panel inside a live bar: an alpine forecast, a valley forecast and a
 * list of temperature feeds, all refreshable by pull-to-refresh. Forecast text comes either from
 * FeedCache at start-up or from HTTP requests started by feedUpdate. Those responses return
 * through done(), are parsed by WeatherReportParser on the UI thread, are cached again and are
 * drawn as table rows by bindForecasts. Temperature feeds are fetched by one background task per
 * FeedMap, which updates that map in place and then refreshes the list adapter. Two counters, one
 * for the two forecast requests and one for the temperature tasks, decide when the pull-to-refresh
 * spinner is told to stop.
 */
package com.dalnetix.pelmeno.android.weather.wb;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.service.feed.FeedUpdateListener;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.pelvivio.rtp.livepasslibrary.settings.cache.WBWeatherReportFeed;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.URLConnector;
import com.dalnetix.pelmeno.android.livebar.factory.SnowBarViewController;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_SnowBarViewController;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.SnowReport;
import com.dalnetix.pelmeno.android.weather.wb.temps.FeedMap;
import com.dalnetix.pelmeno.android.weather.wb.weather.TimePeriod;
import com.dalnetix.pelmeno.android.weather.wb.weather.WeatherReport;
import com.dalnetix.pelmeno.android.weather.wb.weather.WeatherReportParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class WBWeatherLiveBar extends LiveBar implements TabHost.TabContentFactory, HttpAPICallbacker, PullToRefreshAttacher.OnRefreshListener
{
	/**
	 * Tab tags; refreshViewMap keys and tab-change checks compare them in lower case or ignoring
	 * case, so the three must stay distinct regardless of case.
	 */
	private static final String TAB_ALPINE = "alpine";
	private static final String TAG = "WBWeatherLiveBar";
	private static final String TAB_VALLEY = "valley";
	private static final String TAB_TEMPS = "temps";

    /**
     * Set in initialize() and again in loadData(); getSelectedTabName reads its current tag, so it
     * must not be called before construction finishes.
     */
    private TabHost mTabHost;

    private LocalActivityManager mActivityManager;
    
    private ScrollView mAlpineLayout;
    private ScrollView mValleyLayout;
    private ListView mTemperatureLayout;
    /**
     * Set true on the alpine tab and false on the valley and temps tabs by the tab-change
     * listener.
     */
    private boolean showingAlpineWeather = true;
    /**
     * Last parsed or cache-restored report for each tab; null until a cached feed or a successful
     * parse provides one, and bindForecasts then shows an empty view.
     */
    private WeatherReport alpineWeatherReport;

    private WeatherReport valleyWeatherReport;
    
    private SnowReport snowReport;
    /**
     * One FeedMap per configured temperature feed, in configuration order; it backs the
     * SimpleAdapter and is updated in place by getFeedMapTask, so the list order and the adapter
     * positions stay the same.
     */
    ArrayList<FeedMap> feedList = new ArrayList<FeedMap>();
    
    /**
     * Maps a lower-cased tab tag to the view that owns the pull gesture on that tab; it is filled
     * only after initialize() has created the three views.
     */
    private HashMap<String, View> refreshViewMap = new HashMap<String, View>();

	/**
	 * Ignores updates that carry any error text; otherwise parsing and binding are posted to the
	 * UI thread, because they touch views.
	 */
	public FeedUpdateListener alpineWeatherReportListener = new FeedUpdateListener() {
		@Override
		public void onFeedUpdated(final String data, String errorMessage, String className)
		{
			if (errorMessage.length() > 0) return;

			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRetrieveAlpineWeatherReport(data);
				}
			});
		}
	};

	public FeedUpdateListener valleyWeatherReportListener = new FeedUpdateListener() {
		@Override
		public void onFeedUpdated(final String data, String errorMessage, String className)
		{
			if (errorMessage.length() > 0) return;

			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRetrieveValleyWeatherReport(data);
				}
			});
		}
	};
	
	/**
	 * Temperature refresh bookkeeping: updateTemps sets the total and zeroes the count, and each
	 * finished task adds one until the two match.
	 */
	private int totalTempFeedSize;
	/**
	 * Counts completed alpine and valley requests in done(); the request methods reset it, and
	 * reaching 2 ends the refresh.
	 */
	private int finishedRequestCount = 0;
	private int updatedTempFeedCount = 0;
	private Activity mActivity;

	public WBWeatherLiveBar(Activity activity, LiveBarSetting theLiveBarSetting, int resourceId, HomeTile theHomeTile)
	{
		super(activity, theLiveBarSetting, resourceId, theHomeTile);
		// Stored before initialize() runs, because initialize() hands it to LocalActivityManager.
		mActivity = activity;

        initialize();
	}

	/**
	 * Must run after the three views are created, or the map would hold nulls and the refresh
	 * gesture would have no target view.
	 */
	private void initRefreshMap()
	{
		refreshViewMap.put(TAB_ALPINE.toLowerCase(), mAlpineLayout);
		refreshViewMap.put(TAB_VALLEY.toLowerCase(), mValleyLayout);
		refreshViewMap.put(TAB_TEMPS.toLowerCase(), mTemperatureLayout);
	}
	
	@Override
	public void updateSelf()
	{
		if (snowReport != null) {
		}
		// The adapter is rebuilt rather than only notified, so a change of the metric setting
		// switches the shown column between line1C and line1F.
		if (mTemperatureLayout != null) {
			Log.d(TAG, "updateSelf(): for mTemperatureLayout");
            setupTemperatureFeedAdapter();
            ((SimpleAdapter) (mTemperatureLayout.getAdapter())).notifyDataSetChanged();
		}
	}

	/**
	 * A parse failure returns the report already held for that feed, which may be null, so a
	 * previous good forecast stays cached and bound.
	 */
	private WeatherReport onRetrieveWeatherReport(String feedData, boolean isAlpine)
	{
		WeatherReport report;

		try
		{
			WeatherReportParser reportParser = new WeatherReportParser(isAlpine);
			report = reportParser.parseString(feedData);
		}
		catch (Exception wse)
		{
			wse.printStackTrace();
			report = isAlpine ? alpineWeatherReport : valleyWeatherReport;
		}

		return report;
	}

	/**
	 * Caches and rebinds even after a parse failure. The helper then returns the old report, so
	 * the cache entry is rewritten with the same data, and both tabs are redrawn.
	 */
	private void onRetrieveAlpineWeatherReport(String feedData)
	{
		alpineWeatherReport = onRetrieveWeatherReport(feedData, true);
		if(alpineWeatherReport!=null){
			WBWeatherReportFeed cachedFeed = new WBWeatherReportFeed(alpineWeatherReport);
			FeedCache.sharedCache().cacheFeeds("WBWeatherReportFeed-Alpine",cachedFeed);
		}
		Log.d(TAG,"AlpineWeatherURL onRetrieveAlpineWeatherReport : " + alpineWeatherReport);
		bindWeatherReportData();
	}


	private void onRetrieveValleyWeatherReport(String data)
	{
		// Same flow as the alpine path, but it parses with isAlpine false and uses the valley
		// cache key.
		valleyWeatherReport = onRetrieveWeatherReport(data, false);
		if(valleyWeatherReport!=null){
			WBWeatherReportFeed cachedFeed = new WBWeatherReportFeed(valleyWeatherReport);
			FeedCache.sharedCache().cacheFeeds("WBWeatherReportFeed-Valley",cachedFeed);
		}
		Log.d(TAG,"ValleyWeatherURL bindWeatherReportData : "+valleyWeatherReport);

		bindWeatherReportData();
	}
    
    /**
     * Builds a two-line list row per FeedMap: text1 shows line1C or line1F, depending on the
     * metric setting, and text2 shows line2. SimpleAdapter reads these keys from each map, so
     * FeedMap must be a Map that holds them.
     */
    private void setupTemperatureFeedAdapter() {
		int[] to = {android.R.id.text1, android.R.id.text2};

		String[] from = new String[2];
		from[0] = PelmeNoCache.sharedCache().getAppSettings().isUseMetric() ? "line1C" : "line1F";
		from[1] = "line2";

		SimpleAdapter simple = new SimpleAdapter(getContext(), feedList, android.R.layout.simple_list_item_2 , from, to) {

            @Override
            public View getView(int position, View convertView,
                    ViewGroup parent) {
                // Colours are forced on every getView call, because recycled rows come back from
                // the standard layout with their default colours.
                View view = super.getView(position, convertView, parent);
                TextView text1= (TextView)view.findViewById(android.R.id.text1);
            	text1.setTextColor(Color.WHITE);
            	TextView text2= (TextView)view.findViewById(android.R.id.text2);
            	text2.setTextColor(Color.LTGRAY);
                return view;
            }
		};
		mTemperatureLayout.setAdapter(simple);

		mTemperatureLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	            // Position indexes feedList directly; this holds because the adapter was built
	            // over that same list.
	            FeedMap feedMap = feedList.get(position);

                // Feeds with no detail data are not clickable targets; a tap on them does nothing.
                if (feedMap.getDataTypeList() == null || feedMap.getDataTypeList().isEmpty())
                    return;

	            TemperatureDetailsFragment temperatureDetails = new TemperatureDetailsFragment();
	            Bundle params = new Bundle();
	            params.putString("title", feedMap.name);
	            // The details screen gets the feed name as the title, its data list and its
	            // formatted date, all by these string keys.
	            params.putSerializable("DataMap", feedMap.getDataTypeList());
	            params.putSerializable("Header", feedMap.getFormattedDate());
	            temperatureDetails.setArguments(params);
	            HomeFragmentActivity homeActivity = HomeFragmentActivity.getCurrentInstance();
	            homeActivity.navigateTo(temperatureDetails, "TemperatureDetailsFragment");
	        }
	    });
	}

    private void initialize()
	{
        // The layouts are inflated without a parent, because the TabHost later attaches them
        // through createTabContent.
        mAlpineLayout = (ScrollView)LayoutInflater.from(getContext()).inflate(R.layout.alpine_weather_layout, null);
        mValleyLayout = (ScrollView)LayoutInflater.from(getContext()).inflate(R.layout.valley_weather_layout, null);
        mTemperatureLayout = new ListView(getContext());
        mTemperatureLayout.setBackgroundColor(context.getResources().getColor(R.color.black));
        
        initRefreshMap();
        
        // The cast assumes this live bar is always configured with a SnowBarViewController
        // setting; the temperature feeds come only from it.
        LiveBarSetting_SnowBarViewController setting = (LiveBarSetting_SnowBarViewController)liveBarSetting;
        ArrayList<LiveBarSetting_SnowBarViewController.TemperatureFeed> feeds = setting.getTemperatureFeeds();
		for(LiveBarSetting_SnowBarViewController.TemperatureFeed feed: feeds) {
			FeedMap feedMap = new FeedMap(feed.getDisplayName());
			feedMap.setUrl(feed.getUrl());
			feedList.add(feedMap);
		}
		// Set up before the tabs are added, so the temps tab already has an adapter when its
		// content is first requested.
		setupTemperatureFeedAdapter();

		mActivityManager = new LocalActivityManager(mActivity, false);
        // TabHost.setup with a LocalActivityManager needs the manager to be created first, and
        // dispatchCreate does that.
        mActivityManager.dispatchCreate(new Bundle());
        TabHost tabHost = (TabHost)findViewById(R.id.weatherreport_tabhost);
        mTabHost = tabHost;
        tabHost.setup(mActivityManager);
        // Every tab uses this object as its content factory, and createTabContent hands back the
        // matching prebuilt view.
        tabHost.addTab(tabHost.newTabSpec(TAB_ALPINE)
                .setIndicator(getContext().getString(R.string.weather_alpine))
                .setContent(this));
        tabHost.addTab(tabHost.newTabSpec(TAB_VALLEY)
                .setIndicator(getContext().getString(R.string.weather_valley))
                .setContent(this));
        tabHost.addTab(tabHost.newTabSpec(TAB_TEMPS)
                .setIndicator(getContext().getString(R.string.weather_temps))
                .setContent(this));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId)
            {
                if (tabId.equalsIgnoreCase(TAB_ALPINE))
                {
                    showingAlpineWeather = true;
                    
                }
                else if (tabId.equalsIgnoreCase(TAB_VALLEY))
                {
                    showingAlpineWeather = false;
                }
                else if (tabId.equalsIgnoreCase(TAB_TEMPS))
                {
                	// Opening the temps tab starts a full temperature fetch each time the tab is
                	// selected.
                	updateTemps();
                    showingAlpineWeather = false;
                    requestTempFeeds();
                }

                if(mPullToRefreshAttacher!=null)
                {
                	// Moves the pull gesture to the view of the newly selected tab; tabId is
                	// lower-cased to match the map keys.
                	mPullToRefreshAttacher.setRefreshableView(refreshViewMap.get(tabId.toLowerCase()) , WBWeatherLiveBar.this);
                }
            }
        });
        
        tabHost.setVisibility(View.VISIBLE);
        /**
         * read cache data
         */
        WBWeatherReportFeed alpineFeed=(WBWeatherReportFeed) FeedCache.sharedCache().getFeedsFromCache("WBWeatherReportFeed-Alpine",1);
        WBWeatherReportFeed valleyFeed=(WBWeatherReportFeed) FeedCache.sharedCache().getFeedsFromCache("WBWeatherReportFeed-Valley",1);
        // Cached reports are used only if both are present. If either is missing, both feeds are
        // requested again and the binding happens in the response path.
        if(alpineFeed!=null&&valleyFeed!=null){
        	valleyWeatherReport = valleyFeed.getReport();
        	alpineWeatherReport = alpineFeed.getReport();
        	bindWeatherReportData();
        }else{
        requestAlpineFeeds();
        requestValleyFeeds();
        }

	}
	
	private void requestAlpineFeeds()
	{
		finishedRequestCount = 0;
		
		// Index 1 of POSSIBLE_FEED_LIST is the alpine request tag, and done() matches on the same
		// entry. No request goes out if the feed setting or its URL is missing.
		String rtag = SnowBarViewController.POSSIBLE_FEED_LIST[1];
		LiveFeedSetting feedSetting = PelmeNoCache.sharedCache().getAppSettings().getFeedSettings().findSetting(rtag);
		if(feedSetting!=null&&feedSetting.getUrl()!=null)
		{
			Log.d(TAG , "Tab Changed requestAlpineFeeds " + feedSetting.getUrl());
			feedUpdate(feedSetting.getUrl(), rtag);
		}
	}
	
	private void requestValleyFeeds()
	{
		finishedRequestCount = 0;
		
		// Index 2 is the valley tag. As with alpine, a missing setting or URL means no request and
		// no done() call for it.
		String rtag = SnowBarViewController.POSSIBLE_FEED_LIST[2];
		LiveFeedSetting feedSetting = PelmeNoCache.sharedCache().getAppSettings().getFeedSettings().findSetting(rtag);
		if(feedSetting!=null&&feedSetting.getUrl()!=null)
		{
			Log.d(TAG , "Tab Changed requestValleyFeeds " + feedSetting.getUrl());
			feedUpdate(feedSetting.getUrl(), rtag);
		}
	}
    
    private void requestTempFeeds()
    {
    	Log.d(TAG , "Tab Changed requestTempFeeds");
		
    }

	/**
	 * Always redraws both tabs, even when only one report changed.
	 */
	protected void bindWeatherReportData()
	{
		LinearLayout alpineWeatherDataView = (LinearLayout)mAlpineLayout.findViewById(R.id.alpineWeatherDataView);
		LinearLayout valleyWeatherDataView = (LinearLayout)mValleyLayout.findViewById(R.id.valleyWeatherDataView);
		bindForecasts(alpineWeatherDataView, alpineWeatherReport, true);
		bindForecasts(valleyWeatherDataView, valleyWeatherReport, false);
	}
	
	private Drawable getDrawableForIconId(int iconId) {
		Drawable drawable = null;
		Resources res = getContext().getResources();
    	// Two separate code-to-drawable tables are chosen by MainApp.PACKAGE_NAME. The same code
    	// can map differently, for example 3 gives partlysun here but cloudy in the second table,
    	// and any code not listed falls to partlysun.
    	if(MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android")){
		switch(iconId) {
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
			drawable = res.getDrawable(R.drawable.ws_weather_partlysun);
			break;
			
		case 0:
		case 1:
        case 30:
			drawable = res.getDrawable(R.drawable.ws_weather_sun);
			break;
			
        case 6:
		case 9:
        case 36:
			drawable = res.getDrawable(R.drawable.ws_weather_partrain);
			break;
			
		case 11:
		case 12:
		case 13:
		case 14:
		case 19:
		case 28:
        case 37:
        case 39:
			drawable = res.getDrawable(R.drawable.ws_weather_showers);
			break;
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
			drawable = res.getDrawable(R.drawable.ws_weather_cloudy);
			break;
		case 10:
			drawable = res.getDrawable(R.drawable.ws_weather_cloudy);
			break;

        case 7:
        case 8:
        case 15:
			drawable = res.getDrawable(R.drawable.ws_weather_partsnow);
			break;
			
		case 16:
		case 17:
		case 18:
		case 25:
		case 26:
        case 38:
		case 40:
			drawable = res.getDrawable(R.drawable.ws_weather_snow);
			break;

		default:
			// FPO
			drawable = res.getDrawable(R.drawable.ws_weather_partlysun);
			break;
		}
    	}else{
    		// Used for every other package name. This table also has a rain drawable, which the
    		// first table does not use.
    		switch (iconId)
    		{
    		case 2:
    		case 5:
    		case 32:
    		case 35:
    			drawable = res.getDrawable(R.drawable.ws_weather_partlysun);
    			break;

    		case 0:
    		case 1:
    			drawable = res.getDrawable(R.drawable.ws_weather_sun);
    			break;

    		case 3:
    		case 4:
    			drawable = res.getDrawable(R.drawable.ws_weather_cloudy);
    			break;
    		case 10: 
    		case 33:
    		case 34:
    		case 41:
    			drawable = res.getDrawable(R.drawable.ws_weather_cloudy);
    			break;

    			// RAIN
    		case 6:
    		case 9:
    		case 12:
    		case 13:
    		case 14:
    		case 19:
    		case 36:
    		case 39:
    			drawable = res.getDrawable(R.drawable.ws_weather_rain);
    			break;

    		case 7:
    		case 8:
    		case 16:
    		case 26:
    		case 37:
    		case 38:
    			drawable = res.getDrawable(R.drawable.ws_weather_partsnow);
    			break;

    		case 15:
    		case 17:
    		case 18:
    		case 25:
    		case 27:
    		case 28:
    		case 40:
    			drawable = res.getDrawable(R.drawable.ws_weather_snow);
    			break;

    		default:
    			// FPO
    			drawable = res.getDrawable(R.drawable.ws_weather_partlysun);
    			break;
    		}
    	}
		return drawable;
	}

	/**
	 * Adds each of the forecasts in WeatherReport to the view that displays them
	 * @param sv layout that stores the table layout that holds a report's forecasts
	 * @param report WeatherReport object to bind
	 */
	private void bindForecasts(LinearLayout sv, WeatherReport report, boolean isAlpine)
	{
        // Clearing first keeps repeated binds from stacking duplicate tables; a null report, or
        // one with no periods, leaves the view empty.
        sv.removeAllViews();
        if (report == null || report.timePeriods.size() <= 0)
            return;

		TableLayout tl = new TableLayout(getContext());
		tl.setBackgroundColor(Color.BLACK);
		tl.setShrinkAllColumns(true);
		
		// Every SYNOPSIS period is joined into this one entry, each followed by a blank line. For
		// example, texts A and B become "A\n\nB\n\n", and the entry is added after all the regular
		// rows.
		TimePeriod synopsis = new TimePeriod("Synopsis", "");
		for (int i = 0; i < report.timePeriods.size(); ++i)
		{
			TimePeriod tp = report.timePeriods.get(i);
			
			if(tp.name.equals("SYNOPSIS")){
				synopsis.forecast += tp.forecast + "\n\n";
			} else {
				addTimePeriodToLayout(tl, tp, true);
			}
		}
		
		// The joined synopsis row is shown only on the alpine tab and only outside the
		// com.dalnetix.pelmeno.android package.
		if (isAlpine && !MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android")) {
			addTimePeriodToLayout(tl, synopsis, false);
		}

		sv.addView(tl);
	}
	
	/**
	 * Each period adds two rows to the table: a grey header row with the bold period name, then a
	 * black row with a 30-unit icon and the forecast text.
	 */
	private void addTimePeriodToLayout(TableLayout tl, TimePeriod timePeriod, boolean isRegularPeriod) {
		TableRow tr = new TableRow(getContext());
		tr.setBackgroundColor(getResources().getColor(R.color.table_background_gray));
		TextView periodName = new TextView(getContext());
		periodName.setText(timePeriod.name);
		periodName.setTextColor(Color.WHITE);
		periodName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		periodName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		periodName.setPadding(10, 3, 0, 0);
		tr.addView(periodName);
		tl.addView(tr);
		tr = new TableRow(getContext());
		tr.setBackgroundColor(Color.BLACK);
		
		TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout row = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		int leftMargin=0;
		int topMargin=0;
		int rightMargin=0; 
		int bottomMargin = 2;

		tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		
		tr.setLayoutParams(tableRowParams);
		
		ImageView currentSkyIcon = new ImageView(getContext());
		currentSkyIcon.setImageDrawable(getDrawableForIconId(timePeriod.iconCode));
		// The icon size comes from MainApp.getPixels(30), so it scales with the device rather than
		// being 30 raw pixels.
		LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(MainApp.getUniqueInstance().getPixels(30), MainApp.getUniqueInstance().getPixels(30));
		lpIcon.gravity = Gravity.CENTER_VERTICAL;
		lpIcon.leftMargin=15;
		currentSkyIcon.setLayoutParams(lpIcon); 
		row.addView(currentSkyIcon);
		
		// Hide icon if iconCode was not found 
		if(timePeriod.iconCode == TimePeriod.NO_ICON_FOR_TIMEPERIOD)
			currentSkyIcon.setVisibility(View.INVISIBLE);
		
		TextView forecast = new TextView(getContext());

		// Regular periods show getForecast(), while the joined synopsis shows its raw forecast
		// field as built in bindForecasts.
		if(isRegularPeriod) {
			forecast.setText(timePeriod.getForecast());
		} else {
			forecast.setText(timePeriod.forecast);
		}
		forecast.setTextColor(Color.LTGRAY);
		forecast.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		forecast.setPadding(15, 3, 0, 3);

		row.addView(forecast);
		tr.setLayoutParams(lp);
		tr.addView(row);
		
		tl.addView(tr);
	}

	@Override
	public int getDefaultIconResourceId()
	{
	    return R.drawable.icon_weather;
	}

	/**
	 * Starts one task per feed at once, so they can finish in any order. The count alone tells
	 * when all are done, for example three feeds end the refresh on the third onPostExecute.
	 */
	private void updateTemps()
	{
		updatedTempFeedCount = 0;
		totalTempFeedSize = feedList.size();
		for (FeedMap feedMap : feedList)
		{
		    new getFeedMapTask().execute(feedMap);
		}
	}

    @Override
	public View createTabContent(String tag)
	{
		// Returns null for any tag other than the three tab tags.
		return tag.equalsIgnoreCase(TAB_ALPINE) ? mAlpineLayout : tag.equalsIgnoreCase(TAB_VALLEY) ? mValleyLayout : tag.equalsIgnoreCase(TAB_TEMPS) ? mTemperatureLayout : null;
	}

	/**
	 * Can be called from any thread, because building and starting the worker is posted to the
	 * main looper. The response comes back through done(), since this object is the worker's
	 * callback.
	 */
	private void feedUpdate(final String feedUrl, final String requestTag)
	{
		Log.d(TAG, "FeedUpdate from " + feedUrl);
		Handler mainHandler = new Handler(MainApp.getUniqueInstance().getMainLooper());
		// start the request from the main thread
		Runnable appSettingRunnable = new Runnable() {
			@Override
			public void run() {
				HttpAPIRequest request = new HttpAPIRequest();
				request.setUrl(feedUrl);
				request.setRequestTag(requestTag);
				HttpGetAPI worker = new HttpGetAPI(WBWeatherLiveBar.this);
				worker.execute(request);
			}
		};
		mainHandler.post(appSettingRunnable);
	}
	
	private class getFeedMapTask extends AsyncTask<FeedMap, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(FeedMap... feedMap)
		{
			String feedData;
			boolean succeed;

			try
			{
				// An IOException from fetching or updating marks the feed as failed; the FeedMap
				// is then left as it was.
				InputStream is = URLConnector.getInputStream(getContext(), feedMap[0].getUrl());
				feedData = URLConnector.convertInputStreamToString(is);
				feedMap[0].update((LiveBarSetting_SnowBarViewController)liveBarSetting, feedData);
				succeed = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				succeed = false;
			}

			return succeed;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
            // Failed tasks still count, so the spinner stops once every feed has finished, whether
            // it succeeded or not.
            updatedTempFeedCount++;
            
            if (result)
            {
        		((SimpleAdapter) (mTemperatureLayout.getAdapter())).notifyDataSetChanged();
            }
            
            Log.d(TAG, "Temp Updating, updatedTempFeedCount=" + updatedTempFeedCount + ", totalTempFeedSize=" + totalTempFeedSize);
            
            if (updatedTempFeedCount == totalTempFeedSize)
    		{
            	onGetData();
    		}
        }
     }

	private void loadData()
	{
        mTabHost = (TabHost)findViewById(R.id.weatherreport_tabhost);

        // Tabs are indexed in the order they were added (alpine 0, valley 1, temps 2), so an index
        // above 1 means the temps tab.
        if (mTabHost.getCurrentTab() > 1)
        {
            updateTemps();
        }
        else
        {
            requestAlpineFeeds();
            requestValleyFeeds();
        }
	}

	@Override
	public void done(final HttpAPIResponse response)
	{
		Log.d(TAG ,"FeedUpdate callCompeleted statusCode = " + response.getStatusCode());

		final String requestTag = response.getRequestTag();
		// Only the alpine and valley tags are counted, and they count whatever the status code, so
		// a failed request still lets the refresh finish. For example, alpine answers 200, valley
		// answers 500, and the count reaches 2.
		if(requestTag.equals(SnowBarViewController.POSSIBLE_FEED_LIST[1]))
		{
			finishedRequestCount++;
			
		}else if(requestTag.equals(SnowBarViewController.POSSIBLE_FEED_LIST[2]))
		{
			finishedRequestCount++;
		}
		
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK)
        {
            // Only HTTP 200 responses are parsed. The tag chooses the parser path on the UI
            // thread, and the snow report tag is only logged.
            final String data = response.getResponseData();

			((Activity) context).runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
			    	 if(requestTag !=null) {
			    		if(requestTag.equals(SnowBarViewController.POSSIBLE_FEED_LIST[0])) {
				 			 Log.d(TAG ,"FeedUpdate callCompeleted for SnowReportURL");
			    		} else if(requestTag.equals(SnowBarViewController.POSSIBLE_FEED_LIST[1])) {
			    			 Log.d(TAG ,"FeedUpdate callCompeleted for AlpineWeatherURL");
			    			 onRetrieveAlpineWeatherReport(data);
			    		 } else if(requestTag.equals(SnowBarViewController.POSSIBLE_FEED_LIST[2])) {
			    			 Log.d(TAG , "FeedUpdate callCompeleted for ValleyWeatherURL");
			    			 onRetrieveValleyWeatherReport(data);
			    		 }
			    	 }
			     }
			});
        }
        
        // This check runs right away, not after the posted parse, so the spinner may stop before
        // the new data is drawn.
        if (finishedRequestCount == 2)
		{
        	onGetData();
		}
	}
	
	/**
	 * The refresh attacher comes from the superclass and may be null before one is injected.
	 */
	private void onGetData()
	{
		if(mPullToRefreshAttacher!=null) {
			mPullToRefreshAttacher.setRefreshComplete();
		}		
	}
	
	@Override
	public void injectPullToRefreshAttacher(final com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher pullToRefreshAttacher)
	{
		super.injectPullToRefreshAttacher(pullToRefreshAttacher);
		// Points the gesture at the alpine view, because the alpine tab was added first and is the
		// one shown at start.
		updateRefreshView(TAB_ALPINE.toLowerCase());
	}

	@Override
	public boolean isSupportPushToRefresh()
	{
		return true;
	}

	@Override
	public void onRefreshStarted(final View view)
	{
		// Any pull, on any tab, goes through loadData, which picks what to fetch from the current
		// tab index.
		loadData();
	}

	@Override
	public boolean isTabLiveBar()
	{
		return true;
	}

	@Override
	public String getTabName()
	{
		return "WBWeatherLiveBarTab";
	}

	@Override
	public String getSelectedTabName()
	{
		// Returns the tag of the current tab, one of alpine, valley or temps, as given in the tab
		// specs.
		return mTabHost.getCurrentTabTag();
	}
}
