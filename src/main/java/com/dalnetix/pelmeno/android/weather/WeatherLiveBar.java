/*
 * Shows a mountain weather report in a tabbed live bar, first from the report in the shared feed
 * cache and then from a network feed fetched at construction when the feed setting is on, and on
 * pull-to-refresh. feedUpdate starts an HttpGetAPI request with this object as callback; done
 * parses the body on the UI thread, caches a good report and calls bindWeatherReportData. That
 * method rebuilds one tab per mountain and fills it through bindForecasts and
 * addTimePeriodToLayout. The maps mTabLayouts and refreshViewMap, keyed by mountain name, tie each
 * tab to its inflated view and scroll view, and are cleared on every rebind.
 */
package com.dalnetix.pelmeno.android.weather;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.pelvivio.rtp.livepasslibrary.settings.cache.WeatherReportFeed;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.livebar.factory.WeatherGenericViewController;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class WeatherLiveBar extends LiveBar implements TabHost.TabContentFactory, HttpAPICallbacker,
        PullToRefreshAttacher.OnRefreshListener {
    private static final String TAG = "WeatherLiveBar";
    private TabHost mTabHost;
    /**
     * One inflated view per mountain tag, so the TabHost's own createTabContent calls and
     * bindForecasts work on the same view.
     */
    private Map<String, View> mTabLayouts = new HashMap<String, View>();
    /**
     * Tag of the selected mountain tab, kept across rebinds so the same mountain stays selected
     * while the report still contains it; may be null.
     */
    private String mMountaintName = null;
    /**
     * Maps each mountain tag to that tab's scroll view, used to point pull-to-refresh at the
     * visible tab.
     */
    private HashMap<String, View> refreshViewMap = new HashMap<String, View>();
    /**
     * Read from the shared feed cache when the object is built, so it may be null; replaced after
     * each HTTP 200 response.
     */
    private WeatherReportFeed weatherFeed = (WeatherReportFeed) FeedCache.sharedCache().getFeedsFromCache(
            "WeatherReportFeed", 1);

    @Override
    public void done(HttpAPIResponse response) {
        // Called before the status check so the refresh spinner stops on success and failure
        // alike.
        onGetData();
        Log.d(TAG, "FeedUpdate callCompeleted statusCode = " + response.getStatusCode());

        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            final String data = response.getResponseData();
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "FeedUpdate callCompeleted starting parsed the feed: " + data);
                    WeatherReport mWeatherReport = onRetrieveWeatherReport(data);
                    Log.d(TAG, "FeedUpdate callCompeleted parsed the feed: " + mWeatherReport);
                    if (mWeatherReport != null) {
                        // Only a parsed report is written back to the shared cache, under the same
                        // key the field initializer reads.
                        weatherFeed = new WeatherReportFeed(mWeatherReport);
                        FeedCache.sharedCache().cacheFeeds("WeatherReportFeed", weatherFeed);
                    } else {
                        // An unparseable body binds an empty report, which clears all tabs.
                        weatherFeed = new WeatherReportFeed(new WeatherReport());
                    }
                    bindWeatherReportData();
                }
            });
        } else {
            // Other status codes leave the current display untouched.
            Log.d(TAG, "FeedUpdate callError");
        }
    }

    private void feedUpdate(final String feedUrl) {
        Log.d(TAG, "FeedUpdate from " + feedUrl);
        // The worker is created and started inside a runnable posted to the application's main
        // looper, so the request always starts from the main thread; its response arrives in done.
        Handler mainHandler = new Handler(MainApp.getUniqueInstance().getMainLooper());

        final Runnable appSettingRunnable = new Runnable() {
            public void run() {
                HttpAPIRequest request = new HttpAPIRequest();
                request.setUrl(feedUrl);
                HttpGetAPI worker = new HttpGetAPI(WeatherLiveBar.this);
                worker.execute(request);
            }
        };

        mainHandler.post(appSettingRunnable);
    }

    public WeatherLiveBar(Context context, LiveBarSetting setting, int id, HomeTile hometile,
                          LiveFeedSetting weatherFeedSettings) {
        super(context, setting, id, hometile);
        // Must run before any binding, since bindWeatherReportData uses mTabHost.
        Initialize();

        // A cached report is shown at once, before the network refresh below replaces it.
        if (weatherFeed != null && weatherFeed.getReport() != null) {
            bindWeatherReportData();
        }

        if (weatherFeedSettings != null && weatherFeedSettings.isOn()) {
            feedUpdate(weatherFeedSettings.getUrl());
        } else {
            Log.d("WeatherGenericViewController", "WeatherGenericViewController hasn't register url");
        }
    }

    /**
     * Any exception from the parser is logged and turned into null, which done treats as an
     * unusable body.
     */
    private WeatherReport onRetrieveWeatherReport(String htmlData) {
        WeatherReport mWeatherReport = null;

        try {
            WeatherReportParser parser = new WeatherReportParser(getContext());

            mWeatherReport = parser.parseString(htmlData);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return mWeatherReport;
    }

    private void Initialize() {
        mTabHost = (TabHost) findViewById(R.id.weatherreport_tabhost);
        // setup is required before tabs can be added to a TabHost found with findViewById.
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Remembers the chosen mountain so rebinds and getSelectedTabName keep it.
                mMountaintName = tabId;
                if (MainApp.getUniqueInstance().getAnalyticsProvider() != null) {
                    MainApp.getUniqueInstance().getAnalyticsProvider().logViewEvent(WeatherLiveBar.this);
                }

            }
        });

        mTabHost.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateRefreshView(String tag) {
        // Does nothing until the attacher exists and tabs are built; a null tag means the current
        // tab.
        if (mPullToRefreshAttacher != null && refreshViewMap.size() > 0) {

            String key = tag == null ? mTabHost.getCurrentTabTag() : tag;

            mPullToRefreshAttacher.setRefreshableView(refreshViewMap.get(key), this);
        }
    }

    protected void bindWeatherReportData() {
        Log.d(TAG, "WeatherFeed bindWeatherReportData");
        WeatherReport mWeatherReport = weatherFeed.getReport();

        // A report with several mountains is cut down in place to its first one, so the report
        // held by weatherFeed changes too.
        if (mWeatherReport.getMountains().size() > 1) {
            MountainWeather mountain = mWeatherReport.getMountains().get(0);
            mWeatherReport.reset();
            mWeatherReport.addMountain(mountain);
        }
        // The tab strip is hidden, so only the selected mountain's content is visible.
        View view = findViewById(android.R.id.tabs);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        // Clearing the maps forces createTabContent to inflate fresh views; otherwise
        // bindForecasts would append a second table to the old layouts.
        mTabHost.clearAllTabs();
        mTabLayouts.clear();
        refreshViewMap.clear();

        // If the remembered mountain is missing, fall back to the first mountain, or to null for
        // an empty report.
        if (mWeatherReport.getMountain(mMountaintName) == null) {
            mMountaintName = null;
            if (mWeatherReport.getMountains().size() > 0) {
                mMountaintName = mWeatherReport.getMountains().get(0).getName();
            }
        }

        for (MountainWeather mountain : mWeatherReport.getMountains()) {
            // This class is the content factory and the TabHost may call createTabContent itself;
            // the cached view makes the next line return that same view, so the bound forecasts
            // appear in the tab.
            mTabHost.addTab(mTabHost.newTabSpec(mountain.getName()).setIndicator(mountain.getName())
                    .setContent(this));
            View forecastBar = createTabContent(mountain.getName());
            bindForecasts(forecastBar, mountain);
        }
        if (mMountaintName != null) {
            mTabHost.setCurrentTabByTag(mMountaintName);
        }
        // With a null tag, pull-to-refresh is attached to the scroll view of the tab just
        // selected.
        updateRefreshView(null);
    }

    private Drawable getDrawableForIconId(WeatherType type) {
        Resources res = getContext().getResources();
        Drawable drawable;

        // Types without a case, UNKNOWN included, fall back to the partly-sun icon; a null type
        // would throw in the switch.
        switch (type) {
            case SUN:
                drawable = res.getDrawable(R.drawable.ws_weather_sun);
                break;
            case CLOUDY:
                drawable = res.getDrawable(R.drawable.ws_weather_cloudy);
                break;
            case PARTLYSUN:
                drawable = res.getDrawable(R.drawable.ws_weather_partlysun);
                break;
            case PARTSNOW:
                drawable = res.getDrawable(R.drawable.ws_weather_partsnow);
                break;
            case RAIN:
                drawable = res.getDrawable(R.drawable.ws_weather_rain);
                break;
            case SNOW:
                drawable = res.getDrawable(R.drawable.ws_weather_snow);
                break;
            case PARTRAIN:
                drawable = res.getDrawable(R.drawable.ws_weather_partrain);
                break;
            case SHOWERS:
                drawable = res.getDrawable(R.drawable.ws_weather_showers);
                break;
            default:
                drawable = res.getDrawable(R.drawable.ws_weather_partlysun);
                break;
        }

        return drawable;

    }

    private void bindForecasts(View forecast, MountainWeather mountain) {
        // No table is added when the view is null or the mountain has no forecasts.
        if (forecast == null) {
            return;
        }
        LinearLayout layout = (LinearLayout) forecast.findViewById(R.id.mountainweather);
        if (mountain == null || mountain.getForecasts().size() == 0) {
            return;
        }
        TableLayout tl = new TableLayout(getContext());
        tl.setBackgroundColor(Color.BLACK);
        tl.setShrinkAllColumns(true);

        // Each period adds two rows: a header with its name and a row with icon and description.
        for (int i = 0; i < mountain.getForecasts().size(); i++) {
            ForecastPeriod forecastPeriod = mountain.getForecasts().get(i);
            addTimePeriodToLayout(mountain, tl, forecastPeriod);
        }
        layout.addView(tl);
    }

    private void addTimePeriodToLayout(MountainWeather mountain, TableLayout tl, ForecastPeriod forecast) {

        TableRow tr = new TableRow(getContext());
        tr.setBackgroundColor(getResources().getColor(R.color.table_background_gray));

        TextView periodName = new TextView(getContext());
        periodName.setText(forecast.getName());
        periodName.setTextColor(Color.WHITE);
        periodName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        periodName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        periodName.setPadding(10, 3, 0, 0);
        tr.addView(periodName);

        tl.addView(tr);

        TableRow forecastRow = new TableRow(getContext());
        forecastRow.setBackgroundColor(Color.BLACK);

        TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int leftMargin = 0;
        int topMargin = 0;
        int rightMargin = 0;
        int bottomMargin = 2;

        // The 2-pixel bottom margin leaves a gap of the table's black background under each
        // forecast row.
        tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        forecastRow.setLayoutParams(tableRowParams);

        LinearLayout row = new LinearLayout(getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Add in the weather icon.
        ImageView currentSkyIcon = new ImageView(getContext());

        currentSkyIcon.setImageDrawable(getDrawableForIconId(forecast.getWeatherType()));
        LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        lpIcon.gravity = Gravity.CENTER_VERTICAL;
        lpIcon.leftMargin = 15;
        currentSkyIcon.setLayoutParams(lpIcon);
        row.addView(currentSkyIcon);

        // If there is no weather type, then set the visibility of the ImageView to be invisible instead of gone.
        if (forecast.getWeatherType() == WeatherType.UNKNOWN) {
            // INVISIBLE keeps the icon's width, so the description starts at the same offset as in
            // rows with an icon.
            currentSkyIcon.setVisibility(View.INVISIBLE);
        }

        TextView forecastTextView = new TextView(getContext());
        forecastTextView.setText(forecast.getDescription());
        forecastTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        forecastTextView.setPadding(15, 3, 0, 3);
        forecastTextView.setTextColor(Color.WHITE);
        row.addView(forecastTextView);

        row.setLayoutParams(lp);
        forecastRow.addView(row);
        tl.addView(forecastRow);
    }

    @Override
    public int getDefaultIconResourceId() {
        return R.drawable.ws_menu_icon_weather;
    }

    @Override
    public View createTabContent(String tag) {
        View mountainWeatherReportView;
        // The first request for a tag inflates the layout and records its scroll view for
        // pull-to-refresh; later requests reuse it until bindWeatherReportData clears the maps.
        if (mTabLayouts.containsKey(tag)) {
            mountainWeatherReportView = mTabLayouts.get(tag);
        } else {
            mountainWeatherReportView = LayoutInflater.from(getContext()).inflate(
                    R.layout.weather_mountain_weather_layout, null);
            mTabLayouts.put(tag, mountainWeatherReportView);
            refreshViewMap.put(tag, mountainWeatherReportView.findViewById(R.id.mountainweatherscrollview));
        }

        return mountainWeatherReportView;
    }

    @Override
    public boolean isSupportPushToRefresh() {
        return true;
    }

    private void loadData() {
        // Used by pull-to-refresh; without a configured URL the spinner is stopped at once instead
        // of waiting for a response.
        String url = getUpdateUrl(WeatherGenericViewController.MOUNTAIN_WEATHER_URL);
        if (url != null && url.length() > 0) {
            feedUpdate(url);
        } else {
            onGetData();
        }
    }

    private void onGetData() {
        if (mPullToRefreshAttacher != null) {
            // Notify PullToRefreshAttacher that the refresh has finished
            mPullToRefreshAttacher.setRefreshComplete();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        loadData();
    }

    @Override
    public boolean isComplexLayout() {
        return false;
    }

    @Override
    public boolean isTabLiveBar() {
        if (mTabHost != null) {
            // bindWeatherReportData builds one tab per mountain after cutting the report to one
            // mountain, so after any bind this returns false.
            int tabCount = mTabHost.getTabWidget().getTabCount();
            if (tabCount > 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getTabName() {
        return "WeatherLiveBarTab";
    }

    @Override
    public String getSelectedTabName() {
        // The tag tracked by the tab listener and bindWeatherReportData; null when no report with
        // mountains has been bound.
        return mMountaintName;
    }

}
