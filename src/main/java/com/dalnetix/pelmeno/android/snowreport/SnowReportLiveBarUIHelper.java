/*
 * Builds and fills the snow report live bar: a tab host with snow, grooming, lift and webcam tabs,
 * plus a summary bar with an inch/cm toggle. initialize must run first. It inflates the four tab
 * contents once, registers this object as the TabContentFactory that returns them by tag, wires
 * the unit toggles and picks the starting tab from the home tile or the bar settings. The bind
 * methods then redraw one tab each from a report object, clearing and re-adding rows every time.
 * They share the date and time formats, the inflated layouts and the owning live bar set up in
 * initialize.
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
import android.widget.AdapterView.OnItemClickListener;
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
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_SnowReportGenericViewController;
import com.dalnetix.pelmeno.android.settings.PelmeNoTab;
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

/**
 * Acts as the content factory for the tab host, so each tab's view comes from createTabContent
 * rather than from a layout id or intent.
 */
public class SnowReportLiveBarUIHelper implements TabContentFactory 
{
	private static final String LOGTAG = "SnowReportLiveBarUIHelper";  
	
	/**
	 * Summary layout inside the live bar itself, holding the unit buttons and the short snowfall
	 * fields; bindTextView(int, String) searches here, not in the tab.
	 */
	protected LinearLayout mSnowReportLayout;
	protected TabHost mTabHost;
	
	/**
	 * Tab content views, inflated once in initialize and handed back unchanged by createTabContent
	 * every time the tab host asks.
	 */
	protected LinearLayout mSnowReportTab;
	protected LinearLayout mGroomingTab;
	protected LinearLayout mLiftStatusTab;
	protected LinearLayout mWebCamsTab;
	
	/**
	 * Created in initialize and passed to TabHost.setup so tabs may also host activities;
	 * onDestroy tears it down.
	 */
	private LocalActivityManager mActivityManager;
	/**
	 * Spec of the webcams tab, kept only when that tab is visible and added; bindWebcamData points
	 * it at an activity intent for the single-album case.
	 */
	private TabSpec mWebCamLayoutSpec = null;
	
	/**
	 * Locale-aware formats from the platform's date settings, built in initialize and used by
	 * every bind method to print "last updated" stamps.
	 */
	DateFormat dateFormat;
	DateFormat timeFormat;
	
	private TextView inchesButton;
	private TextView cmButton;
	
	private SnowReportLiveBar livebar;
	private Activity mActivity;
	
	/**
	 * Only stores the references; no views are touched until initialize runs.
	 */
	public SnowReportLiveBarUIHelper(Activity activity,SnowReportLiveBar livebar)
	{
		this.livebar = livebar;
		this.mActivity = activity;
		
	}
	
