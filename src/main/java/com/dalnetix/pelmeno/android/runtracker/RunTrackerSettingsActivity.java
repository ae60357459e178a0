package com.dalnetix.pelmeno.android.runtracker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.legacy.LegacyDatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.util.ExportDatabaseFileTask;

/**
 * Settings screen with the battery saver toggle, an export button gated by a resource flag, and a
 * one-time import of legacy data.
 */
public class RunTrackerSettingsActivity extends Activity{
	private static final String TAG = "RunTrackerSettingsActivity";	
	public static final String BATTERY_SAVER = "BATTERY_SAVER";
	
	SharedPreferences sharedPrefs;
	LegacyDatabaseHandler db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Battery saver defaults to off when it has never been stored.
		boolean powerMgtOn = sharedPrefs.getBoolean(BATTERY_SAVER, false);

		setContentView(R.layout.verttracker_runtrackersettings_layout);
		
		CheckBox powerMgtCheckBox = (CheckBox)findViewById(R.id.powerMgtCheckBox);
		powerMgtCheckBox.setChecked(powerMgtOn);
		
		powerMgtCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean(BATTERY_SAVER, isChecked);
				// commit() writes synchronously, so the new value is stored before the listener
				// returns.
				editor.commit();
				
            }
		});
		
		// The flag is a string resource compared with the literal "true". Any other value hides
		// the export button.
		if ("true".equals(getString(R.string.allow_export))) {
			findViewById(R.id.exportData).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.exportData).setVisibility(View.GONE);			
		}
		
		db = new LegacyDatabaseHandler(getBaseContext());
		int status = sharedPrefs.getInt("LEGACY_STATUS", LegacyDatabaseHandler.STATUS_UNKNOWN);
		if (status == LegacyDatabaseHandler.STATUS_UNKNOWN) {
			// Status not stored yet: open the legacy database, then read the status again
			db.getWritableDatabase();
			// If opening the database still stores no status, the fallback of STATUS_NO_DATA keeps
			// the import button hidden.
			status = sharedPrefs.getInt("LEGACY_STATUS", LegacyDatabaseHandler.STATUS_NO_DATA);
		}
		// Import is offered only when the status is STATUS_DB_EXISTS and the legacy database holds
		// at least one day.
		if (status == LegacyDatabaseHandler.STATUS_DB_EXISTS) {
			if (db.getDayCount() > 0) {
				findViewById(R.id.importData).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.importData).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.importData).setVisibility(View.GONE);
		}
		db.close();
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
	
	public void doImportData(View v) {
		DatabaseHandler newDb = new DatabaseHandler(getBaseContext());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// STATUS_IMPORT_COMPLETE is stored before the copy starts, so the import button stays hidden on later
		// launches whatever addData does.
		editor.putInt("LEGACY_STATUS", LegacyDatabaseHandler.STATUS_IMPORT_COMPLETE);
		editor.commit();
		db.addData(newDb);
		newDb.close();
		Toast.makeText(this, getString(R.string.import_existing_data_complete), Toast.LENGTH_LONG).show();
		findViewById(R.id.importData).setVisibility(View.GONE);
	}
	
	public void doExportData(View v) {
		new ExportDatabaseFileTask(this).execute();
	}
}
