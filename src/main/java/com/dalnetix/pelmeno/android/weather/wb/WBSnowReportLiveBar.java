/*
 * Shows a ski resort conditions panel with tabs for the snow report, trail grooming, lift status
 * and webcams, where grooming and lift data are split between mountains keyed "Whistler" and
 * "Blackcomb". Construction inflates the four tab layouts, builds the visible tabs from app
 * settings, then binds each report found in FeedCache or requests it over the network. Every
 * request goes through requestFeedUpdate, and done() later receives the response, picks a parser
 * by the request tag, caches the parsed report and rebuilds that tab's views on the UI thread.
 * Pull-to-refresh refetches the current tab's feed, and refreshViewMap together with the mountain
 * buttons decides which scroll view the refresh gesture is attached to.
 */
package com.dalnetix.pelmeno.android.weather.wb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.pelvivio.rtp.livepasslibrary.settings.cache.WBLiftReportFeed;
import com.pelvivio.rtp.livepasslibrary.settings.cache.WBSnowReportFeed;
import com.pelvivio.rtp.livepasslibrary.settings.cache.WBTrailGroomingFeed;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.livebar.factory.ResortBarViewController;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.PelmeNoTab;
import com.dalnetix.pelmeno.android.snowreport.WebCamsActivity;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.Album;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.AlbumParser;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.Lift;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.LiftReport;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.LiftReportParser;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.Mountain;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.Park;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.Run;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.RunOfTheDay;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.SnowReport;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.SnowReportParser;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.TrailGroomingReport;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.TrailGroomingReportParser;
import com.dalnetix.pelmeno.android.weather.wb.snowreport.Zone;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Acts as its own tab content factory, network callback and pull-to-refresh listener, so tab
 * creation, responses and refresh gestures all come back into this instance.
 */
