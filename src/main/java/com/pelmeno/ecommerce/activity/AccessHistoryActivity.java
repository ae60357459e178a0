/*
 * Shows a pass's scan history in three tabs for the access code in the launching intent: every
 * scan, per day, and totals. Each onResume shows the progress panel and starts a background task.
 * The task calls the web service three times, turns each reply into display strings and stores
 * them in the three list fields. When the task ends it hides the panel and rebuilds the tabs. The
 * activity is itself the tab content factory, so each tab binds the list field that matches its
 * tag.
 */
package com.pelmeno.ecommerce.activity;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.ksoap.response.ScanDailyHistory;
import com.pelmeno.ecommerce.ksoap.response.ScanDailyHistoryEntry;
import com.pelmeno.ecommerce.ksoap.response.ScanHistory;
import com.pelmeno.ecommerce.ksoap.response.ScanHistoryEntry;
import com.pelmeno.ecommerce.ksoap.response.ScanSummaries;
import com.pelmeno.ecommerce.ksoap.response.ScanSummary;
import com.pelmeno.ecommerce.service.PelmeNoWebService;

import java.util.ArrayList;

public class AccessHistoryActivity extends TabActivity implements TabHost.TabContentFactory {
	/**
	 * These tags name the tabs, and both createTabContent and the tab change listener compare them
	 * case-insensitively.
	 */
	private static final String TAB_DETAILS = "details";
	private static final String TAB_DAILY = "daily";
	private static final String TAB_SUMMARY = "summary";

	/**
	 * Display lines for each tab. They are filled on the background thread, and a null value means
	 * that history's web call failed.
	 */
	private ArrayList<String> mIndividualHistory;
	private ArrayList<String> mDailyHistory;
	private ArrayList<String> mSummaryHistory;
	
