/*
 * Shows four tabbed ski-area reports (snowfall, groomed runs, lift status and webcams) inside a
 * live bar, and feeds each one from a presenter. onStart builds the tab host once, from the tab
 * list cached in app settings for this bar's class, then asks the presenter to load its resources.
 * The presenter calls back through the four listener interfaces this class implements, and each
 * onResponse fills one tab's views and ends any pull-to-refresh in progress. Pull-to-refresh
 * follows the selected tab: tab changes swap the refreshable view, and a refresh reloads the feed
 * at the current tab's position. A few package names change which snowfall rows are shown and
 * which periods are bound.
 */
package com.dalnetix.pelmeno.android.snowreport;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_SnowReportGenericViewController;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_SnowReportGenericViewController.Key;
import com.dalnetix.pelmeno.android.settings.PelmeNoTab;
import com.dalnetix.pelmeno.android.snowreport.SnowReport.Message;
import com.dalnetix.pelmeno.android.snowreport.SnowReport.SnowPeriod;
import com.dalnetix.pelmeno.android.snowreport.SnowReportPresenter.GroomingReportListener;
import com.dalnetix.pelmeno.android.snowreport.SnowReportPresenter.LiftReportListener;
import com.dalnetix.pelmeno.android.snowreport.SnowReportPresenter.SnowReportListener;
import com.dalnetix.pelmeno.android.snowreport.SnowReportPresenter.WebcamReportListener;
import com.dalnetix.pelmeno.feeds.groomingReport.AreaRuns;
import com.dalnetix.pelmeno.feeds.groomingReport.GroomingReportType;
import com.dalnetix.pelmeno.feeds.groomingReport.RunDef;
import com.dalnetix.pelmeno.feeds.liftStatusReport.AreaLifts;
import com.dalnetix.pelmeno.feeds.liftStatusReport.LiftDef;
import com.dalnetix.pelmeno.feeds.liftStatusReport.LiftStatusReportType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Acts as its own tab content factory, refresh listener, view and all four report listeners, so
 * the presenter and the tab host both call back into this one object.
 */
