/*
 * Settings tab that shows the shared GeneralSettings as a units radio choice and two checkboxes,
 * and writes checkbox changes straight back to that same instance. The constructor also hides
 * buttons that do not fit the current sign-in state, language list or authentication service, and
 * shows the app name and version, adding the environment name for DEV, QA or Staging.
 */
package com.dalnetix.pelmeno.android;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.settings.AvailableLanguage;
import com.dalnetix.pelmeno.android.settings.GeneralSettings;

import java.util.ArrayList;

public class PreferencesTab extends SettingsTabBase implements CompoundButton.OnCheckedChangeListener{
	
	private static final String NOTIFY_CHECKBOX = "NOTIFY_CHECKBOX";
	
	private static final String NOTIFY_LOCATION_CHECKBOX = "NOTIFY_LOCATION_CHECKBOX";
	
	private static final String TAG = "PreferencesTab";
	
	public PreferencesTab(Context context) {
		super(context);
		
		
		
		loadLayout(getContext(), R.layout.common_preferencestab);
				
		GeneralSettings settings = PelmeNo.getInstance().getGeneralSettings();
		
		
		//for re-setting the 'units' radio button
		if (settings.isMetric()) {
			((RadioButton) findViewById(R.id.metric)).setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.english)).setChecked(true);
		}
		
		// Each checkbox gets its state before its listener is attached, so setting the initial
		// value does not write back into the settings; the tag string is what onCheckedChanged
		// dispatches on.
		CheckBox checkbox = (CheckBox) findViewById(R.id.proximity_checkbox);
		checkbox.setChecked(settings.isProximitySensorOn());
		checkbox.setTag("proximitySensorOn");
		checkbox.setOnCheckedChangeListener(this);
		
		checkbox = (CheckBox) findViewById(R.id.auto_checkbox);
		checkbox.setChecked(settings.isAutoRotateLiveBarsOn());
		checkbox.setTag("autRotateLiveBarsOn");
		checkbox.setOnCheckedChangeListener(this);
		
		Log.d(TAG, "PelmeNo.getInstance().isloggedIn():" + PelmeNo.getInstance().isLoggedIn());
		
		ArrayList<AvailableLanguage> availableLanguages = PelmeNo.getInstance().getGeneralSettings().getAvailableLanguages();			
		if(  availableLanguages == null || availableLanguages.isEmpty() == true ){
			findViewById(R.id.change_default_language_button).setVisibility(View.GONE);
		}
		
		// Signed out hides refresh and the signed-in logout; signed in hides the guest logout, so
		// one logout button remains.
		if( PelmeNo.getInstance().isLoggedIn() == false ){
			findViewById(R.id.refresh_account).setVisibility( View.GONE );
			findViewById(R.id.refresh_account_desc).setVisibility( View.GONE );
			findViewById(R.id.logout_button).setVisibility( View.GONE );
		}else{
			findViewById(R.id.logout_button_guest).setVisibility( View.GONE );
		}
		
		
		// Runs after the sign-in check, so an invalid authentication service hides both logout
		// buttons in either state.
		if(!PelmeNo.getInstance().getGeneralSettings().isAuthenticationServicValid()){//make invisible if not valid
	 		findViewById(R.id.logout_button).setVisibility( View.GONE );
    		findViewById(R.id.logout_button_guest).setVisibility( View.GONE );
		}
		
		
		
		TextView version = (TextView) findViewById(R.id.version_desc);
		String versionString = context.getString(R.string.app_name) + " " + MainApp.context.getAppVersionName();
		String environment = MainApp.context.getPlistType(); 

		// Only these three values add a suffix, e.g. "AppName 2.3 - QA"; any other environment
		// shows just the name and version.
		if("DEV".equals(environment) ||
			"QA".equals(environment) ||
			"Staging".equals(environment)) {
			versionString = versionString + " - " + environment;
		}
		version.setText(versionString);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Changes are written to the shared GeneralSettings instance held by PelmeNo.
		GeneralSettings settings = PelmeNo.getInstance().getGeneralSettings();
		
		// Tags must match the constructor's strings exactly; a button with any other tag, or none,
		// changes nothing.
		String tag = (String) buttonView.getTag();
		if ("autRotateLiveBarsOn".equals(tag)) {
			settings.setAutoRotateLiveBarsOn(isChecked);
		} else if ("useMetric".equals(tag)) {
			settings.setMetric(isChecked);
		} else if ("proximitySensorOn".equals(tag)) {
			settings.setProximitySensorOn(isChecked);
		}
	}	
}
