/*
 * Drives a general settings screen with a units choice, a proximity-sensor toggle, a hidden
 * environment row and a version label. onCreateView only looks up the views. onActivityCreated
 * runs after it, loads the shared ApplicationSettings and wires each row. Tapping the units row
 * opens a single-choice dialog whose pick writes the metric flag and updates the label. Tapping
 * the sensor row flips its checkbox, whose listener writes the proximity setting. The version
 * label is shown only in the DEV or QA environment.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ActionBarFragment;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

public class GeneralSettingFragment extends ActionBarFragment 
{
	private ApplicationSettings mAppSettings;

	private View		mUnitsView;
	private TextView	mUntisTextView;
	private AlertDialog mUnitsDialog;
	private String[]	unitsList;
	
	private View		mSensorView;
	private CheckBox	mSensorCheckBox;
	
	private View		mEnvironmentView;
	private CheckBox	mEnvironmentCheckBox;

	private TextView    mVersionTextView;
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view =	inflater.inflate(R.layout.setting_general, container, false);
		
		mUnitsView = view.findViewById(R.id.viewUnits);
		mUntisTextView = (TextView)view.findViewById(R.id.textViewUnits_note);
		
		mSensorView = view.findViewById(R.id.viewSensor);
		mSensorCheckBox = (CheckBox)view.findViewById(R.id.checkBoxSensor);
		
		mEnvironmentView = view.findViewById(R.id.viewEnvironment);
		mEnvironmentCheckBox = (CheckBox) view.findViewById(R.id.checkBoxEnvironment);
		
		mVersionTextView = (TextView)view.findViewById(R.id.textViewVersion);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		mAppSettings = PelmeNoCache.sharedCache().getAppSettings();
		
		// index 0 is imperial, index 1 is metric
		unitsList = new String[2];
		unitsList[0] = getString(R.string.settings_general_units_imperial);
		unitsList[1] = getString(R.string.settings_general_units_metric);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.settings_general_units)
		.setSingleChoiceItems(unitsList, mAppSettings.isUseMetric() ? 1 : 0, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 turns metric off (imperial). Any other index, in practice 1, turns it
				// on, and the label then shows unitsList[which].
				if (which == 0) {
					mAppSettings.setUserMetricMannual(false);
				} else {
					mAppSettings.setUserMetricMannual(true);
				}
				
				mUntisTextView.setText(unitsList[which]);
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		mUnitsDialog = builder.create();
		
		Log.d("GeneralSettingFragment", "RTPMOB-947 " + mAppSettings.isUseMetric());
		// Initialises the label from the stored setting, so a metric user sees unitsList[1] before
		// opening the dialog.
		mUntisTextView.setText(unitsList[mAppSettings.isUseMetric() ? 1 : 0]);
		mUnitsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUnitsDialog.show();
			}
		});
		
		mSensorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Changing the checkbox through setChecked fires its OnCheckedChangeListener, so a
				// tap on the row also saves the proximity setting.
				mSensorCheckBox.setChecked(!mSensorCheckBox.isChecked());
			}
		});
		// The initial state is set before the listener is attached, so loading the stored value
		// does not write it back.
		mSensorCheckBox.setChecked(mAppSettings.isProximitySensorOn());
		mSensorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAppSettings.setProximitySensor(isChecked);
			}
		});
		
		mEnvironmentView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mEnvironmentCheckBox.setChecked(!mEnvironmentCheckBox.isChecked());
					}
				});
		// The environment checkbox always starts unchecked, and the whole row is hidden just
		// below.
		mEnvironmentCheckBox.setChecked(false);
		mEnvironmentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
					}
				});
		mEnvironmentView.setVisibility(View.GONE);

		String env = MainApp.getUniqueInstance().getEnvironemnt();
		// Comparing with the literal first means a null environment falls into the else branch and
		// hides the version label.
		if("DEV".equals(env) || "QA".equals(env))
		{
			try
			{
				PackageInfo pm = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

				// The label joins the package versionName with the versionCode in parentheses.
				String app_ver = "app_ver: " + pm.versionName + "(" + pm.versionCode + ")";
				mVersionTextView.setText(app_ver);
				mVersionTextView.setVisibility(View.VISIBLE);
			}
			catch(PackageManager.NameNotFoundException e)
			{
				// If the app's own package can't be looked up, the version label is hidden.
				Log.v("GeneralSettingFragment", e.getMessage());
				mVersionTextView.setVisibility(View.GONE);
			}
			
		}
		else
		{
			mVersionTextView.setVisibility(View.GONE);
		}
	}
}