	private TextView mTitleText;
	private ImageButton mMinimizeButton;
	private LinearLayout mProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomm_accesshistory_tabs_layout);
		
		RelativeLayout maximizedTopLayout = (RelativeLayout) findViewById(R.id.maximizedHeader);
		mTitleText = (TextView) maximizedTopLayout.findViewById(R.id.title_text);
		mMinimizeButton = (ImageButton) maximizedTopLayout.findViewById(R.id.minimizeButton);
		mTitleText.setText(getString(R.string.product_detail_access_history));
		mMinimizeButton.setVisibility(View.GONE);
		// Progress panel shown during each load and hidden when the task finishes or is cancelled.
		mProgress = (LinearLayout) findViewById(R.id.progress_layout);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onResume() {
		// The load runs on every resume, not only the first, so returning to the screen refetches
		// all three histories and rebuilds the tabs.
		mProgress.setVisibility(View.VISIBLE);
		
		// Up to HONEYCOMB_MR1 plain execute() is used. On later versions executeOnExecutor puts
		// the task on the shared thread pool instead of the default serial executor, so it does
		// not wait behind other AsyncTasks.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
			new LoadAccessHistoryTask().execute();
		else
			new LoadAccessHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		super.onResume();
	}
	
	/**
	 * Each entry becomes "date time location" using the device's locale date and time formats. An
	 * empty history yields the single "no scans" line, so the returned list is never empty.
	 */
	ArrayList<String> convertIndividualHistory(ScanHistory sh){
		ArrayList<String> dates = new ArrayList<String>();
		java.text.DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(this);
		java.text.DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(this);
		String date;
		for (ScanHistoryEntry her : sh) {
        	date = dateFormatter.format(her.getAccessDate()) + " "
        			+ timeFormatter.format(her.getAccessTime());
        	date += " " + her.getLocation();
            dates.add(date);
        }
		if(dates.size() == 0) dates.add(getString(R.string.no_scans));
		return dates;
	}

	/**
	 * Same as the individual conversion but with the date only and no time, giving "date location"
	 * per entry.
	 */
	ArrayList<String> convertDailyHistory(ScanDailyHistory sdh) {
		ArrayList<String> dates = new ArrayList<String>();
		java.text.DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(this);
		String date;
		for (ScanDailyHistoryEntry her : sdh) {
        	date = dateFormatter.format(her.getAccessDate());
        	date += " " + her.getLocation();
            dates.add(date);
        }
		if(dates.size() == 0) dates.add(getString(R.string.no_scans));
		return dates;
	}
	
	/**
	 * Each summary adds up to six "name: value" lines. Scans and days appear only when not
	 * negative, and max and remaining days unless the string is exactly "0". First and last use
	 * always appear, with an empty value when the date is null. For example, scans 3, days -1, max
	 * "0" and remaining "5" give four lines: scans, remaining days, first use, last use.
	 */
	ArrayList<String> convertSummaryHistory(ScanSummaries ss){
		ArrayList<String> data = new ArrayList<String>();
		java.text.DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(this);
		for (ScanSummary sum : ss) {
        	if(sum.getScans() >= 0 )
        		data.add(sum.getScansName() + ": " + sum.getScans());
        	if(sum.getDays() >= 0 )
        		data.add(sum.getDaysName() + ": " + sum.getDays());
        	if(!"0".equals(sum.getMaxDays()))
        		data.add(sum.getMaxDaysName() + ": " + sum.getMaxDays());
        	if(!"0".equals(sum.getRemainingDays()))
        		data.add(sum.getRemainingDaysName() + ": " +  sum.getRemainingDays());
        	data.add(sum.getFirstUseDateName() + ": " + 
        			(sum.getFirstUseDate() == null ? "" : dateFormatter.format(sum.getFirstUseDate())));
        	data.add(sum.getLastUseDateName() + ": " + 
        			(sum.getLastUseDate() == null ? "" : dateFormatter.format(sum.getLastUseDate())));
        }
		if(data.size() == 0) data.add(getString(R.string.no_scans));
		return data;
	}

	
	/**
	 * Fetches the individual, daily and summary histories in that order. A failed call leaves only
	 * its own list null, and its tab then says that the history could not be retrieved.
	 */
	private class LoadAccessHistoryTask extends AsyncTask<Void, Void, Void> {
		ScanHistory individualHistory = null;
		ScanDailyHistory dailyHistory = null;
		ScanSummaries summaryHistory = null;
		
		protected Void doInBackground(Void... nothing) {
			PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();
			// The launching intent must carry an "accessCode" extra, and the same code goes to all
			// three calls.
			String accessCode = AccessHistoryActivity.this.getIntent().getExtras().getString("accessCode");
			try {
				individualHistory = ws.retrieveIndividualAccessScanHistory(accessCode);
			} catch (Exception e) {
				// this history stays null, and its tab tells so
			}

			try {
				dailyHistory = ws.retrieveDailyAccessScanHistory(accessCode);
			} catch (Exception e) {
				// this history stays null, and its tab tells so
			}

			try {
				summaryHistory = ws.retrieveAccessSummaryHistory(accessCode);
			} catch (Exception e) {
				// this history stays null, and its tab tells so
			}

			// onPostExecute builds the tabs afterwards, so the lists are set before any tab reads
			// them.
			mIndividualHistory = individualHistory == null ? null : convertIndividualHistory(individualHistory);
			mDailyHistory = dailyHistory == null ? null : convertDailyHistory(dailyHistory);
			mSummaryHistory = summaryHistory == null ? null : convertSummaryHistory(summaryHistory);
		    return null;
		}

		/**
		 * This runs on the UI thread, which is why the tabs are built here and not in
		 * doInBackground.
		 */
		protected void onPostExecute(Void nothing) {
			mProgress.setVisibility(View.INVISIBLE);
			setupTabs();
		}

		/**
		 * On cancel the tabs are not rebuilt, so whatever tabs already exist stay on screen.
		 */
		protected void onCancelled() {
			mProgress.setVisibility(View.INVISIBLE);
		}

	}
	
	
	private void setupTabs() {
		TabHost tabHost = getTabHost();
		tabHost.clearAllTabs(); // in case of refresh

		Resources res = getResources();

		// Every tab passes this activity as its content factory, so TabHost calls createTabContent
		// with the tab's tag to build the view.
		tabHost.addTab(tabHost
				.newTabSpec(TAB_DETAILS)
				.setIndicator(getString(R.string.product_all),
						res.getDrawable(R.drawable.common_index_cards))
				.setContent(this));

		tabHost.addTab(tabHost
				.newTabSpec(TAB_DAILY)
				.setIndicator(getString(R.string.product_daily),
						res.getDrawable(R.drawable.common_calendar))
				.setContent(this));

		tabHost.addTab(tabHost
				.newTabSpec(TAB_SUMMARY)
				.setIndicator(getString(R.string.product_summary),
						res.getDrawable(R.drawable.common_book))
				.setContent(this));

		// Switching tabs only changes the header title; the list content stays as it was bound.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if(tabId.equalsIgnoreCase(TAB_DETAILS))
				{
					mTitleText.setText(getString(R.string.product_detail_access_history));
				}
				else if(tabId.equalsIgnoreCase(TAB_DAILY))
				{
					mTitleText.setText(getString(R.string.product_daily_access_history));
				}
				else if(tabId.equalsIgnoreCase(TAB_SUMMARY))
				{
					mTitleText.setText(getString(R.string.product_access_history_summary));
				}
			}
		});
		
	}
	
	/**
	 * Binds the every-scan list into the given tab view; the daily and summary variants below do
	 * the same with their own field.
	 */
	public void individualAction(View v) {
		bindTableData(mIndividualHistory, v);
	}

	public void dailyAction(View v) {
		bindTableData(mDailyHistory, v);
	}
	
	public void summaryAction(View v) {
		bindTableData(mSummaryHistory, v);
	}

	/**
	 * A null list (failed load) shows a single line telling so; an empty list shows a single "no
	 * scans" line, added to the caller's list itself.
	 */
	private void bindTableData(ArrayList<String> strings, View v) {
		ListView list = (ListView) v.findViewById(R.id.accesshistory_list);
		list.setSelector(android.R.color.transparent);
		
		if(strings == null) { // loading failed
			strings = new ArrayList<String>();
			strings.add("Unable to retrieve the history of scan, please try again.");
		}
		if(strings.isEmpty()) { //no data to display by default
			strings.add(getString(R.string.no_scans));
		}

		// Each row reuses the recycled view or inflates ecomm_resort_charge_item, then writes the
		// string into its product_text view and tags the row with it.
		list.setAdapter(new ArrayAdapter<String>(v.getContext(), R.layout.ecomm_resort_charge_item, strings) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View row;
				if (null == convertView) {
					LayoutInflater inflater = LayoutInflater.from(getBaseContext());
					row = inflater.inflate(R.layout.ecomm_resort_charge_item,
							parent, false);
				} else {
					row = convertView;
				}
				row.setTag(getItem(position));
				TextView productText = (TextView) row
						.findViewById(R.id.product_text);
				productText.setText(getItem(position));

				return row;
			}
		});
	}
	
	/**
	 * TabHost calls this with a tab's tag. It inflates a fresh layout each time and returns the
	 * inner accesshistory_layout rather than the inflated root. A tag matching none of the three
	 * gets the layout with an unbound list.
	 */
	public View createTabContent(String tag) {
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View rootView = inflater.inflate(R.layout.ecomm_accesshistory, null);
		LinearLayout tabcontent = (LinearLayout) rootView.findViewById(R.id.accesshistory_layout);
		
		if (tag.equalsIgnoreCase(TAB_DETAILS)) {
			individualAction(tabcontent);
		} else if (tag.equalsIgnoreCase(TAB_DAILY)) {
			dailyAction(tabcontent);
		} else if (tag.equalsIgnoreCase(TAB_SUMMARY)) {
			summaryAction(tabcontent);
		}
		
		return tabcontent;
	}


}