	/**
	 * Passing true marks the hosted activities as finishing. The references are then cleared, so
	 * no other method of this helper may be called afterwards, as most of them dereference
	 * livebar.
	 */
	public void onDestroy()
	{
		if (mActivityManager != null)
		{
			mActivityManager.dispatchDestroy(true);
		}
		this.livebar = null;
		this.mActivity = null;
	}
	
	
	/**
	 * Runs once: mTabHost is only assigned further down, so later calls skip the whole block.
	 */
	public void initialize()
	{
		if (mTabHost == null)
		{
		    // The manager must be created and receive dispatchCreate before TabHost.setup gets it
		    // below.
		    mActivityManager = new LocalActivityManager(mActivity, false);
		    mActivityManager.dispatchCreate(new Bundle());
			dateFormat = android.text.format.DateFormat.getDateFormat(MainApp.getContext());
			timeFormat = android.text.format.DateFormat.getTimeFormat(MainApp.getContext());
			mSnowReportLayout = (LinearLayout)this.livebar.getRootView().findViewById(R.id.snowreport_layout);
			Log.d(LOGTAG, "mSnowReportLayout = "+mSnowReportLayout);
			// Inflated with no parent; the tab host attaches each one when createTabContent
			// returns it.
			mSnowReportTab = (LinearLayout)LayoutInflater.from(livebar.getContext()).inflate(R.layout.weather_snowreporttab, null); 
			mGroomingTab = (LinearLayout)LayoutInflater.from(livebar.getContext()).inflate(R.layout.weather_groomingtab, null); 
			mLiftStatusTab = (LinearLayout)LayoutInflater.from(livebar.getContext()).inflate(R.layout.weather_liftstatustab, null); 
			mWebCamsTab = (LinearLayout)LayoutInflater.from(livebar.getContext()).inflate(R.layout.weather_webcamstab, null);
			
			// Must follow the inflation above, since it looks up scroll views inside the tab
			// layouts.
			initRefreshMap();
			
			// Needs mSnowReportLayout, found just above, to locate the unit buttons.
			this.doWireUpButtons();
		
			Log.d(LOGTAG, "SnowReportLiveBarUIHelper Snow tabs mTabHost = "+mTabHost); 
			mTabHost = (TabHost)livebar.getRootView().findViewById(R.id.snowreport_tabhost);
		    mTabHost.setup(mActivityManager);
			
			Resources res = livebar.getResources();
			
			TabSpec tabSpec;
			
			// Null when the settings have no tab list for this bar's class name; the loop then
			// iterates an empty list and no tabs are added.
			ArrayList<PelmeNoTab> tabs = getSnowReportBarTabs();
			if(tabs != null){
				Log.d(LOGTAG, "SnowReportLiveBarUIHelper Snow tabs: "+tabs.size());
			}
			
			for(PelmeNoTab tab : tabs != null ? tabs : new ArrayList<PelmeNoTab>()) {
				// Tabs without an id are skipped, as the id is both the tab tag and the key
				// createTabContent matches on.
				if (tab.getTabID() != null)
				{
					String tabTxt = tab.getTabText();
					
					Log.d(LOGTAG, "WB Snow tab:"+tab);
					
					if(tab.isVisible()){
						// Icon lookup tries the tab's image name first and falls back to the tab
						// id; a result of 0 means neither matched.
						int iconid = getTabDrawableId(tab.getTabImageName());
						
						if(iconid <= 0)
							iconid = getTabDrawableId(tab.getTabID());
						
						if(iconid > 0)
						{
							Log.d(LOGTAG, "getTabDrawableId: found for icon SnowReportTab iconid="+res.getDrawable(iconid));
							// Tabs with an icon get the custom indicator view, whose tabsText view
							// is what updateTabTheme recolours.
							tabSpec = mTabHost.newTabSpec(tab.getTabID()).setIndicator(createTabView(livebar.getContext(), tabTxt, iconid)).setContent(this);
						}else{
							// Text-only indicator; it has no tabsText view, so updateTabTheme
							// leaves its colours alone.
							tabSpec = mTabHost.newTabSpec(tab.getTabID()).setIndicator(tabTxt).setContent(this);
						}
						
						// Matched ignoring case, so an id such as "webcams" is still remembered as
						// the webcams spec.
						if (WEBCAMS_TAB_KEY.equalsIgnoreCase(tab.getTabID()))
						{
							mWebCamLayoutSpec = tabSpec;
						}
						
						if(tabSpec != null){
							mTabHost.addTab(tabSpec);
						}
					}
				}
			}
			
			// Applies the selected and unselected colours before any tab change has happened.
			updateTabTheme(mTabHost);
			
			// TabHost keeps a single listener, so this one is replaced further down. It is active
			// only while the starting tab is chosen, so that choice updates the theme and refresh
			// view without logging an analytics event.
			mTabHost.setOnTabChangedListener(new OnTabChangeListener(){

				@Override
				public void onTabChanged(String tabId) {
					updateTabTheme(mTabHost);
					
					SnowReportLiveBarUIHelper.this.livebar.updateRefreshView(tabId);
				}
				
			});
			
			mTabHost.setVisibility(View.VISIBLE);
			
			
			// A home tile opens its own tab: lifts for the lifts tile, grooming for the runs tile.
			// Any other tile keeps the tab host's default tab and leaves mCurrentTabId empty.
			if(livebar.getTile() != null && livebar.getTile().getFactoryClassName() != null){
				if(livebar.getTile().getFactoryClassName().equals("LiftsHomeTileFactory"))
				{
					// Indices assume tabs were added in the order snow, grooming, lifts, webcams;
					// hidden or reordered tabs shift which tab an index selects.
					mTabHost.setCurrentTab(2);
					mCurrentTabId = LIFTS_TAB_KEY.toLowerCase();
				}else if (livebar.getTile().getFactoryClassName().equals("RunsHomeTileFactory"))
				{
					mTabHost.setCurrentTab(1);
					mCurrentTabId = GROOMING_TAB_KEY.toLowerCase();
				}
				
			}else{
				// The bar settings may name a starting tab. It is matched in lower case, and any
				// unknown id falls back to index 0.
				String tabId = livebar.getBarSettings().defaultTabId;
				if (tabId != null)			
				{
					tabId = tabId.toLowerCase();
					if(tabId.equals(GROOMING_TAB_KEY.toLowerCase())) mTabHost.setCurrentTab(1);
					else if(tabId.equals(LIFTS_TAB_KEY.toLowerCase())) mTabHost.setCurrentTab(2);
					else if(tabId.equals(WEBCAMS_TAB_KEY.toLowerCase())) mTabHost.setCurrentTab(3);
					else mTabHost.setCurrentTab(0);
					
					// Cleared after use, so a later initialization of this bar no longer forces
					// that tab.
					livebar.getBarSettings().defaultTabId = null;
					// Stores the lowercased id even when it matched none of the keys.
					mCurrentTabId = tabId;
				}
			}
			
			Log.d(LOGTAG, "FlurryAnalyticsProvider initilizaed "+mCurrentTabId);
			// Replaces the listener above for every later switch, adding an analytics view event
			// when the app has an analytics provider.
			mTabHost.setOnTabChangedListener(new OnTabChangeListener(){

				@Override
				public void onTabChanged(String tabId) {
					updateTabTheme(mTabHost);
					
					SnowReportLiveBarUIHelper.this.livebar.updateRefreshView(tabId);
					
					Log.d(LOGTAG, "FlurryAnalyticsProvider onTabChanged "+tabId);
					if(MainApp.getUniqueInstance().getAnalyticsProvider() != null){
						MainApp.getUniqueInstance().getAnalyticsProvider().logViewEvent(livebar);
					}
				}
				
			});
			
			//hide some TextView while in special product.
			if(MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.buller")){
				// Row hiding works on the tab layout, but the caption relabelling below goes
				// through bindTextView(int, String), which searches the bar layout.
				hiddenTextView(R.id.baseRow_caption);
				hiddenTextView(R.id.baseRow_data);
				hiddenTextView(R.id.seasonRow_caption);
				hiddenTextView(R.id.seasonRow_data);
				bindTextView(R.id.last48hrsRow_caption, "Snowmaking");
				bindTextView(R.id.last7daysRow_caption, "Average");
			}else if(MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.thredbo")){
				hiddenTextView(R.id.last48hrsRow_caption);
				hiddenTextView(R.id.last48hrsRow_data);
			}else if(MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.sunvalley") ||
					MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.snowbasin"))
			{
				hiddenTextView(R.id.last7daysRow_caption);
				hiddenTextView(R.id.last7daysRow_data);
				// These builds show the 72-hour row in place of the 7-day row; bindSnowReportData
				// repeats these visibility changes on each bind.
				showTextView(R.id.last72hrsRow_caption);
				showTextView(R.id.last72hrsRow_data);
			}
		}
	}
	
	/**
	 * Builds the custom indicator: an icon above the text, using the ids updateTabTheme looks up
	 * later.
	 */
	private View createTabView(Context context,String text,int resId){
		 
	        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item, null);
	        ImageView iv = (ImageView) view.findViewById(R.id.tabsIcon);
	        iv.setImageResource(resId);
	        TextView tv = (TextView) view.findViewById(R.id.tabsText);
	        tv.setText(text);
	        
	        return view;
	}
	
	
	
