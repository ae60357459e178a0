/*
 * Lists a pass's scan history, fetched from the web service. onActivityCreated reads the access
 * code and history type from the arguments and starts LoadAccessHistoryTask. The task shows a
 * progress dialog and, on a background thread, fetches either the daily or the individual history.
 * It turns the entries into display strings, then dismisses the dialog and binds the strings to a
 * ListView. The task and dialog live in the longTask and progDailog fields. The task is cancelled
 * when a new load starts or the fragment is destroyed.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.ksoap.response.ScanDailyHistory;
import com.pelmeno.ecommerce.ksoap.response.ScanDailyHistoryEntry;
import com.pelmeno.ecommerce.ksoap.response.ScanHistory;
import com.pelmeno.ecommerce.ksoap.response.ScanHistoryEntry;
import com.pelmeno.ecommerce.service.PelmeNoWebService;

import java.text.DateFormat;
import java.util.ArrayList;

public class ScansHistoryFragment extends ActionBarFragment {


	
	private static final String LOGTAG = "ScansHistoryFragment";
	/**
	 * Holds the dialog while a load is showing and is null otherwise.
	 */
	private ProgressDialog progDailog = null;
	private String historyType;
	private String productAccessCode;
	public static final String ACCESS_CODE = "accessCode";
	public static final String HISTORY_TYPE = "typeOfScansHistory";
	/**
	 * Only HISTORY_DAILY_TYPE is tested, so this value, or any other, takes the individual history
	 * path.
	 */
	public static final String HISTORY_ALL_TYPE= "allScansHistory";
	public static final String HISTORY_DAILY_TYPE = "dailyScansHistory";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.ecomm_accesshistory, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.d(LOGTAG, "ScansHistoryFragment onActivityCreated");
		
		Bundle bundle = getArguments();
		// Without arguments no load starts and the list stays unfilled.
		if(bundle != null){
			// Retrieve access code.
			Log.d(LOGTAG, "ScansHistoryFragment onActivityCreated productAccessCode=" + productAccessCode);
			productAccessCode = bundle.getString(ACCESS_CODE);
			
			// The type must be non-null, because doInBackground calls equals on it and would throw
			// outside its try block.
			historyType = bundle.getString(HISTORY_TYPE);
			// Load scan history.
			startLoadHistory();
		}
		
	}
	
	
	@Override
	public void onDestroy() {

		// With cancel(true), the task runs onCancelled instead of onPostExecute, which closes the
		// dialog without binding results.
		if(longTask != null){
			longTask.cancel(true);
		}
		longTask = null;
		
		super.onDestroy();
	}
	
	private LoadAccessHistoryTask longTask;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startLoadHistory(){
		
		// A running task is cancelled first, so only the newest task binds its list and closes the
		// dialog.
		if(longTask != null){
			longTask.cancel(true);
		}
		
		longTask = new LoadAccessHistoryTask();
		
		if(Build.VERSION.SDK_INT  <= Build.VERSION_CODES.HONEYCOMB_MR1) //only have parallel execution in v11+
		{
			longTask.execute();
		}
		else
		{
			longTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * The result fields are set on the worker thread in doInBackground. AsyncTask publishes them
	 * to the UI thread before onPostExecute reads them.
	 */
	private class LoadAccessHistoryTask extends AsyncTask<Void, Void, Void>{

		ArrayList<String> history;
		ScanHistory individualHistory = null;
		ScanDailyHistory dailyHistory = null;
		
		@Override
		protected void onPreExecute() {
			// The dialog is shown on the UI thread before any network work begins.
			showLoading("Loading...","Retreiving the history of scan, please wait.");
		}
 		
		@Override
		protected Void doInBackground(Void... params) {
			
			PelmeNoWebService webService = ProductService.getInstance().getPelmeNoWebService();

			// The code is copied once, so the whole request uses one value.
			String currentCode = productAccessCode;
			
			try{
				
				// Daily history gives a date and location per entry, while individual history also
				// adds the time.
				if(historyType.equals(HISTORY_DAILY_TYPE)){
					dailyHistory = webService.retrieveDailyAccessScanHistory(currentCode);
					history = convertDailyHistory(dailyHistory);
					
				}else{
					individualHistory = webService.
							retrieveIndividualAccessScanHistory(currentCode);
					history = convertIndividualHistory(individualHistory);
					
				}
				
			}catch(Exception ex){
				// On any failure history holds a single message row. onPostExecute then closes
				// the dialog and binds that row.
				Log.e(LOGTAG, "Exception", ex);
				history = new ArrayList<String>();
				history.add("Unable to retrieve the history of scan, please try again.");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before binding, so it closes even if the view is gone and
			// nothing is bound.
			stopLoading();
			bindTableData(history);
		}
		
		@Override
		protected void onCancelled() {
			stopLoading();
		}

	}
	
	// Display scan history list.
	private void bindTableData(final ArrayList<String> strings) {
		// getView() is null once the fragment's view is destroyed, and then the result is dropped.
		if (strings != null && getView() != null) {
			
			final ListView list = (ListView) getView().findViewById(R.id.accesshistory_list);
			list.setSelector(android.R.color.transparent);
			// A placeholder row is added so an empty list still shows a "no scans" message.
			if(strings.isEmpty()){
				strings.add(getString(R.string.no_scans));
			}
			list.setAdapter(new ArrayAdapter<String>(
						getActivity(), 
						R.layout.ecomm_resort_charge_item, 
						strings) {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = convertView;
						// Recycled rows are reused, and only fresh ones are inflated from the item
						// layout.
						if (view == null) {
							LayoutInflater inflater = LayoutInflater
									.from(getActivity());
							view = inflater.inflate(
									R.layout.ecomm_resort_charge_item,
									parent, false);
						}
							
						// The tag holds the row's string so other code can read it back from the
						// view.
						view.setTag(getItem(position));

						TextView productText = (TextView) view
								.findViewById(R.id.product_text);
						productText.setText(getItem(position));
						return view;
					}
			});
		}
	}

	private ArrayList<String> convertDailyHistory(ScanDailyHistory history) {
		
		ArrayList<String> converted = new ArrayList<String>();
		
		// Dates follow the user's system date format, not a fixed pattern.
		DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(getActivity());
		for(ScanDailyHistoryEntry entry:history) {

			// Each row is the formatted date, a space, then the location.
			String dateTxt = dateFormatter.format(entry.getAccessDate());
			converted.add(dateTxt + " " + entry.getLocation());
			
		}
		
		// An empty history becomes a single "no scans" row, so the returned list is never empty.
		if(converted.size() == 0) {
			converted.add(getString(R.string.no_scans));
		}
		
		return converted;
	}
	

	private ArrayList<String> convertIndividualHistory(ScanHistory history) {
		
		ArrayList<String> converted = new ArrayList<String>();
		
		DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(getActivity());
	    DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(getActivity());
	    
		for(ScanHistoryEntry entry:history) {

			// The date and time come from separate fields, formatted with the system date and time
			// formats.
			String dateTxt = dateFormatter.format(entry.getAccessDate()) + " " + timeFormatter.format(entry.getAccessTime());
			converted.add(dateTxt + " " + entry.getLocation());
		}
		
		if(converted.size() == 0){
			converted.add(getString(R.string.no_scans));
		}
		
		return converted;
	}
	
	  public void showLoading(String title, String message){

	        // The dialog is indeterminate and cancelable. Dismissing it with back closes only the
	        // dialog, and the task keeps running.
	        progDailog = ProgressDialog.show(getActivity(), title, message,
	                true, true);
	    }

	    public void stopLoading(){

	        if(progDailog != null){
	            progDailog.dismiss();
	        }
	        // Clearing the field means a second call, e.g. from onCancelled after onDestroy, finds
	        // no dialog to dismiss.
	        progDailog = null;
	    }
	
}
