package com.dalnetix.pelmeno.android.runtracker.iview;

public interface IVTMainView extends IVTView {
	void resetUI(boolean isHideSpeed);
	void setRecordingDuration(String string);
	/**
	 * Takes the signal strength as a raw number (the lock threshold divided by the accuracy), unlike
	 * the recording values, which arrive already formatted as strings.
	 */
	void setGPSSignalStrength(double strength);
	void updateButtonStyle(boolean running);
	void showOutOfResortDialog();
	void showGpsStartDialog();
	void showEndingTrackDialog();
	void showEndingTrackDialogWithoutData();
	void showRecordingValues(boolean isHideSpeed, String verticalString,
	                         String speedValue, String distanceValue, String runsString, String altitudeString);
	void showUserMessage(String message);
}
