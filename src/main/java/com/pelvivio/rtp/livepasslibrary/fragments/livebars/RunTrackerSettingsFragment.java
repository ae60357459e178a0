/*
 * Backs the run tracker settings screen. The battery saver checkbox is written straight to the
 * default SharedPreferences under BATTERY_SAVER. The export row shows only when a string resource
 * equals "true", and its button starts ExportDatabaseFileTask in the background. The import row
 * shows only when the stored legacy status says a legacy database exists with at least one day.
 * doImportData copies that data into the current DatabaseHandler and records the import as
 * complete, so the row stays hidden later.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.legacy.LegacyDatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.util.ExportDatabaseFileTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RunTrackerSettingsFragment extends ActionBarFragment {
	
	/**
	 * This preference key holds the battery saver flag, which defaults to false when it is unset.
	 */
	public static final String BATTERY_SAVER = "BATTERY_SAVER";
	private static final String TAG = "RunTrackerSettingsFragment";
	SharedPreferences sharedPrefs;
	/**
	 * Opened in onCreateView for the legacy status check. onDestroy also closes it if it is still
	 * set.
	 */
	LegacyDatabaseHandler db;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.verttracker_runtrackersettings_layout, container, false);
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean powerMgtOn = sharedPrefs.getBoolean(BATTERY_SAVER, false);
		
		CheckBox powerMgtCheckBox = (CheckBox) view.findViewById(R.id.powerMgtCheckBox);
		powerMgtCheckBox.setChecked(powerMgtOn);
		// Each toggle is written at once with commit, which stores it before onCheckedChanged
		// returns.
		powerMgtCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean(BATTERY_SAVER, isChecked);
				editor.commit();
			}
		});
		
		// only show option if the app allows
		if("true".equals(getString(R.string.allow_export))) {
			view.findViewById(R.id.exportData).setVisibility(View.VISIBLE);
		}
		else {
			view.findViewById(R.id.exportData).setVisibility(View.GONE);
		}
		Button exportButton = (Button) view.findViewById(R.id.exportDataBtn);
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
   		 	public void onClick(View v) {
    	    	doExportData(v);
			}
		});
		db = new LegacyDatabaseHandler(getActivity());
		
		// LEGACY_STATUS is STATUS_UNKNOWN when it has never been stored. Opening the writable
		// database is relied on to store it. If it is still missing afterwards, STATUS_NO_DATA is used.
		int status = sharedPrefs.getInt("LEGACY_STATUS", LegacyDatabaseHandler.STATUS_UNKNOWN);
		if(status == LegacyDatabaseHandler.STATUS_UNKNOWN) {
			db.getWritableDatabase(); // force the process...
			status = sharedPrefs.getInt("LEGACY_STATUS", LegacyDatabaseHandler.STATUS_NO_DATA);
		}
		// Only STATUS_DB_EXISTS with at least one legacy day shows the import row. doImportData
		// writes STATUS_IMPORT_COMPLETE, which keeps the row hidden on later visits.
		if(status == LegacyDatabaseHandler.STATUS_DB_EXISTS) {
			int days = db.getDayCount();
			if(days > 0) view.findViewById(R.id.importData).setVisibility(View.VISIBLE);
			else view.findViewById(R.id.importData).setVisibility(View.GONE);
		}
		else {
			view.findViewById(R.id.importData).setVisibility(View.GONE);
		}
		// The legacy handler is closed as soon as the status and day count have been read.
		db.close();
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
	
	/**
	 * The completed status is committed before addData copies the legacy rows into db2. After that
	 * the toast is shown and the import row is hidden in the current view.
	 */
	public void doImportData(View v) {
		DatabaseHandler db2 = new DatabaseHandler(getActivity());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("LEGACY_STATUS", LegacyDatabaseHandler.STATUS_IMPORT_COMPLETE);
		editor.commit();
		db.addData(db2);
		db2.close();
		Toast.makeText(getActivity().getApplicationContext(), getString(R.string.import_existing_data_complete), Toast.LENGTH_LONG).show();
		getView().findViewById(R.id.importData).setVisibility(View.GONE);
	}
	
	
	public void doExportData(View v) {
		// At or below HONEYCOMB_MR1, execute() is used. Newer versions run the export on the
		// shared thread pool, so it is not queued behind other AsyncTasks.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) //only have parallel execution in v11+
		{
			new ExportDatabaseFileTask(getActivity()).execute();
		}
		else
		{
			new ExportDatabaseFileTask(getActivity()).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

}
