/*
 * Shows one tracked day in three tabs: a detail page with statistics and an altitude chart, a list
 * of the day's descending runs, and a map hosted as its own activity. onCreate reads the track
 * from the intent extras and inflates the detail and runs layouts. It fills both layouts and the
 * chart, then adds the tabs; createTabContent hands back those same layouts. fetchStatistics
 * stores formatted strings in fields that the bind methods and the social-sharing text both read.
 * The activity owns the database handler and the run-list cursor until onDestroy.
 */
package com.dalnetix.pelmeno.android.runtracker;

import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.social.FacebookPostActivity;
import com.dalnetix.pelmeno.android.social.TwitterPostActivity;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.text.DecimalFormat;

public class DayDetailActivity extends TabActivity implements TabHost.TabContentFactory {

	public static final String RUN_LABEL = "RUN_LABEL";
	/**
	 * Shows at most two decimals, with unused trailing zeros dropped: 12.5 stays "12.5" and 3.456
	 * becomes "3.46".
	 */
	DecimalFormat toTwoPlaces = new DecimalFormat("#.##");
	public static final String MAP_TAB = "map";
	public static final String DETAILS_TAB = "detail";

	public static final String RUNS_TAB =  "runs";


	DatabaseHandler db;
	TrackEntity track;

	RunMap mapView;

	private LinearLayout mDetailLayout;

	private LinearLayout mRunsLayout;

	private Cursor runListCursor;

	public static final String TAG = "DayDetailActivity";