	public static final String SNOW_TAB_KEY = "Snow";
	public static final String GROOMING_TAB_KEY = "Grooming";
	public static final String LIFTS_TAB_KEY = "Lifts";
	public static final String WEBCAMS_TAB_KEY = "WebCams";
	
	/**
	 * Lower-cased tab key of the starting tab; stays empty if initialize picks none.
	 */
	protected String mCurrentTabId = "";
	
	/**
	 * Maps each lower-cased tab key to the scrollable view of that tab, so callers must lowercase
	 * a tab id before looking it up.
	 */
	protected HashMap<String, View> refreshViewMap = new HashMap<String, View>();
	
	private void initRefreshMap(){
		refreshViewMap.put(SNOW_TAB_KEY.toLowerCase(), mSnowReportTab.findViewById(R.id.weartherSnowReportTabScrollView));
		refreshViewMap.put(GROOMING_TAB_KEY.toLowerCase(), mGroomingTab.findViewById(R.id.wearthergroomingTabScrollView));
		refreshViewMap.put(LIFTS_TAB_KEY.toLowerCase(), mLiftStatusTab.findViewById(R.id.weartherLifeStatusTabScrollView));
		// The webcams entry points at a placeholder list view rather than at the webcam list
		// itself.
		refreshViewMap.put(WEBCAMS_TAB_KEY.toLowerCase(), mWebCamsTab.findViewById(R.id.weartherWebCamTabFakeListView));
	}
	
