/*
 * Shows a battery saver checkbox backed by the default shared preferences under BATTERY_SAVER.
 * Each change is written at once, then announced to PelmeNoCache observers with
 * BATTERY_SAVER_UPDATED and posted as a BatteryEvent on the default EventBus. Tapping anywhere on
 * the surrounding row flips the checkbox.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ActionBarFragment;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import de.greenrobot.event.EventBus;

public class RunTrackerSettingFragment extends ActionBarFragment {
	/**
	 * Default preferences key for the battery saver flag; false when never set.
	 */
	public static final String BATTERY_SAVER = "BATTERY_SAVER";
	/**
	 * Message passed to PelmeNoCache observers after the flag changes.
	 */
	public static final String BATTERY_SAVER_UPDATED = "BATTERY_SAVER_UPDATED";
	
	private SharedPreferences sharedPrefs;

	private View mPowerView;
    private CheckBox mPowerheckBox;

	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_run_tracker, container, false);

        mPowerView = view.findViewById(R.id.viewPower);
        mPowerheckBox = (CheckBox) view.findViewById(R.id.checkBoxPower);
        
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
 
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
        boolean powerMgtOn = sharedPrefs.getBoolean(BATTERY_SAVER, false);
        
        // Flipping the box here runs the same change listener, so a row tap also saves and
        // notifies.
        mPowerView.setOnClickListener(new View.OnClickListener() { 	    			  	    	
			public void onClick(View v) {
				mPowerheckBox.setChecked(!mPowerheckBox.isChecked());
			}
		});
        
		// The saved state is applied before the listener is attached, so loading the screen
		// neither writes nor notifies.
		mPowerheckBox.setChecked(powerMgtOn);
		mPowerheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            // The preference is written before anyone is notified, so observers reading it see
	            // the new value.
	            SharedPreferences.Editor editor = sharedPrefs.edit();
	            editor.putBoolean(BATTERY_SAVER, isChecked);
				editor.commit();
				
				// Notify observers of the battery saver change
				PelmeNoCache.sharedCache().transitNotifyObservers(RunTrackerSettingFragment.BATTERY_SAVER_UPDATED);
				EventBus.getDefault().post(new BatteryEvent(isChecked));
			}
		});
    }
}