public class SnowReportLiveBar extends LiveBar implements TabContentFactory, PullToRefreshAttacher.OnRefreshListener,
                                                            ISnowReportView, SnowReportListener, GroomingReportListener, LiftReportListener,
                                                            WebcamReportListener
{
    private static final String TAG = "SnowReportLiveBar";
    private static final String LOGTAG = "SnowReportLiveBar2";
    private static final String LIFTS_TAB_KEY = "Lifts";
    private static final String WEBCAMS_TAB_KEY = "WebCams";
    private static final String GROOMING_TAB_KEY = "Grooming";
    private static final String SNOW_TAB_KEY = "Snow";

    /**
     * Spec of the tab whose ID equals "WebCams" ignoring case; kept so that a single-webcam
     * response can swap that tab's content for an activity intent.
     */
    private TabSpec mWebCamLayoutSpec = null;
    private Activity mActivity;
    private LocalActivityManager mActivityManager;
    private TabHost mTabHost;
    private LinearLayout mSnowReportTab;
    private LinearLayout mGroomingTab;
    private LinearLayout mLiftStatusTab;
    private LinearLayout mWebCamsTab;
    private LinearLayout mSnowReportLayout;
    private String[] feedTag = new String[]{"snowReportListener", "groomingReportListener", "liftReportListener", "webcamListener"};

    /**
     * Maps lower-cased tab keys ("snow", "grooming", "lifts", "webcams") to the scrolling view
     * that pull-to-refresh should attach to on that tab. Filled by initRefreshMap once the tab
     * layouts are inflated.
     */
    private HashMap<String, View> refreshViewMap = new HashMap<String,View>();

    DateFormat dateFormat;
    DateFormat timeFormat;

    /**
     * Lower-cased ID of the selected tab, returned by getSelectedTabName. Stays empty until a
     * tile, a default tab setting or a tab change sets it.
     */
    private String mCurrentTabId = "";
    /**
     * Guards onStart so that the tab host is built and resources are loaded only on the first
     * start.
     */
    private boolean isInitialized = false;

    /**
     * Created with this object as its view and set to null in onDestroy, so no presenter call may
     * follow onDestroy.
     */
    private SnowReportPresenter presenter;

    public SnowReportLiveBar(Activity activity, LiveBarSetting setting, int containerId, HomeTile tile)
    {
        super(activity, setting, containerId, tile);
        mActivity = activity;
        presenter = new SnowReportPresenter(this);
        Log.d(LOGTAG, "SnowReportLiveBar2 SnowReportLiveBar constructor");
    }

    /**
     * Order matters here: initialize must inflate the tab layouts before the rows below can be
     * hidden or shown, and before loadResources can lead to responses that bind into those
     * layouts.
     */
    public void onStart()
    {
        Log.d(LOGTAG, "SnowReportLiveBar2 onStart " + isInitialized);
        if (!isInitialized)
        {
            initialize();
            presenter.loadResources();
            // These package-specific row changes are applied again in bindSnowReportData each time
            // a report arrives. The third branch hides the 7-day rows and shows the 72-hour rows
            // that the other packages leave in their layout default.
            if (MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.buller")) {
                hiddenTextView(R.id.baseRow_caption);
                hiddenTextView(R.id.baseRow_data);
                hiddenTextView(R.id.seasonRow_caption);
                hiddenTextView(R.id.seasonRow_data);
                bindTextView(R.id.last48hrsRow_caption, "Snowmaking");
                bindTextView(R.id.last7daysRow_caption, "Average");
            }
            else if (MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.thredbo")) {
                hiddenTextView(R.id.last48hrsRow_caption);
                hiddenTextView(R.id.last48hrsRow_data);
            }
            else if (MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.sunvalley") || MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.snowbasin"))
            {
                hiddenTextView(R.id.last7daysRow_caption);
                hiddenTextView(R.id.last7daysRow_data);
                showTextView(R.id.last72hrsRow_caption);
                showTextView(R.id.last72hrsRow_data);
            }
            isInitialized = true;
        }
    }
	
	private void stopFragmentProgress(){
		if(getFragment() != null)
		{
			getFragment().stopProgress();
		}
	}
	
	/**
	 * Turns off the parent activity's slide touch mode, which updateRefreshView turns on only
	 * while the webcams tab is selected.
	 */
	@Override
    public void onPause(){
        super.onPause();
        if(getFragment().getParentActivity()!=null)
        	getFragment().getParentActivity().setSlideTouchMode(false);	
    }

    /**
     * Does nothing when either ID is zero or negative, so a missing status or type drawable leaves
     * the image view untouched, visibility included.
     */
    private void bindImageView(View view, int id, int drawableId)
    {
        if ((drawableId > 0) && (id > 0))
        {
            ImageView iv = (ImageView)view.findViewById(id);
            if (iv != null)
            {
                iv.setImageResource(drawableId);
                iv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks the text view up inside the given row view and makes it visible as well, so optional
     * fields such as notes appear only once they are bound.
     */
    private void bindTextView(View view, int id, String value)
    {
        TextView tv = (TextView)view.findViewById(id);
        if (tv != null)
        {
            tv.setText(value);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches the live bar's own snow report layout, not the snow tab; unlike the row version it
     * leaves the view's visibility alone.
     */
    private void bindTextView(int id, String value)
    {
        TextView tv = (TextView)mSnowReportLayout.findViewById(id);
        if (tv != null)
        {
            tv.setText(value);
        }
    }

    /**
     * showTextView and hiddenTextView switch rows inside the snow tab layout; GONE also removes
     * the row's space, so hidden rows leave no gap.
     */
    private void showTextView(int id){
    	TextView tv = (TextView)mSnowReportTab.findViewById(id);
        if (tv != null)
        {
            tv.setVisibility(View.VISIBLE);
        }
    }

    private void hiddenTextView(int id){
    	TextView tv = (TextView)mSnowReportTab.findViewById(id);
        if (tv != null)
        {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Sets text inside the snow tab layout; a missing ID is skipped quietly.
     */
    private void bindTextViewTab(int id, String value)
    {
        TextView tv = (TextView)mSnowReportTab.findViewById(id);
        if (tv != null)
        {
            tv.setText(value);
        }
    }


    private TextView inchesButton;
    private TextView cmButton;

    /**
     * Colours the inch and centimetre labels from the cached metric setting: the active unit is
     * white, the other dark gray.
     */
    private void doWireUpButtons()
    {
        Log.d(TAG, "mSnowReportLayout doWireUpButtons = "+mSnowReportLayout);
        inchesButton = (TextView)mSnowReportLayout.findViewById(R.id.inchButton);
        cmButton = (TextView)mSnowReportLayout.findViewById(R.id.cmButton);

        boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
        if (isMetric)
        {
            cmButton.setTextColor(Color.WHITE);
            inchesButton.setTextColor(Color.DKGRAY);
        }
        else
        {
            cmButton.setTextColor(Color.DKGRAY);
            inchesButton.setTextColor(Color.WHITE);
        }

        // Changes the cached setting only when the unit really switches; a tap on the unit already
        // in use does nothing. The handler does not recolour either label; bindSnowReportData does
        // that when it binds a report.
        inchesButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
                if (isMetric)
                {
                    // display using inches and cache the setting
                    PelmeNoCache.sharedCache().getAppSettings().setUserMetricMannual(false);
                }
            }
        });

        cmButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
                if (!isMetric)
                {
                    // display using cm and cache the setting
                    PelmeNoCache.sharedCache().getAppSettings().setUserMetricMannual(true);
                }
            }
        });
    }

    /**
     * Runs only while mTabHost is null, so a second call does not rebuild the tabs.
     */
    private void initialize()
    {
        if (mTabHost == null)
        {
            // TabHost.setup with an activity manager is what allows a tab's content to be an
            // activity intent, as used for a single webcam; dispatchCreate puts the manager into
            // the created state before the tabs use it.
            mActivityManager = new LocalActivityManager(mActivity, false);
            mActivityManager.dispatchCreate(new Bundle());
            dateFormat = android.text.format.DateFormat.getDateFormat(MainApp.getContext());
            timeFormat = android.text.format.DateFormat.getTimeFormat(MainApp.getContext());
        	
            mSnowReportLayout = (LinearLayout)view.findViewById(R.id.snowreport_layout);
            Log.d(TAG, "mSnowReportLayout = "+mSnowReportLayout);
            // The four tab layouts are inflated without a parent; createTabContent hands them to
            // the tab host on demand.
            mSnowReportTab = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.weather_snowreporttab, null);
            mGroomingTab = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.weather_groomingtab, null);
            mLiftStatusTab = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.weather_liftstatustab, null);
            mWebCamsTab = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.weather_webcamstab, null);

            // Must follow the inflation above, because the map stores views found inside those
            // layouts; doWireUpButtons needs mSnowReportLayout in the same way.
            initRefreshMap();
            doWireUpButtons();
            
            mTabHost = (TabHost) view.findViewById(R.id.snowreport_tabhost);
            mTabHost.setup(mActivityManager);
            Resources res = getResources();

            // Tabs come from the settings cache, keyed by this bar's setting class name; no entry
            // gives an empty list and a tab host with no tabs.
            ArrayList<PelmeNoTab> tabs = getSnowReportBarTabs();
            if (tabs == null) tabs = new ArrayList<PelmeNoTab>();
            if (tabs != null)
            {
                Log.d(TAG, "SnowReportLiveBar Snow tabs: "+ tabs.size());
            }

            for (PelmeNoTab tab: tabs)
            {
                if (tab.getTabID() != null) {
                    String tabTxt = tab.getTabText();
                    Log.d(TAG, "WB Snow tab:" + tab);
                    if (tab.isVisible()) {
                        // Looks the icon up first by the tab's image name, then by its tab ID;
                        // with neither found, the tab gets a plain text indicator.
                        int iconid = getTabDrawableId(tab.getTabImageName());
                        if (iconid<=0)
                        {
                            // not found, try by id name
                            iconid = getTabDrawableId(tab.getTabID());
                        }

                        TabSpec tabSpec;

                        if (iconid > 0) {
                            Log.d(TAG, "getTabDrawableId: found for icon SnowReportTab iconid=" + res.getDrawable(iconid));
                            tabSpec = mTabHost.newTabSpec(tab.getTabID())
                                    .setIndicator(createTabView(context, tabTxt, iconid)).setContent(this);
                        } else {
                            tabSpec = mTabHost.newTabSpec(tab.getTabID()).setIndicator(tabTxt).setContent(this);
                        }

                        // A webcams tab is remembered whether it gets an icon or not; only visible
                        // tabs with a non-null ID reach this point.
                        if (WEBCAMS_TAB_KEY.equalsIgnoreCase(tab.getTabID())) {
                            mWebCamLayoutSpec = tabSpec;
                        }
                        if (tabSpec != null)
                        {
                            mTabHost.addTab(tabSpec);
                        }
                    }

                }
            }

            // Colours the indicators once before the first selection change; later changes
            // recolour them through the listener.
            updateTabTheme(mTabHost);

            // This listener handles the setCurrentTab calls just below; TabHost keeps only one
            // listener, so the later call replaces this one with a version that also logs a view
            // event.
            mTabHost.setOnTabChangedListener(new OnTabChangeListener()
            {
                public void onTabChanged(String tabId)
                {
                    updateTabTheme(mTabHost);
                    updateRefreshView(tabId);
                }
            });

            mTabHost.setVisibility(View.VISIBLE);

            // set the current tab
            if(this.getTile() != null && this.getTile().getFactoryClassName() != null) {
                // A tile from the lifts or runs factory chooses the tab by position, 2 or 1, so
                // this relies on the order in which the settings list added the tabs. Any other
                // tile keeps tab 0, and mCurrentTabId stays empty.
                if(this.getTile().getFactoryClassName().equals("LiftsHomeTileFactory")) {
                    mTabHost.setCurrentTab(2);
                    mCurrentTabId="lifts";
                }
                else if(this.getTile().getFactoryClassName().equals("RunsHomeTileFactory")) {
                    mTabHost.setCurrentTab(1);
                    mCurrentTabId="grooming";
                }
            } else if(liveBarSetting.defaultTabId != null) {
                // Used only when no tile factory is set. Example: a default of "Lifts" is
                // lower-cased to "lifts", selects position 2 and is stored as the current ID; an
                // unknown value selects position 0 but is still stored as given.
                String tabId = liveBarSetting.defaultTabId.toLowerCase();
                if(tabId.equals("grooming")) {
                    mTabHost.setCurrentTab(1);
                }
                else if(tabId.equals("lifts")) {
                    mTabHost.setCurrentTab(2);
                }
                else if(tabId.equals("webcams")) {
                    mTabHost.setCurrentTab(3);
                }
                else {
                    mTabHost.setCurrentTab(0);
                }
                // The default tab is consumed here so that it applies to the first build only.
                liveBarSetting.defaultTabId = null;
                mCurrentTabId = tabId;
            }

            Log.d(TAG, "FlurryAnalyticsProvider initilizaed " + mCurrentTabId);
            // Replaces the earlier listener: along with recolouring and moving the refresh view,
            // each later tab change asks the analytics provider, if there is one, to log a view
            // event for this bar.
            mTabHost.setOnTabChangedListener(new OnTabChangeListener()
            {
                public void onTabChanged(String tabId)
                {
                    updateTabTheme(mTabHost);
                    updateRefreshView(tabId);
                    Log.d(TAG, "FlurryAnalyticsProvider onTabChanged " + tabId);
                    //Here we use the tabname to log different tab events
                    if(MainApp.getUniqueInstance().getAnalyticsProvider() != null)
                    	MainApp.getUniqueInstance().getAnalyticsProvider().logViewEvent(SnowReportLiveBar.this);
                }
            });
        }
    }

    /**
     * Builds an icon-and-text indicator from custom_tab_item; updateTabTheme later finds the text
     * by its tabsText ID.
     */
    private View createTabView(final Context context, final String text, int imageResId)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item, null);
        ImageView iv = (ImageView) view.findViewById(R.id.tabsIcon);
        iv.setImageResource(imageResId);

        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);

        return view;
    }

    /**
     * Keys are the lower-cased tab constants, matching the lower-casing in updateRefreshView; the
     * webcams tab attaches to a placeholder list view, not a scroll view.
     */
    private void initRefreshMap(){
    	refreshViewMap.put(SNOW_TAB_KEY.toLowerCase(), mSnowReportTab.findViewById(R.id.weartherSnowReportTabScrollView));
    	refreshViewMap.put(GROOMING_TAB_KEY.toLowerCase(), mGroomingTab.findViewById(R.id.wearthergroomingTabScrollView));
    	refreshViewMap.put(LIFTS_TAB_KEY.toLowerCase(), mLiftStatusTab.findViewById(R.id.weartherLifeStatusTabScrollView));
    	refreshViewMap.put(WEBCAMS_TAB_KEY.toLowerCase(), mWebCamsTab.findViewById(R.id.weartherWebCamTabFakeListView));
    }
    
	/**
	 * A null ID falls back to the snow tab. A tab ID with no key in the map passes null as the
	 * refreshable view. Slide touch mode is on only while the webcams tab is selected.
	 */
	@Override
	public void updateRefreshView(String tabID) {
		if(tabID == null) tabID = SNOW_TAB_KEY.toLowerCase();
		if(mPullToRefreshAttacher != null){
			mPullToRefreshAttacher.setRefreshableView(refreshViewMap.get(tabID.toLowerCase()), this);
		}
		mCurrentTabId = tabID.toLowerCase();
		if(getFragment().getParentActivity() != null)
			getFragment().getParentActivity().setSlideTouchMode(mCurrentTabId.equalsIgnoreCase(WEBCAMS_TAB_KEY));
	}
	
    /**
     * Resets every indicator with a tabsText view to light gray text on black, then marks the
     * current one with white text on dark gray. Text-only indicators have no tabsText view and
     * keep their default look.
     */
    private void updateTabTheme(TabHost mTabHost){
        if(mTabHost!=null){
            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++)
            {
                TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabsText);
                View v = mTabHost.getTabWidget().getChildAt(i);
                if (tv != null)
                {
                    tv.setTextColor(Color.parseColor("#CCCCCC"));
                    v.setBackgroundColor(Color.BLACK);
                }
            }
            if (mTabHost.getCurrentTabView() != null)
            {
                Log.d(TAG, "Testing mTabHost = "+mTabHost);
                Log.d(TAG, "Testing mTabHost.getCurrentTabView() = "+mTabHost.getCurrentTabView());
                TextView tv = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsText);
                if (tv != null)
                {
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    mTabHost.getCurrentTabView().setBackgroundColor(Color.DKGRAY);
                }
            }
        }
    }

    /**
     * Each entry of the snow_report_tab string array is split on ',' or ':', and the first part is
     * compared with imageName ignoring case. For example, an entry "snow:ic_snow" matches "Snow"
     * and looks up the drawable "ic_snow" in the app package. Returns 0 when nothing matches or no
     * such drawable exists.
     */
    private static int getTabDrawableId(String imageName)
    {
        int resourceId = 0;
        Log.d(TAG, "getTabDrawableId: imageName="+imageName);
        Resources res = MainApp.getContext().getResources();
        String[] icons = res.getStringArray(R.array.snow_report_tab);

        for (String s: icons)
        {
            // The first matching entry wins; later entries with the same name are never read.
            String[] namevalue = s.split("[,:]");
            if (namevalue[0].equalsIgnoreCase(imageName))
            {
                Log.d(TAG, "getTabDrawableId: found for icon="+namevalue[1]);
                resourceId = res.getIdentifier(namevalue[1], "drawable", MainApp.PACKAGE_NAME);
                break;
            }
        }
        return resourceId;
    }

    /**
     * May return null when the cache holds no tab list for this setting's class name; initialize
     * replaces null with an empty list.
     */
    private ArrayList<PelmeNoTab>getSnowReportBarTabs()
    {
        Hashtable<String,ArrayList<PelmeNoTab>> liveBarTabs = PelmeNoCache.sharedCache().getAppSettings().getLiveBarTabs();
        return liveBarTabs.get(liveBarSetting.getClassName());
    }

    public boolean transitionToMaximized()
    {
        return super.transitionToMaximized();
    }

    public boolean transitionToMinimized()
    {
        return super.transitionToMinimized();
    }

    /**
     * Maps a tab tag to its inflated layout ignoring case; any tag other than snow, grooming or
     * lifts gets the webcams layout.
     */
    public View createTabContent(String tag)
    {
        return tag.equalsIgnoreCase(SNOW_TAB_KEY)? mSnowReportTab :	tag.equalsIgnoreCase(GROOMING_TAB_KEY)? mGroomingTab: tag.equalsIgnoreCase(LIFTS_TAB_KEY)?mLiftStatusTab: mWebCamsTab;
    }

    public int getDefaultIconResourceId()
    {
        return R.drawable.ws_menu_icon_snow;
    }

    /**
     * setCurrentTabByTag compares tags exactly, so a tab is found only if it was added under this
     * spelling of its key. Any non-null ID, matched or not, is still passed on to the base class.
     */
    @Override
    protected void gotoTabId(String tabId)
    {
        if (tabId != null)
        {
            if(tabId.equalsIgnoreCase(SNOW_TAB_KEY)){
                mTabHost.setCurrentTabByTag(SNOW_TAB_KEY);
            }else if(tabId.equalsIgnoreCase(GROOMING_TAB_KEY)){
                mTabHost.setCurrentTabByTag(GROOMING_TAB_KEY);
            }else if(tabId.equalsIgnoreCase(LIFTS_TAB_KEY)){
                mTabHost.setCurrentTabByTag(LIFTS_TAB_KEY);
            }else if(tabId.equalsIgnoreCase(WEBCAMS_TAB_KEY)){
                mTabHost.setCurrentTabByTag(WEBCAMS_TAB_KEY);
            }
 
            super.gotoTabId(tabId);
        }
    }
    
    /**
     * Reloads only the selected tab's feed, passing its position; which feed a position means is
     * up to the presenter.
     */
    private void loadData(){
    	if (mTabHost != null) {
            int index = mTabHost.getCurrentTab();
            presenter.reloadResourceAtIndex(index);
    	}
    }
    
    /**
     * Ends the pull-to-refresh indicator; called after every response, whether the refresh was
     * started by the user or not.
     */
    private void onGetData(){
    	if (mPullToRefreshAttacher != null) {
            mPullToRefreshAttacher.setRefreshComplete();
    	}
    }

	/**
	 * Stores the attacher in the base class, then points it at the snow tab's scroll view at once,
	 * so refresh works before the first tab change.
	 */
	@Override
    public void injectPullToRefreshAttacher(com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher mPullToRefreshAttacher) {
		super.injectPullToRefreshAttacher(mPullToRefreshAttacher);
        updateRefreshView(SNOW_TAB_KEY.toLowerCase());
    }
	
	@Override
	public boolean isSupportPushToRefresh() {
		return true;
	}

	@Override
	public void onRefreshStarted(View view)
	{
       loadData();
	}
	
	@Override
	public boolean isComplexLayout() {
		return true;
	}

	/**
	 * Counts as a tabbed bar only when the tab host exists and holds at least two tabs.
	 */
	@Override
	public boolean isTabLiveBar() {
    	if(mTabHost != null){
    		int tabCount = mTabHost.getTabWidget().getTabCount();
    		if(tabCount > 1)
    			return true;
    	}
		return false;
	}

	@Override
	public String getTabName() {
		return "SnowReportTab";
	}
	
	@Override
	public String getSelectedTabName() {
		return mCurrentTabId;
	}

	/**
	 * Destroys the presenter before releasing it, then finishes the local activities, such as a
	 * single-webcam activity hosted in a tab.
	 */
	@Override
	public void onDestroy() {
        Log.d(LOGTAG, "SnowReportLiveBar2 onDestroy");
        presenter.onDestroy();
        presenter = null;
        if (mActivityManager != null) mActivityManager.dispatchDestroy(true);
        mActivity = null;
        mTabHost = null;
	}

    /**
     * A null report changes nothing. The live bar fields and the snow tab rows are filled from the
     * same report and metric flag, and the unit labels are recoloured here, so a unit change takes
     * effect in the colours only when a report is bound again.
     */
    public void bindSnowReportData(SnowReport snowReport)
    {
    	if (snowReport != null)
        {
	        // Set Snow Report Metric (in cm)/English settings
	        boolean metric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
	        if (metric)
	        {
	            cmButton.setTextColor(Color.WHITE);
	            inchesButton.setTextColor(Color.DKGRAY);
	        }
	        else
	        {
	            cmButton.setTextColor(Color.DKGRAY);
	            inchesButton.setTextColor(Color.WHITE);
	        }

	        // With no update time, the label shows the "last updated" text followed by a space and
	        // nothing else.
	        String dateText = "";
	        if(snowReport.lastUpdated != null) {
	        	dateText = dateFormat.format(snowReport.lastUpdated) + " " + timeFormat.format(snowReport.lastUpdated);
	        }
	        bindTextView(R.id.lastUpdatedText, getContext().getString(R.string.weather_last_updated) + " " + dateText);

	        // The three arrays are parallel: index i binds the value for periods[i] into
	        // liveIds[i] on the bar and tabIds[i] on the tab. For example, in the default branch i
	        // = 2 puts the LAST_7DAY value into snowfall_7days and last7daysRow_data. Each branch
	        // must keep the three arrays the same length and in the same order.
	        int liveIds[];
	        int tabIds[];
	        SnowPeriod[] periods;
	        if(MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.buller")){
	        	int m_liveIds[] = new int[] {R.id.snowfall_24hrs, R.id.snowfall_48hrs, R.id.snowfall_7days};
	        	int m_tabIds[] = { R.id.last24hrsRow_data, R.id.last48hrsRow_data, R.id.last7daysRow_data };
	        	SnowPeriod[] m_periods = { SnowPeriod.LAST_24H, SnowPeriod.LAST_48H, SnowPeriod.LAST_7DAY };
	        	liveIds = m_liveIds;
	        	tabIds = m_tabIds;
	        	periods = m_periods;
                hiddenTextView(R.id.baseRow_caption);
                hiddenTextView(R.id.baseRow_data);
                hiddenTextView(R.id.seasonRow_caption);
                hiddenTextView(R.id.seasonRow_data);
                bindTextView(R.id.last48hrsRow_caption, "Snowmaking");
                bindTextView(R.id.last7daysRow_caption, "Average");
	        }
	        else if(MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.thredbo")){
	        	int m_liveIds[] = new int[] {R.id.snowfall_24hrs, R.id.snowfall_7days, R.id.snowfall_base, R.id.snowfall_season};
	        	int m_tabIds[] = { R.id.last24hrsRow_data, R.id.last7daysRow_data, R.id.baseRow_data, R.id.seasonRow_data };
	        	SnowPeriod[] m_periods = { SnowPeriod.LAST_24H, SnowPeriod.LAST_7DAY, SnowPeriod.BASE, SnowPeriod.SEASON };
	        	liveIds = m_liveIds;
	        	tabIds = m_tabIds;
	        	periods = m_periods;
                hiddenTextView(R.id.last48hrsRow_caption);
                hiddenTextView(R.id.last48hrsRow_data);
	        }
	        else if(MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.sunvalley") || MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.snowbasin")){
	        	int m_liveIds[] = new int[] { R.id.snowfall_24hrs, R.id.snowfall_48hrs, R.id.snowfall_72hrs, R.id.snowfall_7days, R.id.snowfall_base, R.id.snowfall_season};
	        	int m_tabIds[] = { R.id.last24hrsRow_data, R.id.last48hrsRow_data, R.id.last72hrsRow_data, R.id.last7daysRow_data, R.id.baseRow_data, R.id.seasonRow_data };
	        	SnowPeriod[] m_periods = { SnowPeriod.LAST_24H, SnowPeriod.LAST_48H, SnowPeriod.LAST_72H, SnowPeriod.LAST_7DAY, SnowPeriod.BASE, SnowPeriod.SEASON };
	        	liveIds = m_liveIds;
	        	tabIds = m_tabIds;
	        	periods = m_periods;
                hiddenTextView(R.id.last7daysRow_caption);
                hiddenTextView(R.id.last7daysRow_data);
                showTextView(R.id.last72hrsRow_caption);
                showTextView(R.id.last72hrsRow_data);
	        }
	        else{
	        	int m_liveIds[] = new int[] { R.id.snowfall_24hrs, R.id.snowfall_48hrs, R.id.snowfall_7days, R.id.snowfall_base, R.id.snowfall_season};
	        	int m_tabIds[] = { R.id.last24hrsRow_data, R.id.last48hrsRow_data, R.id.last7daysRow_data, R.id.baseRow_data, R.id.seasonRow_data };
	        	SnowPeriod[] m_periods = { SnowPeriod.LAST_24H, SnowPeriod.LAST_48H, SnowPeriod.LAST_7DAY, SnowPeriod.BASE, SnowPeriod.SEASON };
	        	liveIds = m_liveIds;
	        	tabIds = m_tabIds;
	        	periods = m_periods;
	        }

	        // Live bar values are read with the third argument false and tab values with it true;
	        // that flag is the only difference between the two loops.
	        for (int i=0; i< liveIds.length; i++)
	        {
	            String value = snowReport.snow.getString(periods[i], metric, false);
	            Log.d(TAG, "SnowReport "+i+" ("+periods[i]+")= "+value);
	            bindTextView(liveIds[i], value);
	        }

	        // The loop runs over tabIds.length but indexes periods, which is safe because every
	        // branch above builds both arrays with the same length.
	        for (int i=0; i< tabIds.length; i++)
	        {
	            String value = snowReport.snow.getString(periods[i], metric, true);
	            Log.d(TAG, "SnowReportTab:"+i+"="+value);
	            bindTextViewTab(tabIds[i], value);
	        }


	        // Set snow messages
	        LinearLayout messageLayout = (LinearLayout)mSnowReportTab.findViewById(R.id.snowMessageLayout);

	        // Old messages are removed first, so each report replaces the message list instead of
	        // adding to it.
	        messageLayout.removeAllViews();
	        for (Message msg : snowReport.messages)
	        {
	            View snowMessage = LayoutInflater.from(getContext()).inflate(R.layout.weather_snowreporttab_entry, messageLayout, false);

	            TextView title = (TextView) snowMessage.findViewById(R.id.title);
	            title.setText(msg.title);

	            TextView message = (TextView) snowMessage.findViewById(R.id.message);
	            message.setText(msg.message);
	            messageLayout.addView(snowMessage);
	        }
        }
    }

    /**
     * A null report leaves the tab as it was. Otherwise the area list is cleared and rebuilt, with
     * null areas skipped; the run icon key is added at the end only for a run report.
     */
    public void bindGroomingData(GroomingReportType trailGroomingReport)
    {
        if (trailGroomingReport != null)
        {
        	LinearLayout mountainDataView = (LinearLayout) mGroomingTab.findViewById(R.id.moountainDataView);

            // Date of last update
            TextView lastUpdated = (TextView) mGroomingTab.findViewById(R.id.lastUpdatedText);
            String dateText = "";
            String timeText = "";
            if(trailGroomingReport.getUpdated() != null) {
            	dateText = dateFormat.format(trailGroomingReport.getUpdated());
            	timeText = timeFormat.format(trailGroomingReport.getUpdated());
            }
            lastUpdated.setText(getContext().getString(R.string.weather_last_updated) + " " + dateText + " " + timeText);

            mountainDataView.removeAllViews();
            // Each area adds a header and then its run rows; bindRuns decides from the report type
            // which runs appear.
            for (AreaRuns area: trailGroomingReport.getAreas())
            {
                if (area != null)
                {
                    bindRuns(trailGroomingReport.isRunReport(), mountainDataView, area);
                }
            }

            if (trailGroomingReport.isRunReport())
            {
                bindRunKey(mountainDataView);
            }
        }
    }

    /**
     * A null report leaves the tab as it was. Otherwise the lift list is cleared and rebuilt
     * either by area, followed by the lift icon key, or as two groups, open lifts then closed,
     * with no key.
     */
    private void bindLiftData(LiftStatusReportType liftReport)
    {
        if (liftReport != null)
        {
            TextView lastUpdated = (TextView) mLiftStatusTab.findViewById(R.id.lastUpdatedText);
            String updateTxt = getContext().getString(R.string.weather_last_updated) + 
            		 " " + (liftReport.getUpdated() != null ? dateFormat.format(liftReport.getUpdated()) + " " + timeFormat.format(liftReport.getUpdated()) : "");
            lastUpdated.setText(updateTxt);
            LinearLayout liftDataView = (LinearLayout) mLiftStatusTab.findViewById(R.id.mountainLiftDataView);
            liftDataView.removeAllViews();

            // In status mode the areas are walked twice, once per group, so lifts keep their area
            // order within each group.
            if (liftReport.isDisplayByArea())
            {
                for (AreaLifts area: liftReport.getAreas())
                {
                    bindLiftsByArea(liftDataView, area);
                }
                bindLiftKey(liftDataView);
            }
            else
            {
                // Pull out open lifts and display together
                ArrayList<LiftDef> openLifts = new ArrayList<LiftDef>();
                for (AreaLifts area: liftReport.getAreas())
                {
                    for (LiftDef lift: area.getLifts())
                    {
                        if (lift.isOpen())
                        {
                            openLifts.add(lift);
                        }
                    }
                }
                bindLiftsByStatus(liftDataView, openLifts, true, getContext().getString(R.string.weather_open_lifts));
                // Pull out closed lifts and display together
                ArrayList<LiftDef> closedLifts = new ArrayList<LiftDef>();
                for (AreaLifts area : liftReport.getAreas())
                {
                    for (LiftDef lift : area.getLifts())
                    {
                        if (!lift.isOpen())
                        {
                            closedLifts.add(lift);
                        }
                    }
                }
                bindLiftsByStatus(liftDataView, closedLifts, false, getContext().getString(R.string.weather_closed_lifts));
            }
        }
    }

    /**
     * Exactly one album replaces the webcams tab content with an activity intent that shows it
     * directly, title hidden. Null or empty shows the "no web cams" text. Two or more fill the
     * list.
     */
    private void bindWebcamData(List<Album> albums)
    {
        if (albums != null && albums.size() == 1)
        {
            // only one webcam, display it without listing
            // pass the Album to the activity for display

            Intent intent = new Intent(getContext(), WebCamsActivity.class);
        	intent.putExtra("hideTitle", true);
            intent.putExtra("Album", albums.get(0));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mWebCamLayoutSpec.setContent(intent);
        }
        else
        {
            ListView webcamsList = (ListView)mWebCamsTab.findViewById(R.id.webcamsList);
            // The list adapter is not cleared in this branch, so any earlier list stays behind the
            // "no web cams" text.
            if (albums == null || albums.isEmpty())
            {
                TextView lv = (TextView)mWebCamsTab.findViewById(R.id.no_web_cams);
                lv.setVisibility(View.VISIBLE);
            }
            else
            {
                TextView lv = (TextView)mWebCamsTab.findViewById(R.id.no_web_cams);
                lv.setVisibility(View.GONE);

                // Rows are reused through convertView; each row shows the album title and carries
                // the album itself as its tag.
                webcamsList.setAdapter(new ArrayAdapter<Album>(getContext(), R.layout.weather_webcam_list_item, albums)
                {
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        View row;

                        if (convertView == null)
                        {
                            row = LayoutInflater.from(getContext()).inflate(R.layout.weather_webcam_list_item, null);
                        }
                        else
                        {
                            row = convertView;
                        }

                        // The tag is set on every getView, so a reused row always carries the
                        // album it now shows, and the click handler reads that.
                        row.setTag(getItem(position));
                        TextView webcamName = (TextView)row.findViewById(R.id.webcam_name);
                        webcamName.setText(getItem(position).getTitle());

                        return row;
                    }
                });

                webcamsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
                    {
                        // Opens the album from the clicked row's tag, not from the position, and
                        // does not hide the title.
                        Album album = (Album)arg1.getTag();
                        Intent intent = new Intent(getContext(), WebCamsActivity.class);
                        intent.putExtra("Album", album);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
	}

	/*
     * Bind lift data to a given layout
     */
    private void bindLiftsByStatus(LinearLayout sv, List<LiftDef> lifts, boolean isOpen, String title)
    {
        // Adds the title header, then one table row per lift whose open state equals isOpen; a
        // list with no matching lifts still adds the header and an empty table.
        bindReportGroupHeader(sv, title);

        TableLayout tl = new TableLayout(getContext());
        tl.setBackgroundColor(Color.BLACK);
        tl.setShrinkAllColumns(true);

        for (LiftDef lift: lifts)
        {
            if (lift.isOpen() == isOpen)
            {
                TableRow tr = new TableRow(getContext());
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.weather_lift_status, null);

                bindImageView(view, R.id.liftStatusIcon, lift.getStatusDrawableId(getContext()));
                bindTextView(view, R.id.liftStatusLiftNameLabel, lift.getName());

                tr.addView(view);
                tl.addView(tr);
            }
        }
        sv.addView(tl);
    }

    /*
     * Bind lift data to a given layout
     */
    private void bindLiftsByArea(LinearLayout sv, AreaLifts area)
    {
        // Every lift in the area is shown, whatever its state; a null note leaves the notes view
        // in its layout default.
        bindReportGroupHeader(sv, area.getName());

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (LiftDef lift: area.getLifts())
        {
            View statusView = inflater.inflate(R.layout.weather_run_status, null);
            bindImageView(statusView, R.id.typeIcon, lift.getTypeDrawableId(getContext()));
            bindTextView(statusView,R.id.label, lift.getName());
            if (lift.getNote(MainApp.getUniqueInstance().getCurrentLanguage()) != null)
            {
                bindTextView(statusView,R.id.notes, lift.getNote(MainApp.getUniqueInstance().getCurrentLanguage()));
            }
            bindImageView(statusView, R.id.statusIcon, lift.getStatusDrawableId(getContext()));
            sv.addView(statusView);
        }
    }


    /*
     * Bind run data to a given layout
     */
    private void bindRuns(boolean isRunReport, LinearLayout sv, AreaRuns area)
    {
        // A run report lists every run. Otherwise only runs both groomed and open are shown, yet
        // the area header is added even when none qualify.
        bindReportGroupHeader(sv, area.getName());

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (RunDef run: area.getRuns())
        {
            Log.d(TAG, "Checking name="+run.getName()+", status="+run.getRunStatus()+", type="+run.getRunType());
            // Example: for a groomed report, a run that is groomed but closed is skipped, while in
            // a run report the same run is shown with its status icon.
            if (isRunReport || (run.isGroomed() && run.isOpen()))
            {
                View runLayout = inflater.inflate(R.layout.weather_run_status, null);

                bindImageView(runLayout, R.id.typeIcon, run.getTypeDrawableId(getContext()));
                bindTextView(runLayout, R.id.label, run.getName());
                String currentLanguage = MainApp.getUniqueInstance().getCurrentLanguage();
                if (run.getNote(currentLanguage) != null)
                {
                    bindTextView(runLayout, R.id.notes, run.getNote(currentLanguage));
                }
                bindImageView(runLayout, R.id.statusIcon, run.getStatusDrawableId(getContext()));

                sv.addView(runLayout);
            }
        }
    }

    /*
     * Bind run key data to a given layout
     */
    private void bindRunKey(LinearLayout sv)
    {
        // Add a run key
        LiveBarSetting_SnowReportGenericViewController settings = (LiveBarSetting_SnowReportGenericViewController)liveBarSetting;
        // liveBarSetting must be the generic snow report controller setting, or the cast fails;
        // with no run icon keys configured, no key section is added.
        if (settings.getRunIconKeys() != null)
        {
        	bindReportGroupHeader(sv, settings.getRunIconKeys().getHeader());

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (Key key: settings.getRunIconKeys().getKeys())
            {
            	View statusView = inflater.inflate(R.layout.weather_run_status, null);
                bindImageView(statusView, R.id.typeIcon, RunDef.getKeyDrawableId(context, key.getImageName()));
                bindTextView(statusView, R.id.label, key.getKeyDisplayName());

                if (key.getKeyDetail() != null)
                {
                    bindTextView(statusView, R.id.notes, key.getKeyDetail());
                }
                sv.addView(statusView);
            }
        }
    }

    /*
     * Bind lift key data to a given layout
     */
    private void bindLiftKey(LinearLayout sv)
    {
        // Add a lift key
        LiveBarSetting_SnowReportGenericViewController settings = (LiveBarSetting_SnowReportGenericViewController)liveBarSetting;
        // Same shape as the run key, but with lift icon keys, and drawables resolved through
        // LiftDef; no configured keys means no header either.
        if (settings.getLiftIconKeys() != null)
        {
        	bindReportGroupHeader(sv, settings.getLiftIconKeys().getHeader());

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (Key key: settings.getLiftIconKeys().getKeys())
            {
            	View statusView = inflater.inflate(R.layout.weather_run_status, null);
                bindImageView(statusView, R.id.typeIcon, LiftDef.getKeyDrawableId(getContext(), key.getImageName()));
                bindTextView(statusView, R.id.label, key.getKeyDisplayName());

                if (key.getKeyDetail() != null)
                {
                    bindTextView(statusView, R.id.notes, key.getKeyDetail());
                }
                sv.addView(statusView);
            }
        }
    }
    
    /**
     * Builds a group header row: bold white 20sp text on the table gray background, padded 10
     * pixels left and 3 on top.
     */
    private void bindReportGroupHeader(LinearLayout sv, String title){
        TextView tv = new TextView(getContext());
        tv.setText(title);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setBackgroundColor(getResources().getColor(R.color.table_background_gray));
        tv.setPadding(10, 3, 0, 0);
        sv.addView(tv);
    }

	/**
	 * Each listener getter returns this object, so presenter callbacks arrive at the matching
	 * onResponse overload below.
	 */
	@Override
	public SnowReportListener getSnowReportListener() {
		return this;
	}

	@Override
	public GroomingReportListener getGroomingListener() {
		return this;
	}

	@Override
	public LiftReportListener getLiftListener() {
		return this;
	}

	@Override
	public WebcamReportListener getWebcamListener() {
		return this;
	}

	/**
	 * All four onResponse overloads bind first and then end the refresh indicator, so the spinner
	 * stops only after the tab shows the new data; a null response still ends it.
	 */
	@Override
	public void onResponse(SnowReport response) {
        Log.d(TAG, "SnowReportLiveBar onResponse "+response);
        bindSnowReportData(response);
        onGetData();
	}

	@Override
	public void onResponse(GroomingReportType response) {
        Log.d(TAG, "SnowReportLiveBar onResponse "+response);
        bindGroomingData(response);
        onGetData();
	}

	@Override
	public void onResponse(LiftStatusReportType response) {
        Log.d(TAG, "SnowReportLiveBar onResponse "+response);
        bindLiftData(response);
        onGetData();
	}

	@Override
	public void onResponse(List<Album> response) {
        Log.d(TAG, "SnowReportLiveBar onResponse "+response);
        bindWebcamData(response);
        onGetData();
	}
}