	/**
	 * Colours the toggle to match the current unit, white for the active unit and dark gray for
	 * the other, then installs the click handlers.
	 */
	private void doWireUpButtons()
	{
		Log.d(LOGTAG, "mSnowReportLayout doWireUpButtons = "+mSnowReportLayout);
		inchesButton = (TextView) mSnowReportLayout.findViewById(R.id.inchButton);
		cmButton = (TextView) mSnowReportLayout.findViewById(R.id.cmButton);
		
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
		
		// A click only writes the setting when it would change it; the button colours are not
		// repainted here but on the next bindSnowReportData.
		inchesButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (PelmeNoCache.sharedCache().getAppSettings().isUseMetric())
				{
					PelmeNoCache.sharedCache().getAppSettings().setUserMetricMannual(false);
				}
			}
		});
		
		cmButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if (PelmeNoCache.sharedCache().getAppSettings().isUseMetric() == false)
				{
					PelmeNoCache.sharedCache().getAppSettings().setUserMetricMannual(true);
				}
			}
		});
	}
	
	/**
	 * Paints every custom indicator light gray on black, then repaints the current one white on
	 * dark gray. Indicators without a tabsText view, the text-only ones, are skipped in both
	 * passes.
	 */
	private void updateTabTheme(TabHost mTabHost){
		if(mTabHost != null){
			for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) 
			{  
				TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabsText);  
				View v = mTabHost.getTabWidget().getChildAt(i);
				if(tv != null){
					tv.setTextColor(Color.parseColor("#CCCCCC"));  
					v.setBackgroundColor(Color.BLACK);
				}
			}
			
			if(mTabHost.getCurrentTabView() != null){
				TextView tv = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsText);
				
				if(tv != null){
					tv.setTextColor(Color.parseColor("#ffffff"));
					mTabHost.getCurrentTabView().setBackgroundColor(Color.DKGRAY);
				}
			}
		}
	}
	
	/**
	 * Looks up the tab list by the bar settings' class name; a missing key returns null, which
	 * initialize tolerates.
	 */
	private ArrayList<PelmeNoTab> getSnowReportBarTabs(){
		Hashtable<String, ArrayList<PelmeNoTab>> liveBarTabs = PelmeNoCache.sharedCache().getAppSettings().getLiveBarTabs();
		return liveBarTabs.get(livebar.getBarSettings().getClassName());
	}
	
	/**
	 * Each entry of the snow_report_tab array is split on a comma or colon into a name and a
	 * drawable name; for an entry shaped like "snow:icon_snow", a name of "SNOW" matches ignoring
	 * case and icon_snow is resolved in the app package. Returns 0 when no entry matches, and
	 * getIdentifier also gives 0 for an unknown drawable.
	 */
	private static int getTabDrawableId(String imageName)
	{
		Resources res = MainApp.getContext().getResources();
		
		for(String tab : res.getStringArray(R.array.snow_report_tab)){
			String[] namevalue = tab.split("[,:]");
			if(namevalue[0].equalsIgnoreCase(imageName)){
				return res.getIdentifier(namevalue[1], "drawable", MainApp.PACKAGE_NAME);
			}
		}
		
		return 0;
	}
		
	/**
	 * A non-positive resource or view id, as the drawable lookups return when nothing is found,
	 * leaves the image view untouched.
	 */
	private void bindImageView(View parent, int viewid, int resid)
	{
		if (resid > 0 && viewid > 0)
		{
			ImageView v = (ImageView) parent.findViewById(viewid);
			if (v != null)
			{
				v.setImageResource(resid);
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Also makes the view visible, so optional fields such as notes appear only when a value is
	 * passed.
	 */
	public void bindTextView(View v, int id, String text)
	{
		TextView tv = (TextView) v.findViewById(id);
		if (tv != null)
		{
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Searches the live bar's summary layout; unlike the overload above, visibility is left
	 * unchanged.
	 */
	public void bindTextView(int id, String text)
	{
		TextView tv = (TextView) mSnowReportLayout.findViewById(id);
		if (tv != null)
		{
			tv.setText(text);
		}
	}
	
	/**
	 * Works on the snow tab layout; a missing id is ignored.
	 */
	public void showTextView(int id){
		TextView tv = (TextView) mSnowReportTab.findViewById(id);
		if(tv != null){
			tv.setVisibility(View.VISIBLE);
		}
	}
	
	public void hiddenTextView(int id){
		TextView tv = (TextView) mSnowReportTab.findViewById(id);
		if(tv != null){
			tv.setVisibility(View.GONE);
		}
	}
	
	public void bindTextViewTab(int id, String text)
	{
		TextView tv = (TextView) mSnowReportTab.findViewById(id);
		if (tv != null)
		{
			tv.setText(text);
		}
	}
	
	/**
	 * Fills both the bar summary and the snow tab. Three parallel arrays pair each bar field and
	 * tab field with a snow period by index, so they must keep the same order and length.
	 */
	public void bindSnowReportData(SnowReport snowReport)
	{
		
		// Read once so the button colours and every value below use the same unit.
		final boolean metric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		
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
		
	
		String dateText = "";
		// A null timestamp leaves only the label and a trailing space.
		if(snowReport.lastUpdated != null){
			dateText = dateFormat.format(snowReport.lastUpdated) + " " + timeFormat.format(snowReport.lastUpdated);
		}

		bindTextView(R.id.lastUpdatedText, livebar.getContext().getString(R.string.weather_last_updated) + " " + dateText);
		
		//setup default data
		int[] liveIds = {R.id.snowfall_24hrs,R.id.snowfall_48hrs,R.id.snowfall_7days,R.id.snowfall_base,R.id.snowfall_season};
		int[] tabIds = {R.id.last24hrsRow_data,R.id.last48hrsRow_data,R.id.last7daysRow_data,R.id.baseRow_data,R.id.seasonRow_data};
		SnowReport.SnowPeriod[] periods = {SnowReport.SnowPeriod.LAST_24H,SnowReport.SnowPeriod.LAST_48H,SnowReport.SnowPeriod.LAST_7DAY,SnowReport.SnowPeriod.BASE,SnowReport.SnowPeriod.SEASON}; 
		
		//setup special product layout.
		if(MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.buller")){
			// For these builds only three periods are bound, matching the rows left visible below.
			liveIds = new int[]{R.id.snowfall_24hrs,R.id.snowfall_48hrs,R.id.snowfall_7days};
			tabIds = new int[]{R.id.last24hrsRow_data,R.id.last48hrsRow_data,R.id.last7daysRow_data};
			periods = new SnowReport.SnowPeriod[]{SnowReport.SnowPeriod.LAST_24H,SnowReport.SnowPeriod.LAST_48H,SnowReport.SnowPeriod.LAST_7DAY};
			
			hiddenTextView(R.id.baseRow_caption);
			hiddenTextView(R.id.baseRow_data);
			hiddenTextView(R.id.seasonRow_caption);
			hiddenTextView(R.id.seasonRow_data);
			bindTextView(R.id.last48hrsRow_caption, "Snowmaking");
			bindTextView(R.id.last7daysRow_caption, "Average");
		}else if(MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.thredbo")){
			liveIds = new int[]{R.id.snowfall_24hrs,R.id.snowfall_7days,R.id.snowfall_base,R.id.snowfall_season};
			tabIds = new int[]{R.id.last24hrsRow_data,R.id.last7daysRow_data,R.id.baseRow_data,R.id.seasonRow_data};
			periods = new SnowReport.SnowPeriod[]{SnowReport.SnowPeriod.LAST_24H,SnowReport.SnowPeriod.LAST_7DAY,SnowReport.SnowPeriod.BASE,SnowReport.SnowPeriod.SEASON};
			
			hiddenTextView(R.id.last48hrsRow_caption);
			hiddenTextView(R.id.last48hrsRow_data);
		}else if(MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.sunvalley") || MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android.snowbasin")){
			// Six periods here; for example index 2 pairs snowfall_72hrs and last72hrsRow_data
			// with LAST_72H.
			liveIds = new int[]{R.id.snowfall_24hrs,R.id.snowfall_48hrs,R.id.snowfall_72hrs,R.id.snowfall_7days,R.id.snowfall_base,R.id.snowfall_season};
			tabIds = new int[]{R.id.last24hrsRow_data,R.id.last48hrsRow_data,R.id.last72hrsRow_data,R.id.last7daysRow_data,R.id.baseRow_data,R.id.seasonRow_data};
			periods = new SnowReport.SnowPeriod[]{SnowReport.SnowPeriod.LAST_24H,SnowReport.SnowPeriod.LAST_48H,SnowReport.SnowPeriod.LAST_72H,SnowReport.SnowPeriod.LAST_7DAY,SnowReport.SnowPeriod.BASE,SnowReport.SnowPeriod.SEASON};

			hiddenTextView(R.id.last7daysRow_caption);
			hiddenTextView(R.id.last7daysRow_data);
			showTextView(R.id.last72hrsRow_caption);
			showTextView(R.id.last72hrsRow_data);
		}
		
		for(int i=0;i<liveIds.length;i++){
			// Bar values pass false as the last argument and tab values pass true, so the two
			// places can format the same period differently.
			String value = snowReport.snow.getString(periods[i],metric,false);
			
			Log.d(LOGTAG, "SnowReport "+i+" ("+periods[i]+")= "+value);
			bindTextView(liveIds[i], value);
		}
		
		for(int i=0;i<tabIds.length;i++){
			String value = snowReport.snow.getString(periods[i],metric,true);
			Log.d(LOGTAG, "SnowReportTab:"+i+"="+value);
			bindTextViewTab(tabIds[i], value);
		}
				
		
		// Cleared first so a repeated bind replaces the messages instead of appending to them.
		LinearLayout messageLayout = (LinearLayout) mSnowReportTab.findViewById(R.id.snowMessageLayout);
		messageLayout.removeAllViews();
		
		for (SnowReport.Message msg : snowReport.messages)
		{
			// Inflated with the parent for its layout parameters but not attached, since addView
			// below attaches it.
			View snowMessage = LayoutInflater.from(livebar.getContext()).inflate(R.layout.weather_snowreporttab_entry, messageLayout, false);

			TextView title = (TextView) snowMessage.findViewById(R.id.title);
			title.setText(msg.title);

			TextView message = (TextView) snowMessage.findViewById(R.id.message);
			message.setText(msg.message);

			messageLayout.addView(snowMessage);
		}
	}
	
	/**
	 * Rebuilds the grooming tab: stamp, then one header and a list of runs per area, then the icon
	 * key for run reports only.
	 */
	public void bindGroomingData(GroomingReportType trailGroomingReport)
	{
		LinearLayout mountainDataView = (LinearLayout) mGroomingTab.findViewById(R.id.moountainDataView);
		
		TextView lastUpdated = (TextView)mGroomingTab.findViewById(R.id.lastUpdatedText);
		String dateText = "";
		String timeText = "";
		if(trailGroomingReport.getUpdated() != null){
			dateText = dateFormat.format(trailGroomingReport.getUpdated());
			timeText = timeFormat.format(trailGroomingReport.getUpdated());
		}
		lastUpdated.setText(livebar.getContext().getString(R.string.weather_last_updated) + " " +dateText + " " + timeText);

		mountainDataView.removeAllViews();
		for (AreaRuns area : trailGroomingReport.getAreas())
		{
			if (area != null)
			{
				// Null areas are skipped; each area still gets a header even when none of its runs
				// pass the filter.
				bindRuns(trailGroomingReport.isRunReport(), mountainDataView, area);
			}
		}
		if (trailGroomingReport.isRunReport())
		{
			this.bindRunKey(mountainDataView);
		}
	}
	
	/**
	 * Two layouts: grouped by area with the icon key at the end, or two lists, open lifts then
	 * closed lifts, each drawn from every area.
	 */
	public void bindLiftData(LiftStatusReportType liftReport)
	{
		TextView lastUpdated = (TextView)mLiftStatusTab.findViewById(R.id.lastUpdatedText);
		String updateTxt = this.livebar.getContext().getString(R.string.weather_last_updated) + " " + 
				(liftReport.getUpdated() != null ? this.dateFormat.format(liftReport.getUpdated()) + " " + this.timeFormat.format(liftReport.getUpdated()) : "");
		lastUpdated.setText(updateTxt);

		LinearLayout liftDataView = (LinearLayout) mLiftStatusTab.findViewById(R.id.mountainLiftDataView);
		liftDataView.removeAllViews();

		if (liftReport.isDisplayByArea())
		{
			for (AreaLifts area : liftReport.getAreas())
			{
				this.bindLiftsByArea(liftDataView, area);
			}
			this.bindLiftKey(liftDataView);
		}
		else
		{
			// First pass over all areas collects open lifts; a second pass below collects the
			// rest, so each lift lands in exactly one list.
			ArrayList<LiftDef> openLifts = new ArrayList<LiftDef>();
			for (AreaLifts area : liftReport.getAreas())
			{
				for (LiftDef lift : area.getLifts())
				{
					if (lift.isOpen())
					{
						openLifts.add(lift);
					}
				}
			}

			this.bindLiftsByStatus(liftDataView, openLifts, true, livebar.getContext().getString(R.string.weather_open_lifts));

			ArrayList<LiftDef> closedLifts = new ArrayList<LiftDef>();
			for (AreaLifts area : liftReport.getAreas())
			{
				for (LiftDef lift : area.getLifts())
				{
					if (lift.isOpen() == false)
					{
						closedLifts.add(lift);
					}
				}
			}

			this.bindLiftsByStatus(liftDataView, closedLifts, false, livebar.getContext().getString(R.string.weather_closed_lifts));
		}
	}
	
	/**
	 * Exactly one album sends the webcams tab to an activity intent showing that album with its
	 * title hidden, and skips the list setup. Otherwise the list is filled, or the empty message
	 * is shown for null or no albums.
	 */
	protected void bindWebcamData(List<Album> albums)
	{
		if(albums != null && albums.size() == 1){
			
			Intent intent = new Intent(livebar.getContext(), WebCamsActivity.class);
			intent.putExtra("hideTitle", true);
			intent.putExtra("Album",albums.get(0));
			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mWebCamLayoutSpec.setContent(intent);
			return;
		}
		
		ListView webcamsList = (ListView) mWebCamsTab.findViewById(R.id.webcamsList);
		if(albums != null && !albums.isEmpty()){
			((TextView) mWebCamsTab.findViewById(R.id.no_web_cams)).setVisibility(View.GONE);
			ArrayAdapter<Album> albumAdapter = new ArrayAdapter<Album>(livebar.getContext(), R.layout.weather_webcam_list_item, albums) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					
					View row = null;
					if (convertView == null) {
						row = LayoutInflater.from(getContext()).inflate(R.layout.weather_webcam_list_item, null);
					}else{
						row = convertView;
					}
					
					// The album is stored on the row so the click handler reads it from the view
					// without the adapter.
					row.setTag(getItem(position));
					
					TextView webcamName = (TextView) row.findViewById(R.id.webcam_name);
					webcamName.setText(getItem(position).getTitle());
					return row;
				}
				
			};
			
			webcamsList.setAdapter(albumAdapter);
			// Each click opens a webcam activity for the tapped album, with the title shown.
			webcamsList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					Album album =  (Album) view.getTag();
					
					Intent intent = new Intent(livebar.getContext(), WebCamsActivity.class);
					intent.putExtra("Album", album);
					livebar.getContext().startActivity(intent);
				}
			});
		}else{
			((TextView) mWebCamsTab.findViewById(R.id.no_web_cams)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds a header and a table of lifts whose open state equals isOpen. Lifts that do not match
	 * are filtered out again here, even though the caller has already split them.
	 */
	private void bindLiftsByStatus(LinearLayout sv, List<LiftDef> lifts, boolean isOpen, String title)
	{
		this.bindReportGroupHeader(sv, title);
		
		TableLayout tl = new TableLayout(this.livebar.getContext());
		tl.setBackgroundColor(Color.BLACK);
		
		tl.setShrinkAllColumns(true);

		for (LiftDef lift : lifts)
		{
			if (lift.isOpen() == isOpen)
			{
				TableRow tr = new TableRow(this.livebar.getContext());

				LayoutInflater inflater = (LayoutInflater)livebar.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.weather_lift_status, null);


				this.bindImageView(view, R.id.liftStatusIcon, lift.getStatusDrawableId(livebar.getContext()));
				this.bindTextView(view, R.id.liftStatusLiftNameLabel, lift.getName());
				
				tr.addView(view);
				tl.addView(tr);
			}
		}
		sv.addView(tl);
	}
	
	/**
	 * Each lift row shows type icon, name, an optional note in the app's current language and a
	 * status icon.
	 */
	private void bindLiftsByArea(LinearLayout sv, AreaLifts area)
	{
		bindReportGroupHeader(sv, area.getName());
		LayoutInflater inflater = (LayoutInflater)livebar.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (LiftDef lift : area.getLifts())
		{			
			View statusView = inflater.inflate(R.layout.weather_run_status, null);
			
			this.bindImageView(statusView, R.id.typeIcon, lift.getTypeDrawableId(livebar.getContext()));
			this.bindTextView(statusView, R.id.label, lift.getName());
			if (lift.getNote(MainApp.getUniqueInstance().getCurrentLanguage()) != null)
			{
				this.bindTextView(statusView, R.id.notes, lift.getNote(MainApp.getUniqueInstance().getCurrentLanguage()));
			}
			this.bindImageView(statusView, R.id.statusIcon, lift.getStatusDrawableId(livebar.getContext()));
			
			sv.addView(statusView);
		}
	}
	
	private void bindRuns(boolean isRunReport, LinearLayout sv, AreaRuns area)
	{
		bindReportGroupHeader(sv, area.getName());
		LayoutInflater inflater = (LayoutInflater)livebar.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (RunDef run : area.getRuns())
		{
			Log.d(LOGTAG, "Checking name=" + run.getName() + ", status=" + run.getRunStatus() + ", type=" + run.getRunType());
			// Run reports list every run; otherwise only runs that are both groomed and open are
			// shown.
			if(isRunReport || (run.isGroomed() && run.isOpen())){			
				View runLayout = inflater.inflate(R.layout.weather_run_status, null);
	
				this.bindImageView(runLayout, R.id.typeIcon, run.getTypeDrawableId(livebar.getContext()));
				this.bindTextView(runLayout, R.id.label, run.getName());
				String currentLanguage = MainApp.getUniqueInstance().getCurrentLanguage();
				if (run.getNote(currentLanguage) != null)
				{
					this.bindTextView(runLayout, R.id.notes, run.getNote(currentLanguage));
				}
				this.bindImageView(runLayout, R.id.statusIcon, run.getStatusDrawableId(livebar.getContext()));
	
				sv.addView(runLayout);
			}
		}
	}
	
	/**
	 * The bar settings are cast to the generic snow report settings type; no key section is added
	 * when they hold no run icon keys.
	 */
	private void bindRunKey(LinearLayout sv)
	{
		LiveBarSetting_SnowReportGenericViewController settings = (LiveBarSetting_SnowReportGenericViewController)livebar.getBarSettings();
		if(settings.getRunIconKeys() != null)
		{
			this.bindReportGroupHeader(sv, settings.getRunIconKeys().getHeader());
			LayoutInflater inflater = (LayoutInflater)livebar.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (LiveBarSetting_SnowReportGenericViewController.Key key : settings.getRunIconKeys().getKeys())
			{
				View statusView = inflater.inflate(R.layout.weather_run_status, null);
				this.bindImageView(statusView, R.id.typeIcon, RunDef.getKeyDrawableId(livebar.getContext(), key.getImageName()));
				this.bindTextView(statusView, R.id.label, key.getKeyDisplayName());
				if (key.getKeyDetail() != null)
				{
					this.bindTextView(statusView, R.id.notes, key.getKeyDetail());
				}
				sv.addView(statusView);
			}
		}
	}
	
	/**
	 * Same as the run key but with lift icons; only the by-area lift layout adds it.
	 */
	private void bindLiftKey(LinearLayout sv)
	{
		LiveBarSetting_SnowReportGenericViewController settings = (LiveBarSetting_SnowReportGenericViewController)livebar.getBarSettings();
		if (settings.getLiftIconKeys() != null)
		{
			this.bindReportGroupHeader(sv, settings.getLiftIconKeys().getHeader());
			LayoutInflater inflater = (LayoutInflater)livebar.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (LiveBarSetting_SnowReportGenericViewController.Key key : settings.getLiftIconKeys().getKeys())
			{
				View statusView = inflater.inflate(R.layout.weather_run_status, null);
				this.bindImageView(statusView, R.id.typeIcon, LiftDef.getKeyDrawableId(livebar.getContext(), key.getImageName()));
				this.bindTextView(statusView, R.id.label, key.getKeyDisplayName());
				if (key.getKeyDetail() != null)
				{
					this.bindTextView(statusView, R.id.notes, key.getKeyDetail());
				}
				sv.addView(statusView);
			}
		}
	}
	
	/**
	 * Headers are plain views built in code: bold white 20sp text on the table gray, padded 10 px
	 * left and 3 px top.
	 */
	private void bindReportGroupHeader(LinearLayout sv, String header)
	{
		TextView tv = new TextView(livebar.getContext());
		tv.setText(header);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv.setBackgroundColor(livebar.getResources().getColor(R.color.table_background_gray));
		tv.setPadding(10, 3, 0, 0);
		sv.addView(tv);
	}

	/**
	 * Tags are compared ignoring case, and any tag that is not snow, grooming or lifts gets the
	 * webcams view.
	 */
	@Override
	public View createTabContent(String tag) {
		
		return tag.equalsIgnoreCase(SNOW_TAB_KEY) ? mSnowReportTab :
		tag.equalsIgnoreCase(GROOMING_TAB_KEY) ? mGroomingTab :
		tag.equalsIgnoreCase(LIFTS_TAB_KEY) ? mLiftStatusTab : mWebCamsTab;
	}
}
