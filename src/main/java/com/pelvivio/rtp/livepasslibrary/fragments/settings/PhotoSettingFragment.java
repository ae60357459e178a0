/*
 * Lets the user pick how many photos to show, from 1 to 12, with a seek bar. The starting count is
 * the value saved in the "photoPreferences" file, or, if none is saved, the photo live bar
 * setting's count, or 6 when that setting is absent. Moving the bar only updates the label and
 * field; the count is written back in onPause.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ActionBarFragment;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_PhotoLightTableBarViewController;

public class PhotoSettingFragment extends ActionBarFragment {

    private static final int REFRESH_SEEKBAR_SEGMENTS = 12; 

    /**
     * Preference file and int key that hold the chosen photo count.
     */
    public static final String PHOTO_PREFS = "photoPreferences";
    public static final String KEY_NUMBER_OF_PHOTOS = "picsToDisplay";
	private static final String TAG = PhotoSettingFragment.class.getSimpleName();
	
    private TextView mNumberTextView;
    
	private SeekBar mSeekBar;
	private SharedPreferences mPreferences;

	/**
	 * Current choice, carried from onProgressChanged to onPause; from 1 to 12 once the bar has
	 * moved.
	 */
	private int numberPhotosToDisplay;  

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_photo, container, false);
		
        mNumberTextView = (TextView) view.findViewById(R.id.textViewNumber);
		mSeekBar = (SeekBar) view.findViewById(R.id.seekBarNumber);
		
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Fallback when no photo setting exists; if several are listed, the last one wins.
		int defaultNum = 6;
		ApplicationSettings settings = PelmeNoCache.sharedCache().getAppSettings();
		
		if ((settings != null) && (settings.getLiveBarSettings() != null)
		        && (settings.getLiveBarSettings().getSettings() != null)) {
			for (LiveBarSetting setting : settings.getLiveBarSettings().getSettings()) {
				if (setting instanceof LiveBarSetting_PhotoLightTableBarViewController) {
					LiveBarSetting_PhotoLightTableBarViewController ps = (LiveBarSetting_PhotoLightTableBarViewController) setting;
					defaultNum = ps.getPicsToDisplay();
				}
			}
		}

		mPreferences = getActivity().getSharedPreferences(PHOTO_PREFS,
				Activity.MODE_PRIVATE);
		
		// A saved value takes precedence over the live bar default.
		numberPhotosToDisplay = mPreferences.getInt(KEY_NUMBER_OF_PHOTOS, defaultNum);
        mNumberTextView.setText(getString(R.string.settings_photo_number, String.valueOf(numberPhotosToDisplay)));

        // Seekbar progress 0..11 maps to 1..12 photos
        mSeekBar.setMax(11);
        // Progress is count minus one, so 6 photos puts the thumb at 5; the listener is attached
        // after this so the initial position does not overwrite the count.
        mSeekBar.setProgress(numberPhotosToDisplay - 1);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 gives 1 photo and progress 11 gives 12.
				numberPhotosToDisplay = progress + 1;
		        mNumberTextView.setText(getString(R.string.settings_photo_number, String.valueOf(numberPhotosToDisplay)));
			}

        });
	}

	/**
	 * Saves the count with commit on each pause; mPreferences is assigned in onActivityCreated, so
	 * that must have run first.
	 */
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = mPreferences.edit();
		Log.d(TAG, "KEY_NUMBER_OF_PHOTOS:" + numberPhotosToDisplay);
		editor.putInt(KEY_NUMBER_OF_PHOTOS, numberPhotosToDisplay);
		editor.commit();
	}
	
}