	private String detailDate;
	private String shortDetailDate;
	private String liftCount;
	private String runCount;
	private String verticalDescent;
	private String vertTotal;
	private String distance;
	private String skiDistance;
	private String speedMax;
	private String speedAvg;
	private String timeTotal;
	private static final String FACEBOOK_PACKAGE = "com.facebook.";
	private static final String TWITTER_PACKAGE = "com.twitter.";
	private static final String TEXT_TYPE = "text/plain";

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verttracker_daydetail_tab_layout);

		db = new DatabaseHandler(getBaseContext());
		Bundle bundle = getIntent().getExtras();

		// The caller must put the track under TrackEntity's class name, as DaysActivity does.
		// Without extras, bundle is null and this line throws.
		track = (TrackEntity) bundle.getSerializable(TrackEntity.class.getName());
		Log.d(TAG, "onCreate(): " + track);
		
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		// The layouts are inflated without a parent because the tab host attaches them later
		// through createTabContent. Both must exist before the load methods and initTabs run.
		mDetailLayout = (LinearLayout) inflater.inflate(R.layout.verttracker_daydetail_main, null);
		mRunsLayout = (LinearLayout)inflater.inflate(R.layout.verttracker_runs_layout, null);
		
		// The detail strings must be filled here before any social button is used, because
		// formatDefaultText substitutes them into the message.
		loadDayDetails();
		loadRunList();
		
		generateGraph();

		// initializes the tabs in the host TabActivity
		initTabs();
		}
	
	private void initTabs() {
		// Tabs are added only while the activity is not finishing. The detail and runs tabs take
		// their content from this activity's createTabContent.
		if (!isFinishing()) {
	 		// will hold a reference to the Host TabActivity
		 	TabHost mTabHost = getTabHost();
		 	/* adds to the host TabActivity a first Tab to be identified by the
		 	 * DETAILS_TAB string, with a label and an icon  */
		 	mTabHost.addTab(mTabHost.newTabSpec(DETAILS_TAB)
		 			.setIndicator(getString(R.string.runtracker_detail),getResources().getDrawable(R.drawable.verttracker_ic_tab_detail))
		 	.setContent(this));
		 	/* adds to the host TabActivity a second Tab to be identified by the
		 	 * RUNS_TAB string, with a label and an icon  */
		 	mTabHost.addTab(mTabHost.newTabSpec(RUNS_TAB)
		 			.setIndicator(getString(R.string.runtracker_runs),getResources().getDrawable(R.drawable.verttracker_ic_tab_runs)) 	
		 	.setContent(this));
		 	
		 	Intent intentMap = new Intent(getBaseContext(), RunTrackerMapActivity.class);
		 	// The map activity receives the track under TrackInterface's class name, not the
		 	// TrackEntity key used by this activity.
		 	intentMap.putExtra(TrackInterface.class.getName(), track);
		 	
		 	/* adds to the host TabActivity a third Tab, whose content is
		 	 * the map activity started with intentMap */
		 	mTabHost.addTab(mTabHost.newTabSpec(MAP_TAB)
		 			.setIndicator(getString(R.string.runtracker_map),getResources().getDrawable(R.drawable.verttracker_ic_tab_map))
		 	.setContent(intentMap));	
		 }	
	 }
	
	private void generateGraph() {
		if (!isFinishing()) {
			RunChartView graph = (RunChartView) mDetailLayout.findViewById(R.id.dayChart);
			// The cursor is closed right after the chart is built. This is possible because
			// RunChartView copies the points into its own series.
			Cursor wayPoints = db.getWayPointsForTrackId(track.getId(), true);
			String dateText = DateUtils.formatDateTime(this, track.getDate().getTime(), DateUtils.FORMAT_SHOW_DATE);
			
			graph.generateGraph(wayPoints, dateText);
			wayPoints.close();
		}
	}
	
	/**
	 * Computes every display string once, in metres or feet and km or miles according to the
	 * setting. Each string is the formatted number, a space and the unit word.
	 */
	private void fetchStatistics(boolean isAppSettingUseMetric) {
		
		final String vertString = isAppSettingUseMetric ? getString(R.string.m) : getString(R.string.ft);
		final String distanceString = isAppSettingUseMetric ? getString(R.string.km) : getString(R.string.miles_abbrev);
		final String speedString = isAppSettingUseMetric ? getString(R.string.kph) : getString(R.string.mph);
		detailDate = track.getStartDateTimeAsShortString(this);
		shortDetailDate = track.getStartDateAsShortString(this);
		runCount = Integer.toString(track.getNumRuns());
		liftCount = Integer.toString(track.getNumPointsUp());
		verticalDescent = largeNumber.format(ConversionFactors.m_or_feet(isAppSettingUseMetric, db.getSkiVerticalForTrack(track)))
								+ " " + vertString;
		// The total adds ski and lift vertical before the unit conversion. For example, 1200 plus
		// 800 gives 2000 before it is converted and formatted.
		vertTotal = largeNumber.format(ConversionFactors.m_or_feet(isAppSettingUseMetric, db.getSkiVerticalForTrack(track)
										+ db.getLiftVerticalForTrack(track)))
										+ " " + vertString;
		// The total distance likewise adds ski and lift distance, then formats to two places.
		distance = toTwoPlaces.format(ConversionFactors.km_or_miles(isAppSettingUseMetric, 
				db.getSkiDistanceForTrack(track) + db.getLiftDistanceForTrack(track)))
				+ " " + distanceString;
		skiDistance = toTwoPlaces.format(ConversionFactors.km_or_miles(isAppSettingUseMetric, 
				db.getSkiDistanceForTrack(track)))
				+ " " + distanceString;
		speedMax = toTwoPlaces.format(track.getTopSpeedDown(isAppSettingUseMetric))
							+ " " + speedString;
		speedAvg = toTwoPlaces.format(track.getAvgMovingSpeedDown(isAppSettingUseMetric))
							+ " " + speedString;
		timeTotal = track.getDurationAsString();
	}
	
	private void bindSkiVertical(boolean isAppSettingUseMetric) {
		TextView daySkiVertical = (TextView) mDetailLayout.findViewById(R.id.daySkiVertical);
		daySkiVertical.setText(getString(R.string.runtracker_ski_vertical) + ": " + verticalDescent);
	}
	private void bindTotalVertical(boolean isAppSettingUseMetric) {
		TextView dayTotalVertical = (TextView) mDetailLayout.findViewById(R.id.dayTotalVertical);
		dayTotalVertical.setText(getString(R.string.runtracker_total_vertical) + ": " + vertTotal);
	}
	private void bindTotalDistance(boolean isAppSettingUseMetric) {
		TextView dayTotalDistance = (TextView) mDetailLayout.findViewById(R.id.dayTotalDistance);
		dayTotalDistance.setText(getString(R.string.runtracker_total_distance) + ": " + distance);
	}
	private void bindSkiDistance(boolean isAppSettingUseMetric) {
		TextView daySkiDistance = (TextView) mDetailLayout.findViewById(R.id.daySkiDistance);
		daySkiDistance.setText(getString(R.string.runtracker_ski_distance) + ": " + skiDistance);
	}
	
	private void bindSpeedMax(boolean isAppSettingUseMetric) {
		TextView dayMaxSpeed = (TextView) mDetailLayout.findViewById(R.id.dayMaxSpeed);
		dayMaxSpeed.setVisibility(showMaxSpeed() ? View.VISIBLE : View.GONE);
		dayMaxSpeed.setText(getString(R.string.runtracker_speed_maximum) + ": " + speedMax);
		
	}

	private void bindSpeedAvg(boolean isAppSettingUseMetric) {
		TextView dayAvgSpeed = (TextView) mDetailLayout.findViewById(R.id.dayAvgSpeed);
		// Uses the same hide-max-speed setting as the maximum-speed line, so both speed lines are
		// shown or hidden together.
		dayAvgSpeed.setVisibility(showMaxSpeed() ? View.VISIBLE : View.GONE);
		dayAvgSpeed.setText(getString(R.string.runtracker_speed_avg) + ": " + speedAvg);
	}

	private void bindDuration() {
		TextView dayTotalTime = (TextView) mDetailLayout.findViewById(R.id.dayTotalTime);
		dayTotalTime.setText(getString(R.string.runtracker_duration) + ": " + timeTotal);
	}	
	private void bindTitle() {
		TextView dayDetailDay = (TextView) mDetailLayout.findViewById(R.id.dayDetailDay);
		dayDetailDay.setText(detailDate);
	}	

	
	private void loadDayDetails() {
		// The unit setting is read once, so every line on the detail page uses the same units.
		final boolean isAppSettingUseMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		fetchStatistics(isAppSettingUseMetric);
		bindTitle();
		bindSkiVertical(isAppSettingUseMetric);
		bindTotalVertical(isAppSettingUseMetric);
		bindTotalDistance(isAppSettingUseMetric);
		bindSkiDistance(isAppSettingUseMetric);
		bindSpeedMax(isAppSettingUseMetric);
		bindSpeedAvg(isAppSettingUseMetric);
		bindDuration();		
	}

	/**
	 * Reads the setting on every call and returns true unless hide-max-speed is set. It also
	 * decides which run list item layout is used.
	 */
	private static boolean showMaxSpeed() {
		return !(PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed());
	}
	
	@Override 
	protected void onDestroy() {
		if (runListCursor != null) {
			// The cursor and the database are released before super.onDestroy. The cursor is
			// closed before the handler that produced it.
			runListCursor.close();
		}
		if(db != null) {
			db.close();
		}
		super.onDestroy();
	}

	/**
	 * As an instance field initializer, this runs before onCreate, so fetchStatistics can use it.
	 * The pattern adds grouping separators and no decimals: 12345.6 becomes "12,346".
	 */
	DecimalFormat largeNumber = new DecimalFormat("#,###");

	/**
	 * Populate the list of runs in the UI.
	 */
	private void loadRunList() {
		ListView runList = (ListView) mRunsLayout.findViewById(R.id.runsList);
		if (!isFinishing()) {
			// The cursor is kept in a field so the adapter can read from it for the activity's
			// lifetime and onDestroy can close it.
			runListCursor = db.getTrackSegmentDownByTrackCursor(track);
			// The six column names map in order onto the six view ids. SimpleCursorAdapter also
			// needs the "_id" column, which here fills the run name view as well.
			SimpleCursorAdapter runListAdapter = new SimpleCursorAdapter(getBaseContext(), 
					(showMaxSpeed() ? R.layout.verttracker_run_listitem : R.layout.verttracker_run_listitem_no_speed),
					runListCursor,
					new String[] {"StartDateTime", "_id", "VertDistanceDown", 
					"DistanceDown", "TopSpeedDown", "AvgMovingSpeedDown"},
					new int[] {R.id.runStart, R.id.runName, R.id.runVertical, R.id.runDistance, R.id.runTopSpeed, R.id.runAvgSpeed});
			runListAdapter.setViewBinder(new RunTrackerViewBinder());
			runList.setAdapter(runListAdapter);
			runList.setOnItemClickListener(listItemClickListener);
		}
	}
	
	@Override
	public View createTabContent(String tag) {
		View view = null;
		// Tags are matched without regard to case. Any other tag, such as the map tab, gets null
		// because its content comes from an intent.
		if(tag.equalsIgnoreCase(DETAILS_TAB))
			view = mDetailLayout;
		else if (tag.equalsIgnoreCase(RUNS_TAB))
			view = mRunsLayout;
		return view;
	}

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent runIntent = new Intent(getBaseContext(), RunDetailActivity.class);
			// The run label is 1-based: position 0 becomes the label text followed by " 1".
			runIntent.putExtra(RUN_LABEL, getString(R.string.runtracker_run_label) + " " + Integer.toString(position +1));
			// id is the row's "_id" from the run cursor, so this looks up the segment that was
			// tapped.
			runIntent.putExtra(TrackSegmentEntity.class.getName(), db.getTrackSegmentById(id));
			startActivity(runIntent);
			
		}
	};

    // ------------- Social Networking Support -----------------
    public void onEmailButtonClick(View v) {
        Log.d(TAG, "onEmailButtonClick");
        String text = formatDefaultText(null);
        sendText(text, null);
    }

    public void onFacebookButtonClick(View v) {
    	Log.d(TAG, "onFacebookButtonClick");
    	String text = formatDefaultText(FACEBOOK_PACKAGE);
    	sendText(text, FACEBOOK_PACKAGE);

    }

    public void onTwitterButtonClick(View v) {
    	Log.d(TAG, "onTwitterButtonClick");
    	String text = formatDefaultText(TWITTER_PACKAGE);
    	sendText(text, TWITTER_PACKAGE);

    }

    /**
     * Sends text to a destination based on package name.
     *  - A null package name indicates an email destination
     *  - The values of FACEBOOK_PACKAGE and TWITTER_PACKAGE indicate these destinations
     * @param text to send
     */
    protected void sendText(String text, String packagename) {
    	Log.d(TAG, "Message text=" + text);
    	// A null text sends nothing. A package name that matches none of the three cases also
    	// sends nothing.
    	if (text != null) {
    		// The subject is the application's label.
    		if (packagename == null) {
    			Intent shareIntent = new Intent(Intent.ACTION_SEND);
    			shareIntent.setType(TEXT_TYPE);
    			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    			// For email, a generic send intent carries the text, and the subject is the
    			// application's label.
    			shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainApp.getUniqueInstance().getApplicationInfo().loadLabel(MainApp.getUniqueInstance().getPackageManager()).toString());
    			startActivity(shareIntent);        	
    		} else if (FACEBOOK_PACKAGE.equals(packagename)) {
    			Intent intent = new Intent(this, FacebookPostActivity.class);
    			intent.putExtra("SocialPostActivity.EXTRA_TEXT", text);
    			// Facebook receives the text with an empty title, while Twitter receives only the
    			// text.
    			intent.putExtra("SocialPostActivity.EXTRA_TITLE", "");
    			startActivity(intent);    			
    		} else if (TWITTER_PACKAGE.equals(packagename)) {
    			Intent intent = new Intent(this, TwitterPostActivity.class);
    			intent.putExtra("SocialPostActivity.EXTRA_TEXT", text);
    			startActivity(intent); 
    		}
    	}
    }

    /**
     * Picks the message template for the target: null means email, otherwise Twitter or Facebook.
     * If that template is null, it falls back to the default social text.
     */
    private String formatDefaultText(String target) {
    	String defaultText = null;

    	if (target == null) {
    		defaultText =  PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getEmailSocialMessage();
    	} else if(target.equals(TWITTER_PACKAGE)) {
    		defaultText =  PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getTwitterSocialMessage();
    	} else if (target.equals(FACEBOOK_PACKAGE)) {
    		defaultText = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getFacebookSocialMessage();
    	}
    	if (defaultText == null) {
    		defaultText =  PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getDefaultSocialText();
    	}

        // Placeholders are filled from the strings made in fetchStatistics, so these fields must
        // already be set. For example, "%runCount% runs on %trackDate%" becomes "12 runs on"
        // followed by the short date.
        defaultText = defaultText.replace("%trackDate%", shortDetailDate); 
        defaultText = defaultText.replace("%verticalDescent%", verticalDescent); 
        defaultText = defaultText.replace("%distance%", distance);			
        defaultText = defaultText.replace("%skiDistance%", skiDistance);			
        defaultText = defaultText.replace("%runCount%", runCount);			
        defaultText = defaultText.replace("%liftCount%", liftCount);			
        defaultText = defaultText.replace("%averageSpeed%", speedAvg);

    	return defaultText;
    }

}
