/*
 * Drives a run-tracker tile on the home screen. It shows recording time, GPS strength and run
 * statistics, and offers buttons to start or stop recording and to open other screens.
 * VTMainPresenter holds the logic and calls back through the IVTMainView methods here to update
 * text, button style and dialogs. The constructor builds the presenter and looks up the views.
 * onResume forwards to the presenter, and onDestroy releases it. Stopping a recording, from the
 * button or from the out-of-resort dialog, also clears the run-tracker running flag in
 * PelmeNoCache.
 */
package com.dalnetix.pelmeno.android.runtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ShowMapFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ShowMyDaysFragment;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTMainView;
import com.dalnetix.pelmeno.android.runtracker.presenter.VTMainPresenter;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public class RunTrackerLiveBar extends LiveBar implements IVTMainView {

	private final static String LOG_TAG  = "RunTrackerLiveBar";

	private Button viewButton;
	
	/**
	 * Created in initialize and set to null in onDestroy. The click listeners,
	 * setRecordingDuration and the out-of-resort dialog all call through it.
	 */
	private VTMainPresenter presenter;
	
	private Button recordingButton;
	
	private TextView gpsStatusTextView;
	private TextView verticalTextView;
	private TextView speedTextView;
	/**
	 * The speed and distance heading views are kept as fields because hideMaxSpeed rewrites them.
	 * updateUnits looks them up again into locals with the same names.
	 */
	private TextView speedNameTextView;
	private TextView distanceTextView;
	private TextView distanceNameTextView;
	private TextView runsTextView;
	private TextView altitudeTextView;
	
	/**
	 * initialize calls findViewById and reads this.view, so it runs only after the superclass
	 * constructor has finished.
	 */
	public RunTrackerLiveBar(Context context, LiveBarSetting liveBarSettings, int layoutId, HomeTile homeTile) {
		super(context, liveBarSettings, layoutId, homeTile);
		
		this.initialize();
	}

	@Override
	public int getDefaultIconResourceId() {
		// Android never uses 0 as a valid resource id, so this bar supplies no default icon.
		return 0;
	}
	
	private void initialize() {
		// The presenter is built before any listener is attached, because each click listener
		// calls into it.
		this.presenter = new VTMainPresenter(this);
	
		// The view button starts with the all-days listener, which matches what
		// updateButtonStyle(false) sets for the not-running state.
		this.viewButton = (Button)findViewById(R.id.viewButton);
		this.viewButton.setOnClickListener(this.onViewAllDaysClickListener);
		this.recordingButton = (Button)findViewById(R.id.recordingButton);
		this.recordingButton.setOnClickListener(onRecordingClickListener);
		
		this.gpsStatusTextView = (TextView)this.view.findViewById(R.id.gpsStatusTextView);
		this.verticalTextView = (TextView)this.view.findViewById(R.id.verticalTextView);
		this.speedTextView = (TextView)this.view.findViewById(R.id.speedTextView);
		this.speedNameTextView = (TextView)this.view.findViewById(R.id.speedNameTextView);
		this.distanceTextView = (TextView)this.view.findViewById(R.id.distanceTextView);
		this.distanceNameTextView = (TextView)this.view.findViewById(R.id.distanceNameTextView);
		this.runsTextView = (TextView)this.view.findViewById(R.id.runsTextView);
		this.altitudeTextView = (TextView)this.view.findViewById(R.id.altitudeTextView);
		updateUnits();
		
	}
	
	/**
	 * Resets the four headings from the metric setting. showRecordingValues also calls it, so
	 * headings swapped by hideMaxSpeed are restored once speed is shown again.
	 */
	private void updateUnits() {
		// The metric setting is read again on each call, so a changed unit setting shows up on the
		// next refresh.
		boolean useMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		TextView verticalNameTextView = (TextView)this.view.findViewById(R.id.verticalNameTextView);
		TextView speedNameTextView = (TextView)this.view.findViewById(R.id.speedNameTextView);
		TextView distanceNameTextView = (TextView)this.view.findViewById(R.id.distanceNameTextView);
		TextView altitudeNameTextView = (TextView)this.view.findViewById(R.id.altitudeNameTextView);
		if (useMetric) {
			verticalNameTextView.setText("Vertical (m)");
			speedNameTextView.setText("Speed (km/h)");
			distanceNameTextView.setText("Distance (km)");
			altitudeNameTextView.setText("Altitude (m)");
		} else {
			verticalNameTextView.setText("Vertical (ft)");
			speedNameTextView.setText("Speed (mph)");
			distanceNameTextView.setText("Distance (mi)");
			altitudeNameTextView.setText("Altitude (ft)");
		}
	}
	
	@Override
    public void onResume() {
    	super.onResume();    	
    	Log.d(LOG_TAG, "RunTrackerLiveBar onResume presenter="+this.presenter);
    	// The presenter resumes only after the superclass has resumed.
    	this.presenter.onResume();
    }
    
    @Override
    public void onDestroy() {
    	// The presenter is stopped before its reference is dropped and before the superclass tears
    	// down.
    	this.presenter.onDestroy();
    	this.presenter = null;
    	super.onDestroy();
    }
	
	@Override
	public Context getAppContext() {
		return this.getContext();
	}

	@Override
	public void setRecordingDuration(String durationText) {
		// The duration text is shown only when it is non-null and the service is recording;
		// otherwise the status reads "Off". For example, "00:12:30" arriving after the service has
		// stopped still shows "Off".
		if (this.gpsStatusTextView != null) {
			if (durationText != null && this.presenter.isSerivceRecording()) {
				gpsStatusTextView.setText(durationText);
			} else {
				gpsStatusTextView.setText("Off");
			}
		}
	}

	@Override
	public void showGpsStartDialog() {
		// Re-enables the recording button that the click listener disabled, because the start
		// attempt ends at this dialog while GPS is off.
		this.recordingButton.setEnabled(true);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		// The dialog cannot be cancelled, so the user must choose. Yes opens the system location
		// settings, and No only closes the dialog.
		builder.setMessage(this.getContext().getString(R.string.runtracker_gps_disabled)).setCancelable(false)
				.setPositiveButton(this.getContext().getString(R.string.yes),new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,final int id) {
						RunTrackerLiveBar.this.launchGPSOptions();
					}
				}).setNegativeButton(this.getContext().getString(R.string.no),new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void launchGPSOptions() {
		// The cast assumes the bar's context is an Activity, since startActivity is called on it.
		Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		((Activity)this.getContext()).startActivity(gpsOptionsIntent);
	}
	
	@Override
	public void showEndingTrackDialog() {
		// The dialog is built only while the host Activity is not finishing, because showing a
		// dialog on a finishing window can fail.
		if (!((Activity)this.getContext()).isFinishing()) {
			new AlertDialog.Builder(this.getContext())
				.setTitle(this.getContext().getString(R.string.runtracker_track_saved))
				.setMessage(this.getContext().getString(R.string.runtracker_tap_my_days))
				.setCancelable(true)
				.setPositiveButton(this.getContext().getString(R.string.ok), null)
				.show(); 
		}
	}

	@Override
	public void showEndingTrackDialogWithoutData() {
		if (!((Activity)this.getContext()).isFinishing()) {
			new AlertDialog.Builder(this.getContext())
				.setTitle(this.getContext().getString(R.string.runtracker_empty_track))
				.setMessage(this.getContext().getString(R.string.runtracker_no_track_data))
				.setCancelable(true)
				.setPositiveButton(this.getContext().getString(R.string.ok), null).show(); 
		}
	}

	@Override
	public void showOutOfResortDialog() {
		if (!((Activity)this.getContext()).isFinishing()) {
			String title = this.getContext().getString(R.string.runtracker_outside_rescort_title);
			// Falls back to "Resort" when the cache, the settings or the resort GPS info is null.
			// The name is then formatted into the message string.
			String resortName = "Resort";
			if (PelmeNoCache.sharedCache() != null && PelmeNoCache.sharedCache().getAppSettings() != null && PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo() != null) {
				resortName = PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo().getDisplayName();
			}
			String message = this.getContext().getString(R.string.runtracker_outside_rescort_message, resortName);
			new AlertDialog.Builder(this.getContext())
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(this.getContext().getString(R.string.runtracker_outside_rescort_continue), null)
				.setNegativeButton(R.string.runtracker_outside_rescort_stop, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	RunTrackerLiveBar.this.presenter.toggleRecording();
			        	Log.e(LOG_TAG, "RunTrackerLiveBar RunTracker stop since out of resort");
			        	if (!RunTrackerLiveBar.this.presenter.isSerivceRecording())
			        		PelmeNoCache.sharedCache().setRunTrackerRunning(false);
			        }
			    }).show();
		}
	}

	/**
	 * Messages from the presenter are not displayed by this bar.
	 */
	@Override
	public void showUserMessage(String message) {
		
	}
	
	@Override
	public void updateButtonStyle(boolean running) {
		// The button is re-enabled here after a click disabled it. The running state chooses the
		// background, the label and the view button mode together.
		this.recordingButton.setEnabled(true);
		if (running) {
			this.recordingButton.setBackgroundResource(R.drawable.btn_stop_recording);
			this.recordingButton.setText("STOP RECORDING");
			this.showCurrentLocationButton(true);
		} else {
			this.recordingButton.setBackgroundResource(R.drawable.btn_start_recording);
			this.recordingButton.setText("START RECORDING");
			this.showCurrentLocationButton(false);
		}
	}

	private void showCurrentLocationButton(boolean show) {
		// The label and the listener are swapped as a pair, so the button text always matches what
		// a tap does.
		if (!show) {
			this.viewButton.setText("VIEW ALL DAYS");
			this.viewButton.setOnClickListener(this.onViewAllDaysClickListener);
		} else {
			this.viewButton.setText("CURRENT LOCATION");
			this.viewButton.setOnClickListener(this.onViewCurrentLocationClickListener);
		}
	}

	@Override
	public void resetUI(boolean isHideSpeed) {
		// All five values become "--". isHideSpeed is passed through, so the headings still swap
		// in hide mode.
		String verticalSpeed = "--";
		String speed = "--";
		String distance = "--";
		String runs = "--";
		String altitude = "--";
        showRecordingValues(isHideSpeed, verticalSpeed, speed, distance, runs, altitude);
	}

	@Override
	public void setGPSSignalStrength(double strength) {
		Log.d(LOG_TAG, "RunTrackerLiveBar gps signal " + strength);
		int gpsImageId = R.id.gpsStrengthImageView;
		updateGpsSignalStrengthIcon(strength, gpsImageId);		
	}
	
	private void updateGpsSignalStrengthIcon(double strength, int gpsImageId) {
		ImageView gpsStrengthImageView = (ImageView)this.findViewById(gpsImageId);
		// A negative strength hides the icon. Otherwise the bands are: below 1.0 gives gps_0, up
		// to 1.5 gives gps_1, up to 2.0 gives gps_2, and anything higher gives gps_3. For example,
		// 1.5 gives gps_1 and 1.75 gives gps_2.
		if (strength < 0.0) {
			gpsStrengthImageView.setVisibility(View.INVISIBLE);
		} else {
			gpsStrengthImageView.setVisibility(View.VISIBLE);
			if (strength < 1.0) {
				gpsStrengthImageView.setImageResource(R.drawable.gps_0);
			} else if (strength <= 1.5) {
				gpsStrengthImageView.setImageResource(R.drawable.gps_1);
			} else if (strength <= 2.0) {
				gpsStrengthImageView.setImageResource(R.drawable.gps_2);
			} else {
				gpsStrengthImageView.setImageResource(R.drawable.gps_3);
			}
		}
	}

	@Override
	public void showRecordingValues(boolean isHideSpeed,
			String verticalString, String speedValue,
			String distanceValue, String runsString, String altitudeString) {
		
		// Hide mode rewrites two headings. The normal path calls updateUnits, which restores them.
		if (isHideSpeed) {
			this.hideMaxSpeed();
		} else {
			this.updateUnits();
		}
		if (this.verticalTextView != null) {
			this.verticalTextView.setText(verticalString);
		}
		if (this.speedTextView != null) {
			// In hide mode the speed and distance slots trade values to match the headings swapped
			// by hideMaxSpeed. For example, with speed "12.4" and distance "3.1" in metric, the
			// first slot shows "3.1" under "Distance (km)" and the second shows "12.4" under "Avg
			// Speed (km/h)".
			if (isHideSpeed) {
				this.speedTextView.setText(distanceValue);
			} else {
				this.speedTextView.setText(speedValue);
			}
		}
		if (this.distanceTextView != null) {
			if (isHideSpeed) {
				this.distanceTextView.setText(speedValue);
			} else {
				this.distanceTextView.setText(distanceValue);
			}
		}
		if (this.runsTextView != null) {
			this.runsTextView.setText(runsString);
		}
		
		if (this.altitudeTextView != null) {
			this.altitudeTextView.setText(altitudeString);
		}
	}
	
	/**
	 * Only the speed and distance headings change here. The vertical and altitude headings keep
	 * the text that updateUnits set.
	 */
	private void hideMaxSpeed() {
		String speedUnit, distanceUnit;
		boolean useMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		if (useMetric) {
			speedUnit = "km/h";
			distanceUnit = "km";
		} else {
			speedUnit = "mph";
			distanceUnit = "mi";
		}
		this.speedNameTextView.setText("Distance (" + distanceUnit + ")");
		this.distanceNameTextView.setText("Avg Speed (" + speedUnit + ")");
	}

	/**
	 * Field initializers run after the superclass constructor but before the constructor body. So
	 * this listener is already set when initialize attaches it.
	 */
	private View.OnClickListener onViewAllDaysClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(LOG_TAG, "RunTrackerLiveBar click for show all days");
			ShowMyDaysFragment frag = new ShowMyDaysFragment();
			// The fragment receives its screen title through the argument bundle.
			Bundle bundle = new Bundle();
			bundle.putString("title", "My Days");
			frag.setArguments(bundle);
			HomeFragmentActivity.getCurrentInstance().navigateTo(frag, "ShowMyDaysFragment", false);
		}
		
	};
	
	private View.OnClickListener onViewCurrentLocationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The map fragment gets the presenter directly. It also gets the day's map data,
			// serialized under "MapData", with the current-location flag set.
			ShowMapFragment frag = new ShowMapFragment(RunTrackerLiveBar.this.presenter);
			Bundle bundle = new Bundle();
			bundle.putString("title", "Current Location");
			bundle.putBoolean("isShowCurrentLocation", true);
			bundle.putSerializable("MapData", RunTrackerLiveBar.this.presenter.loadDayMapLocation());
			frag.setArguments(bundle);
			HomeFragmentActivity.getCurrentInstance().navigateTo(frag, "ShowMapFragment", false);
		}
	};
	
	private View.OnClickListener onRecordingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabled to block repeat taps until updateButtonStyle or showGpsStartDialog enables
			// it again.
			RunTrackerLiveBar.this.recordingButton.setEnabled(false);
			// The shared running flag is cleared only when recording has stopped (with GPS off,
			// toggleRecording only shows the GPS dialog). Starting leaves it to the presenter path.
			boolean wasRecording = RunTrackerLiveBar.this.presenter.isSerivceRecording();
			RunTrackerLiveBar.this.presenter.toggleRecording();
			if (wasRecording && !RunTrackerLiveBar.this.presenter.isSerivceRecording()) {
				PelmeNoCache.sharedCache().setRunTrackerRunning(false);
				// The status is set to "Off" at once, without waiting for the next duration
				// update.
				RunTrackerLiveBar.this.gpsStatusTextView.setText("Off");
			}
		}
		
	};

	@Override
	public boolean isTabLiveBar() {
		// This bar is not a tab bar, so both tab-name methods return null.
		return false;
	}

	@Override
	public String getTabName() {
		return null;
	}

	@Override
	public String getSelectedTabName() {
		return null;
	}
	
}