public class WBSnowReportLiveBar extends LiveBar implements TabHost.TabContentFactory, HttpAPICallbacker,
		PullToRefreshAttacher.OnRefreshListener {
	private final static String TAG = "WBSnowReportLiveBar";
	private final static String LIFTS_TAB_KEY = "Lifts";
	private final static String SNOW_TAB_KEY = "Snow";
	private final static String GROOMING_TAB_KEY = "Grooming";
	private final static String WEBCAMS_TAB_KEY = "WebCams";
	/**
	 * Timestamp shown in every "last updated" label; initialize sets it to the construction time
	 * and only a freshly downloaded snow report replaces it.
	 */
	private Date mLastUpdatedTime;
	private LinearLayout mSnowReportLayout;
	private LinearLayout mSnowReportTab;
	private LinearLayout mLiftStatusTab;
	private LinearLayout mGroomingTab;
	private LinearLayout mWebCamsTab;

	/**
	 * Parses the snow report's update time as month/day/year with a 12-hour clock and an AM/PM
	 * marker; the English locale keeps the marker parseable on devices set to other languages.
	 */
	private final static SimpleDateFormat inputFormat = new SimpleDateFormat(
			"MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);

	TabHost mTabHost;

	Drawable beginnerIcon;
	Drawable intermediateIcon;
	Drawable expertIcon;
	private LiftReport liftReport;
	private SnowReport snowReport;
	private TrailGroomingReport trailGroomingReport;
	/**
	 * Whichever button of a pair is disabled marks the mountain currently shown, and the
	 * tab-change listener reads that state to choose a refresh view.
	 */
	Button blackcombGroomingButton;
	Button whistlerGroomingButton;
	Button blackcombLiftButton;
	Button whistlerLiftButton;

	/**
	 * Maps lowercase tab key plus mountain suffix to the scroll view that should receive the
	 * pull-to-refresh gesture.
	 */
	private HashMap<String, View> refreshViewMap = new HashMap<String, View>();
	/**
	 * Lowercased id last passed to updateRefreshView, used to decide slide-touch mode.
	 */
	private String mCurrentTabId = "";

	@Override
	public void updateSelf() {

		// Returns without touching any view whether or not a snow report has been loaded.
		if (snowReport == null) {

			return;

		} else {

		}

		return;
	}

	public WBSnowReportLiveBar(Context context, LiveBarSetting settings,
			int resourceId, HomeTile tile) {
		super(context, settings, resourceId, tile);
		// Runs after the superclass constructor so that view and the bar's settings are already
		// set when the tabs are built.
		initialize();
	}

	private String formatDateTime(Date date) {
		// Formats the same instant twice with the device's date and time conventions and joins the
		// two parts with a single space.
		return DateUtils.formatDateTime(getContext(), date.getTime(),
				DateUtils.FORMAT_SHOW_DATE)
				+ " "
				+ DateUtils.formatDateTime(getContext(), date.getTime(),
						DateUtils.FORMAT_SHOW_TIME);
	}

	private void onRetrieveSnowReport(String dataSource) {
		// Pre-assigning an empty report means a parse failure leaves snowReport non-null but empty
		// rather than null.
		snowReport = new SnowReport();
		try {
			SnowReportParser parser = new SnowReportParser();
			this.snowReport = parser.parseString(dataSource);
			WBSnowReportFeed snowFeed = new WBSnowReportFeed(snowReport);
			// The report is cached before the timestamp is parsed, so a malformed update time
			// still keeps the parsed report in the cache but skips the binding below.
			FeedCache.sharedCache().cacheFeeds("WBSnowReportFeed", snowFeed);
			mLastUpdatedTime = inputFormat.parse(snowReport.updatedTimeString);
			bindSnowReportData();
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	private void onRetrieveGroomingReport(String dataSource) {
		// As with the snow report, a failed parse leaves an empty report in place, which keeps
		// updateFeed from refetching this feed on later tab changes.
		trailGroomingReport = new TrailGroomingReport();
		try {
			TrailGroomingReportParser parser = new TrailGroomingReportParser();
			this.trailGroomingReport = parser.parseString(dataSource);	
			Log.d(TAG, "WBSnowReportLiveBar  trailGroomingReport="
					+ trailGroomingReport);
			WBTrailGroomingFeed groomingFeed = new WBTrailGroomingFeed(
					trailGroomingReport);
			FeedCache.sharedCache().cacheFeeds("WBTrailGroomingFeed",
					groomingFeed);
			bindTrailGroomingReportData();
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	private void onRetrieveLiftReport(String dataSource) {
		liftReport = new LiftReport();
		try {
			LiftReportParser parser = new LiftReportParser();
			this.liftReport = parser.parseString(dataSource);
			Log.d(TAG, "WBSnowReportLiveBar  liftReport=" + liftReport);
			WBLiftReportFeed liftFeed = new WBLiftReportFeed(liftReport);
			// Caching under this key lets loadCacheFeeds bind lift data on the next construction
			// without a network request.
			FeedCache.sharedCache().cacheFeeds("WBLiftReportFeed", liftFeed);
			bindLiftData();
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	private View.OnClickListener onAlbumClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView tv = (TextView) ((TableRow) v).getChildAt(0);
			String albumName = (String) tv.getText();
			for (Album album : albums) {
				if (album.getTitle().equals(albumName)) {
					Intent intent = new Intent(getContext(),
							WebCamsActivity.class);
					intent.putExtra("Album", album);
					getContext().startActivity(intent);
					break;
				}
			}
		}
	};

	/**
	 * Filled by onRetrieveAlbumList and read by the webcam list adapter and click listeners; it is
	 * never cached.
	 */
	List<Album> albums;

	private void onRetrieveAlbumList(String dataSource) {
		// Replaced by the parser's list on success; on failure it stays an empty list and
		// bindAlbumData is not reached.
		albums = new ArrayList<Album>();
		try {
			AlbumParser parser = new AlbumParser();
			albums = parser.parseString(dataSource);
			bindAlbumData();
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	private void bindAlbumData() {
		ListView webcamsList = (ListView) mWebCamsTab
				.findViewById(R.id.webcamsList);
		// A null or empty list shows the empty label instead of setting a new adapter.
		if (albums != null && !albums.isEmpty()) {
			TextView emptyLabel = (TextView) mWebCamsTab
					.findViewById(R.id.no_web_cams);
			emptyLabel.setVisibility(View.GONE);
			webcamsList.setAdapter(new ArrayAdapter<Album>(getContext(),
					R.layout.webcam_list_item, albums) {
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View row = null;
					// Reuses a recycled row when the list offers one, so only the title and tag
					// are reset per position.
					if (convertView == null) {
						row = LayoutInflater.from(getContext()).inflate(
								R.layout.webcam_list_item, null);
					} else {
						row = convertView;
					}

					// The Album is stored as the row tag so the item click listener can read it
					// back from the clicked view without indexing albums.
					row.setTag(getItem(position));
					TextView webcamName = (TextView) row
							.findViewById(R.id.webcam_name);
					webcamName.setText(getItem(position).getTitle());
					return row;
				}
			});

			webcamsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Album album = (Album) arg1.getTag();
					Intent intent = new Intent(getContext(),
							WebCamsActivity.class);
					// WebCamsActivity reads the snow report package's Album
					com.dalnetix.pelmeno.android.snowreport.Album camsAlbum = new com.dalnetix.pelmeno.android.snowreport.Album(album.getTitle(), null);
					// Copies each camera's source and caption into the other package's Camera
					// type, one for one in the same order.
					for (com.dalnetix.pelmeno.android.weather.wb.snowreport.Camera camera : album.getCameras())
						camsAlbum.addCamera(new com.dalnetix.pelmeno.android.snowreport.Camera(camera.getSource(), camera.getCaption()));
					intent.putExtra("Album", camsAlbum);
					getContext().startActivity(intent);
				}
			});
		} else {
			TextView emptyLabel = (TextView) mWebCamsTab
					.findViewById(R.id.no_web_cams);
			emptyLabel.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener onUnitsButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PelmeNoCache
					.sharedCache()
					.getAppSettings()
					.setUserMetricMannual(
							!PelmeNoCache.sharedCache().getAppSettings()
									.isUseMetric());
		}
	};

	private void bindLiftData() {
		Log.d(TAG, "WBSnowReportLiveBar bindLiftData");
		// Either mountain may be absent from the report, in which case its container keeps
		// whatever it showed before.
		Mountain whistler = liftReport.getMountain("Whistler");
		Mountain blackcomb = liftReport.getMountain("Blackcomb");

		TextView tv = (TextView) mLiftStatusTab
				.findViewById(R.id.lastUpdatedText);
		// Uses the shared timestamp, which only a downloaded snow report updates, so lift data
		// alone does not change this label.
		tv.setText(getContext().getString(R.string.weather_last_updated)
				+ formatDateTime(mLastUpdatedTime));

		if (whistler != null) {
			LinearLayout sv = (LinearLayout) mLiftStatusTab
					.findViewById(R.id.whistlerLiftDataView);
			// Clearing first keeps repeated refreshes from stacking duplicate sections under the
			// old ones.
			sv.removeAllViews();
			bindLifts(sv, whistler);
		}

		if (blackcomb != null) {
			LinearLayout sv = (LinearLayout) mLiftStatusTab
					.findViewById(R.id.blackcombLiftDataView);
			sv.removeAllViews();
			bindLifts(sv, blackcomb);
		}
	}

	private void bindLifts(LinearLayout sv, Mountain mountain) {
		// Sections always appear in the order open, standby, closed, and each gets a heading even
		// when the mountain has no lifts with that status.
		bindLifts(sv, mountain, "open");
		bindLifts(sv, mountain, "standby");
		bindLifts(sv, mountain, "closed");
	}

	/**
	 * Adds a bold status heading followed by a table holding one inflated lift_status row per lift
	 * whose status matches, each showing an icon, name and wait time.
	 */
	private void bindLifts(LinearLayout sv, Mountain mountain, String status) {

		TextView tv = new TextView(getContext());
		tv.setText(status);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv.setBackgroundColor(getResources().getColor(
				R.color.table_background_gray));
		tv.setPadding(10, 3, 0, 0);
		sv.addView(tv);

		TableLayout tl = new TableLayout(getContext());
		tl.setBackgroundColor(Color.BLACK);
		tl.setShrinkAllColumns(true);

		// A status with no lifts still produces its heading and an empty table.
		for (Lift lift : mountain.listLifts(status)) {

			TableRow tr = new TableRow(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.lift_status, null);
			ImageView liftStatusIcon = (ImageView) view
					.findViewById(R.id.liftStatusIcon);
			liftStatusIcon.setImageResource(lift.getStatusDrawableId());
			TextView liftNameLabel = (TextView) view
					.findViewById(R.id.liftStatusLiftNameLabel);
			liftNameLabel.setText(lift.name);
			TextView waitTimeLabel = (TextView) view
					.findViewById(R.id.liftStatusWaitTimeLabel);
			// Wait-time text comes from the Lift itself, given the context inherited from LiveBar.
			waitTimeLabel.setText(lift.getWaitTime(context));
			tr.addView(view);

			tl.addView(tr);

		}

		sv.addView(tl);

	}

	private void bindTrailGroomingReportData() {

		Log.d(TAG, "WBSnowReportLiveBar bindTrailGroomingReportData");
		LinearLayout whistlerGroomingDataView = (LinearLayout) mGroomingTab
				.findViewById(R.id.whistlerGroomingDataView);
		LinearLayout blackcombGroomingDataView = (LinearLayout) mGroomingTab
				.findViewById(R.id.blackcombGroomingDataView);

		TextView tv = (TextView) mGroomingTab.findViewById(R.id.lastUpdatedText);
		tv.setText(getContext().getString(R.string.weather_last_updated)
				+ formatDateTime(mLastUpdatedTime));

		// Unlike the lift tab, both containers are cleared even when a mountain is missing from
		// the new report.
		whistlerGroomingDataView.removeAllViews();
		blackcombGroomingDataView.removeAllViews();

		Mountain whistler = trailGroomingReport.getMountain("Whistler");
		Mountain blackcomb = trailGroomingReport.getMountain("Blackcomb");

		// The three difficulty drawables are loaded together on first use, so checking
		// beginnerIcon alone tells whether all are loaded.
		if (beginnerIcon == null) {
			Resources res = getContext().getResources();
			beginnerIcon = res.getDrawable(R.drawable.beginner_icon);
			intermediateIcon = res.getDrawable(R.drawable.intermediate_icon);
			expertIcon = res.getDrawable(R.drawable.expert_icon);
		}

		if (whistler != null) {
			for (Zone zone : whistler.zones) {
				bindZone(whistlerGroomingDataView, zone);
			}

		}

		if (blackcomb != null) {
			for (Zone zone : blackcomb.zones) {
				bindZone(blackcombGroomingDataView, zone);
			}
		}
	}

	/**
	 * Builds a zone heading followed by a table of that zone's groomed runs only; ungroomed runs
	 * are skipped entirely, so a zone with none shows just its heading.
	 */
	private void bindZone(LinearLayout sv, Zone zone) {
		TextView tv = new TextView(getContext());
		tv.setText(zone.name);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv.setBackgroundColor(getResources().getColor(
				R.color.table_background_gray));
		tv.setPadding(10, 3, 0, 0);
		sv.addView(tv);

		TableLayout tl = new TableLayout(getContext());
		tl.setBackgroundColor(Color.BLACK);
		tl.setPadding(10, 0, 10, 0);
		tl.setShrinkAllColumns(true);

		for (Run run : zone.runs) {

			if (!run.isGroomed())
				continue;

			TableRow tr = new TableRow(getContext());

			// Ability is matched case-insensitively, so "green", "GREEN" and "Green" all get the
			// beginner background; any other value leaves the row with no background.
			if (run.ability.equalsIgnoreCase("Green")) {
				tr.setBackgroundDrawable(beginnerIcon);
			} else if (run.ability.equalsIgnoreCase("Blue")) {
				tr.setBackgroundDrawable(intermediateIcon);
			} else if (run.ability.equalsIgnoreCase("Black")) {
				tr.setBackgroundDrawable(expertIcon);
			}

			TextView runName = new TextView(getContext());
			runName.setText(run.name);
			runName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			runName.setTextColor(Color.WHITE);
			runName.setPadding(30, 3, 0, 0);
			tr.addView(runName);

			tl.addView(tr);
		}

		sv.addView(tl);
	}
	
	/**
	 * Must run after the grooming and lift tab layouts are inflated, because all four buttons are
	 * looked up inside them.
	 */
	private void doWireUpButtons() {

		blackcombGroomingButton = (Button) mGroomingTab
				.findViewById(R.id.blackcombGroomingButton);
		whistlerGroomingButton = (Button) mGroomingTab
				.findViewById(R.id.whistlerGroomingButton);
		blackcombLiftButton = (Button) mLiftStatusTab
				.findViewById(R.id.blackcombLiftButton);
		whistlerLiftButton = (Button) mLiftStatusTab
				.findViewById(R.id.whistlerLiftButton);

		blackcombGroomingButton.setOnClickListener(onGroomingButtonClick);
		whistlerGroomingButton.setOnClickListener(onGroomingButtonClick);
		// Whistler is the initial page, so its button starts disabled and Blackcomb's enabled.
		whistlerGroomingButton.setEnabled(false);

		blackcombLiftButton.setOnClickListener(onListStatusButtonClick);
		whistlerLiftButton.setOnClickListener(onListStatusButtonClick);
		whistlerLiftButton.setEnabled(false);
	}

	@SuppressWarnings("deprecation")
	private void initialize() {
		mLastUpdatedTime = new Date();
		// The main bar view; the mountain flippers and the bindTextView targets are looked up
		// here, not in the tab layouts.
		mSnowReportLayout = (LinearLayout) view
				.findViewById(R.id.snowreport_layout);
		mSnowReportTab = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.snowreporttab, null);
		mGroomingTab = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.groomingtab, null);
		mLiftStatusTab = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.liftstatustab, null);
		mWebCamsTab = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.webcamstab, null);

		// Both calls search the tab layouts inflated just above, so they cannot move before the
		// inflation.
		doWireUpButtons();
		initRefreshMap();

		mTabHost = (TabHost) view.findViewById(R.id.snowreport_tabhost);
		// setup must run before any addTab call on a TabHost found in a layout.
		mTabHost.setup();
		Resources res = getResources();

		ArrayList<PelmeNoTab> tabs = getSnowReportBarTabs();

		Log.d(TAG, "WBSnowReportLiveBar tabs:" + tabs);

		TabHost.TabSpec tabSpec;
		// Counts visible tabs with a usable ID from -1, so the first such tab is index 0; e.g.
		// visible Snow, Grooming, Lifts gives liftTabIndex 2, and liftTabIndex stays -1 with no
		// visible lift tab.
		int tabIndex = -1;
		int liftTabIndex = -1;
		if (tabs != null) {
			for (PelmeNoTab tab : tabs) {

				String vcFactoryName = tab.getVcFactoryName();
				// Tabs lacking an ID or a view-controller factory name are ignored before the
				// visibility check.
				if (tab.getTabID() == null || vcFactoryName == null
						|| vcFactoryName.equals(""))
					continue;
				String tabTxt = tab.getTabText();
				Log.d(TAG, "WBSnowReportLiveBar all tab: " + tabTxt);
				if (tab.isVisible()) {
					Log.d(TAG, "WBSnowReportLiveBar visible tab:" + tabTxt);
					tabIndex++;
					int iconid = 0;
					if (SNOW_TAB_KEY.equalsIgnoreCase(tab.getTabID())) {
						// The Snow and WebCams tabs share the same icon.
						iconid = R.drawable.ic_tab_webcams;
					} else if (GROOMING_TAB_KEY.equalsIgnoreCase(tab.getTabID())) {
						iconid = R.drawable.ic_tab_grooming;
					} else if (LIFTS_TAB_KEY.equalsIgnoreCase(tab.getTabID())) {
						iconid = R.drawable.ic_tab_liftstatus;
						liftTabIndex = tabIndex;
					} else if (WEBCAMS_TAB_KEY
							.equalsIgnoreCase(tab.getTabID())) {
						iconid = R.drawable.ic_tab_webcams;
					}

					// A tab ID matching none of the four keys leaves iconid at zero and no tab is
					// added, although tabIndex has already counted it.
					if (iconid > 0) {
						tabSpec = mTabHost.newTabSpec(tab.getTabID())
								.setIndicator(tabTxt,
										res.getDrawable(iconid))
								.setContent(this);
						if (tabSpec != null) {
							mTabHost.addTab(tabSpec);
						}
					}
				}
			}

		}

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {

				// Fetches data for the newly shown tab first, then moves the refresh gesture to
				// the matching scroll view.
				updateFeed();
				// Compares with exact case; the key built below, e.g. "Liftsw", is lowercased
				// inside updateRefreshView before the map lookup.
				if (tabId.equals(LIFTS_TAB_KEY)) {
					// An enabled Blackcomb button means Whistler is the page on screen, hence the
					// "w" suffix.
					if (blackcombLiftButton.isEnabled()) {
						updateRefreshView(tabId + "w");
					} else {
						updateRefreshView(tabId + "b");
					}
				} else if (tabId.equals(GROOMING_TAB_KEY)) {
					if (blackcombGroomingButton.isEnabled()) {
						updateRefreshView(tabId + "w");
					} else {
						updateRefreshView(tabId + "b");
					}
				}
			}
		});

		// Runs after the tab-change listener is attached, so later tab switches trigger their own
		// fetches.
		loadCacheFeeds();
		// With no tile, no tab is forced and updateRefreshView is not called here.
		if (getTile() != null) {
			String tileClass = getTile().getFactoryClassName();
			if (tileClass != null
					&& tileClass.equals("LiftsWBHomeTileFactory")) {
				mTabHost.setCurrentTab(liftTabIndex);
				updateRefreshView(LIFTS_TAB_KEY.toLowerCase(Locale.ENGLISH)
						+ "w");
			} else {
				updateRefreshView(GROOMING_TAB_KEY.toLowerCase(Locale.ENGLISH)
						+ "w");
			}
		}
	}

	private ArrayList<PelmeNoTab> getSnowReportBarTabs() {
		// Tabs are looked up by this bar's setting class name; a missing entry returns null, which
		// initialize treats as no tabs.
		Hashtable<String, ArrayList<PelmeNoTab>> liveBarTabs = PelmeNoCache
				.sharedCache().getAppSettings().getLiveBarTabs();

		return liveBarTabs.get(liveBarSetting
				.getClassName());
	}

	@Override
	public boolean transitionToMaximized() {
		return super.transitionToMaximized();
	}

	@Override
	public boolean transitionToMinimized() {

		return super.transitionToMinimized();
	}

	@Override
	public View createTabContent(String tag) {
		// Any tag other than Snow, Grooming or Lifts, compared ignoring case, falls through to the
		// webcams layout.
		return tag.equalsIgnoreCase(SNOW_TAB_KEY) ? mSnowReportTab : tag
				.equalsIgnoreCase(GROOMING_TAB_KEY) ? mGroomingTab : tag
				.equalsIgnoreCase(LIFTS_TAB_KEY) ? mLiftStatusTab : mWebCamsTab;
	}

	@Override
	public int getDefaultIconResourceId() {
		return R.drawable.icon_conditions;
	}

	@Override
	protected void gotoTabId(String tabId) {

		// A null id is ignored completely; an unrecognized non-null id selects no tab but is still
		// passed to the superclass.
		if (tabId != null) {
			if (tabId.equalsIgnoreCase(SNOW_TAB_KEY)) {
				mTabHost.setCurrentTabByTag(SNOW_TAB_KEY);
			} else if (tabId.equalsIgnoreCase(GROOMING_TAB_KEY)) {
				mTabHost.setCurrentTabByTag(GROOMING_TAB_KEY);
			} else if (tabId.equalsIgnoreCase(LIFTS_TAB_KEY)) {
				mTabHost.setCurrentTabByTag(LIFTS_TAB_KEY);
			} else if (tabId.equalsIgnoreCase(WEBCAMS_TAB_KEY)) {
				mTabHost.setCurrentTabByTag(WEBCAMS_TAB_KEY);
			}
			super.gotoTabId(tabId);
		}
	}

	private void loadCacheFeeds() {
		// For each of the three reports, a cached copy is bound at once and only a missing one is
		// requested over the network; webcam albums are never cached and load only when their tab
		// is selected.
		WBSnowReportFeed snowReportFeed = (WBSnowReportFeed) FeedCache
				.sharedCache().getFeedsFromCache("WBSnowReportFeed", 1);
		if (snowReportFeed != null && snowReportFeed.getSnowReport() != null) {
			Log.d(TAG, "WBSnowReportLiveBar bind local snowReport data");
			snowReport = snowReportFeed.getSnowReport();

			// The cached path does not reset mLastUpdatedTime, so labels keep the construction
			// time set in initialize.
			bindSnowReportData();
		} else {
			updateSnowFeed();
		}

		WBTrailGroomingFeed groomingFeed = (WBTrailGroomingFeed) FeedCache
				.sharedCache().getFeedsFromCache("WBTrailGroomingFeed", 1);
		if (groomingFeed != null && groomingFeed.getReport() != null) {
			Log.d(TAG, "WBSnowReportLiveBar bind local grooming data");
			trailGroomingReport = groomingFeed.getReport();

			bindTrailGroomingReportData();
		} else {
			updateGroomingFeed();
		}

		WBLiftReportFeed liftFeed = (WBLiftReportFeed) FeedCache
				.sharedCache().getFeedsFromCache("WBLiftReportFeed", 1);
		if (liftFeed != null && liftFeed.getReport() != null) {
			Log.d(TAG, "WBSnowReportLiveBar bind local lifts data");
			liftReport = liftFeed.getReport();

			bindLiftData();
		} else {
			updateLiftFeed();
		}
	}

	/**
	 * Called on tab change: grooming and lift feeds are fetched only if nothing is loaded yet,
	 * while snow and webcam feeds are requested on every switch to their tab.
	 */
	private void updateFeed() {
		if (mTabHost != null) {
			String tabCurrentTag = mTabHost.getCurrentTabTag();
			if (tabCurrentTag != null) {
				if (tabCurrentTag.equals(GROOMING_TAB_KEY)) {
					if (trailGroomingReport == null) {
						updateGroomingFeed();
					}
				} else if (tabCurrentTag.equals(LIFTS_TAB_KEY)) {
					if (liftReport == null) {
						updateLiftFeed();
					}
				} else if (tabCurrentTag.equals(SNOW_TAB_KEY)) {
						updateSnowFeed();
				} else if (tabCurrentTag.equals(WEBCAMS_TAB_KEY)){
						updateWebCam();
				}
			}
		}

	}

	/**
	 * Called from a pull-to-refresh gesture: always refetches the current tab's feed, whether or
	 * not data is already loaded.
	 */
	private void refreshFeed() {
		if (mTabHost != null) {
			String tabCurrentTag = mTabHost.getCurrentTabTag();
			if (tabCurrentTag != null) {
				if (tabCurrentTag.equals(GROOMING_TAB_KEY)) {
					updateGroomingFeed();
				} else if (tabCurrentTag.equals(LIFTS_TAB_KEY)) {
					updateLiftFeed();
				} else if (tabCurrentTag.equals(SNOW_TAB_KEY)){
					updateSnowFeed();
				}else if (tabCurrentTag.equals(WEBCAMS_TAB_KEY)){
					updateWebCam();
				}
			}
		}
	}
	
	private void updateSnowFeed() {
		// POSSIBLE_FEED_LIST index 0 is the snow feed; the same string serves as the settings
		// lookup key and as the request tag that done() matches to pick a parser.
		String feedTxt = ResortBarViewController.POSSIBLE_FEED_LIST[0];
		LiveFeedSetting feedSetting = PelmeNoCache.sharedCache()
				.getAppSettings().getFeedSettings().findSetting(feedTxt);
		requestFeedUpdate(feedSetting.getUrl(), feedTxt);
	}
	
	private void updateGroomingFeed() {
		// Index 1 selects the grooming feed, matched back to onRetrieveGroomingReport in done().
		String feedTxt = ResortBarViewController.POSSIBLE_FEED_LIST[1];
		LiveFeedSetting feedSetting = PelmeNoCache.sharedCache()
				.getAppSettings().getFeedSettings().findSetting(feedTxt);
		requestFeedUpdate(feedSetting.getUrl(), feedTxt);
	}
	
	private void updateLiftFeed() {
		// Index 2 selects the lift feed, matched back to onRetrieveLiftReport in done().
		String feedTxt = ResortBarViewController.POSSIBLE_FEED_LIST[2];
		LiveFeedSetting feedSetting = PelmeNoCache.sharedCache()
				.getAppSettings().getFeedSettings().findSetting(feedTxt);
		requestFeedUpdate(feedSetting.getUrl(), feedTxt);
	}
	
	private void updateWebCam() {
		// Index 3 selects the webcam album feed, matched back to onRetrieveAlbumList in done().
		String feedTxt = ResortBarViewController.POSSIBLE_FEED_LIST[3];
		LiveFeedSetting feedSetting = PelmeNoCache.sharedCache()
				.getAppSettings().getFeedSettings().findSetting(feedTxt);
		requestFeedUpdate(feedSetting.getUrl(), feedTxt);
	}
	
	private void requestFeedUpdate(final String feedUrl,
			final String requestTag) {
		Log.d(TAG, "WBSnowReportLiveBar FeedUpdate from " + feedUrl
				+ ", requestTag=" + requestTag);
		// Posting to the application's main looper makes HttpGetAPI get created and executed on
		// the main thread, whichever thread asked for the update.
		Handler mainHandler = new Handler(MainApp.getUniqueInstance()
				.getMainLooper());
		Runnable appSettingRunnable = new Runnable() {

			@Override
			public void run() {
				HttpAPIRequest request = new HttpAPIRequest();
				request.setUrl(feedUrl);
				request.setRequestTag(requestTag);
				// This bar is passed as the callback, so the response arrives in done() carrying
				// the request tag set above.
				HttpGetAPI worker = new HttpGetAPI(WBSnowReportLiveBar.this);

				worker.execute(request);
			}
		};
		mainHandler.post(appSettingRunnable);
	}

	/**
	 * Only a 200 response is parsed. Any other status only calls onGetData, without parsing. The
	 * cast requires this bar's context to be an Activity; otherwise a
	 * ClassCastException is thrown here.
	 */
	@Override
	public void done(HttpAPIResponse result) {

		Log.d(TAG, "WBSnowReportLiveBar FeedUpdate callCompeleted statusCode = "
				+ result.getStatusCode());

		final String requestTag = result.getRequestTag();
		if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
			final String data = result.getResponseData();
			
			((Activity) this.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null or unknown tag parses nothing but still reaches onGetData, so the
					// refresh indicator always ends.
					if (requestTag != null) {
						if (requestTag
								.equals(ResortBarViewController.POSSIBLE_FEED_LIST[1])) {
							onRetrieveGroomingReport(data);
						} else if (requestTag
								.equals(ResortBarViewController.POSSIBLE_FEED_LIST[2])) {
							onRetrieveLiftReport(data);
						} else if (requestTag
								.equals(ResortBarViewController.POSSIBLE_FEED_LIST[3])){
							onRetrieveAlbumList(data);
						} else if (requestTag
								.equals(ResortBarViewController.POSSIBLE_FEED_LIST[0])){
							onRetrieveSnowReport(data);
						}
					}
					onGetData();
				}
			});
		} else {
			((Activity) this.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onGetData();
				}
			});
		}

	}

	private View.OnClickListener onGroomingButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Flipper child 1 holds the Blackcomb grooming page and child 0 the Whistler page.
			ViewFlipper vf = (ViewFlipper) mSnowReportLayout
					.findViewById(R.id.groomingDataFlipper);
			// Buttons are told apart by identity, so the Whistler button and any other view take
			// the else branch.
			if (v == blackcombGroomingButton) {
				vf.setDisplayedChild(1);
				blackcombGroomingButton.setEnabled(false);
				whistlerGroomingButton.setEnabled(true);
				// Moves the refresh gesture to the Blackcomb grooming scroll view, key
				// "groomingb".
				updateRefreshView(GROOMING_TAB_KEY.toLowerCase(Locale.ENGLISH)
						+ "b");
			} else {
				vf.setDisplayedChild(0);
				blackcombGroomingButton.setEnabled(true);
				whistlerGroomingButton.setEnabled(false);
				updateRefreshView(GROOMING_TAB_KEY.toLowerCase(Locale.ENGLISH)
						+ "w");
			}

		}
	};

	private View.OnClickListener onListStatusButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same scheme as the grooming flipper: child 1 shows Blackcomb lifts, child 0 Whistler
			// lifts.
			ViewFlipper vf = (ViewFlipper) mSnowReportLayout
					.findViewById(R.id.liftStatusDataFlipper);
			if (v == blackcombLiftButton) {
				vf.setDisplayedChild(1);
				blackcombLiftButton.setEnabled(false);
				whistlerLiftButton.setEnabled(true);
				updateRefreshView(LIFTS_TAB_KEY.toLowerCase(Locale.ENGLISH)
						+ "b");
			} else {
				vf.setDisplayedChild(0);
				blackcombLiftButton.setEnabled(true);
				whistlerLiftButton.setEnabled(false);
				updateRefreshView(LIFTS_TAB_KEY.toLowerCase(Locale.ENGLISH)
						+ "w");
			}
		}
	};

	@Override
	public boolean isSupportPushToRefresh() {
		return true;
	}

	/**
	 * Ends the pull-to-refresh indicator. It is called after every response.
	 */
	private void onGetData() {
		if (mPullToRefreshAttacher != null)
			mPullToRefreshAttacher.setRefreshComplete();
	}

	private void initRefreshMap() {

		// keys are the lowercase tab key plus "w" (Whistler) or "b" (Blackcomb)
		refreshViewMap.put(LIFTS_TAB_KEY.toLowerCase() + "w",
				mLiftStatusTab.findViewById(R.id.whistlerLiftScrollView));
		// Only lift and grooming pages have entries; snow and webcam ids find nothing, leaving the
		// attacher on its previous view.
		refreshViewMap.put(LIFTS_TAB_KEY.toLowerCase() + "b",
				mLiftStatusTab.findViewById(R.id.blackcombLiftScrollView));
		refreshViewMap.put(GROOMING_TAB_KEY.toLowerCase() + "w",
				mGroomingTab.findViewById(R.id.whistlerGroomingScrollView));
		refreshViewMap.put(GROOMING_TAB_KEY.toLowerCase() + "b",
				mGroomingTab.findViewById(R.id.blackcombGroomingScrollView));

	}

	@SuppressLint("DefaultLocale")
	@Override
	public void updateRefreshView(String tabId) {
		// A null id falls back to the current tab's tag lowercased plus "w", e.g. "Grooming" gives
		// "groomingw"; this lookup needs a current tab to exist.
		if (null == tabId) {
			tabId = mTabHost.getCurrentTabTag().toLowerCase(Locale.ENGLISH)
					+ "w";
		}
		Log.d(TAG, "WBSnowReportLiveBar updateRefreshView tabId=" + tabId);
		if (mPullToRefreshAttacher != null) {
			// Lowercasing lets the tab-change listener pass ids like "Liftsw" and still hit the
			// "liftsw" entry.
			View v = refreshViewMap.get(tabId.toLowerCase(Locale.ENGLISH));
			if (v != null) {
				mPullToRefreshAttacher.setRefreshableView(v, this);
			}
		}
		mCurrentTabId = tabId.toLowerCase();

		if (getFragment().getParentActivity() != null) {
			// Slide-touch mode is on only when the id equals WebCams ignoring case, so any
			// mountain-suffixed id such as "liftsw" turns it off.
			getFragment().getParentActivity().setSlideTouchMode(mCurrentTabId.equalsIgnoreCase(WEBCAMS_TAB_KEY));
		}
	}

	@Override
	public void injectPullToRefreshAttacher(com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher attacher) {
		super.injectPullToRefreshAttacher(attacher);
	}

	@Override
	public void onRefreshStarted(View view) {
		// The view argument is not used; the refresh always applies to whichever tab is current.
		loadData();
	}

	private void loadData() {
		refreshFeed();

	}

	private void bindSnowReportData() {
		// Read once, so all four summary values use the same unit setting.
		boolean isMetric = PelmeNoCache.sharedCache().getAppSettings()
				.isUseMetric();

		// These summary views are looked up in the main bar view, while the bindTextViewTab values
		// below come from the snow tab layout.
		bindTextView(R.id.lastUpdatedText,getContext()
				.getString(R.string.weather_last_updated)
				+ formatDateTime(mLastUpdatedTime));

		bindTextView(R.id.snowfall_24hrs,
				snowReport.snow.getLast24hrs(isMetric));
		bindTextView(R.id.snowfall_48hrs,
				snowReport.snow.getLast48hrs(isMetric));
		bindTextView(R.id.snowfall_7days,
				snowReport.snow.getLast7days(isMetric));
		bindTextView(R.id.snowfall_base, snowReport.snow.getBase(isMetric));

		bindTextViewTab(R.id.baseRow_data, snowReport.snow.base);
		bindTextViewTab(R.id.last12hrsRow_data, snowReport.snow.last12hrs);
		bindTextViewTab(R.id.last24hrsRow_data, snowReport.snow.last24hrs);
		bindTextViewTab(R.id.last48hrsRow_data, snowReport.snow.last48hrs);
		bindTextViewTab(R.id.last7daysRow_data, snowReport.snow.last7days);

		bindTextViewTab(R.id.midWind_data, snowReport.wind.mid);
		bindTextViewTab(R.id.peakWind_data, snowReport.wind.alpine);
		bindTextViewTab(R.id.visibility_data, snowReport.visibility);
		bindTextViewTab(R.id.forecast_data, snowReport.forecast);

		bindTextViewTab(R.id.freezingLevel_data, snowReport.freezingLevel);
		bindTextViewTab(R.id.events_data, snowReport.events);

		// Both tables are rebuilt from scratch after the text fields are set.
		doPopulateRunsTable();
		doPopulateParksTable();
	}

	/**
	 * Clears the table, then adds two rows per park, a caption row with the resort and a data row
	 * with its status, so three parks give six rows.
	 */
	private void doPopulateParksTable() {
		TableLayout table = (TableLayout) mSnowReportTab
				.findViewById(R.id.parks_table);
		table.removeAllViews();
		for (Park park : this.snowReport.parks) {
			TableRow trCaption = new TableRow(getContext());
			TableRow trData = new TableRow(getContext());

			TextView caption = new TextView(getContext());
			TextView data = new TextView(getContext());

			doFormatData(data);
			doFormatCaption(caption);

			caption.setText(park.resort);
			data.setText(park.status);

			trCaption.addView(caption);
			trData.addView(data);
			table.addView(trCaption);
			table.addView(trData);
		}

	}

	/**
	 * Same two-row layout as the parks table: resort as caption, then the run of the day beneath
	 * it.
	 */
	private void doPopulateRunsTable() {
		TableLayout table = (TableLayout) mSnowReportTab
				.findViewById(R.id.runOfTheDay_table);
		table.removeAllViews();
		for (RunOfTheDay runOfDay : this.snowReport.runsOfTheDay) {
			TableRow trCaption = new TableRow(getContext());
			TableRow trData = new TableRow(getContext());

			TextView caption = new TextView(getContext());
			TextView data = new TextView(getContext());

			doFormatData(data);
			doFormatCaption(caption);

			caption.setText(runOfDay.resort);
			data.setText(runOfDay.run);

			trCaption.addView(caption);
			trData.addView(data);
			table.addView(trCaption);
			table.addView(trData);
		}

	}

	/**
	 * Captions are white at 24sp, set apart from the 16sp data lines below them.
	 */
	private void doFormatCaption(TextView caption) {
		caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		caption.setTextColor(Color.WHITE);
		caption.setPadding(10, 0, 0, 0);
	}

	private void doFormatData(TextView data) {
		data.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		data.setPadding(10, 0, 0, 0);
	}

	/**
	 * Views missing from the main layout are skipped silently, so a layout without one of these
	 * ids still binds the rest.
	 */
	private void bindTextView(int id, String text) {
		TextView tv = (TextView) mSnowReportLayout.findViewById(id);
		if (tv != null) {
			tv.setText(text);
		}
	}

	/**
	 * Same silent skip as bindTextView, but the lookup is confined to the snow tab layout.
	 */
	private void bindTextViewTab(int id, String text) {
		TextView tv = (TextView) mSnowReportTab.findViewById(id);
		if (tv != null) {
			tv.setText(text);
		}
	}

	@Override
	public boolean isTabLiveBar() {
		return true;
	}

	@Override
	public String getTabName() {
		return "WBSnowReportLiveBarTab";
	}

	@Override
	public String getSelectedTabName() {
		// Returns the tag of the selected tab, one of the four keys as spelled in the settings.
		return mTabHost.getCurrentTabTag();
	}

	@Override
	public boolean isComplexLayout() {
		return true;
	}

}
