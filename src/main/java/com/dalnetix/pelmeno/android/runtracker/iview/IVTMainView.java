package com.dalnetix.pelmeno.android.runtracker.iview;

public interface IVTMainView extends IVTView {
	void resetUI(boolean isResorting);
	void setRecordingDuration(String string);
	/**
	 * Takes the raw accuracy number, unlike the recording values, which arrive already formatted
	 * as strings.
	 */
	void setGPSSignalStrength(double accuracy);
	void updateButtonStyle(boolean isResorting);
	void showOutOfResortDialog();
	void showGpsStartDialog();
	void showEndingTrackDialog();
	void showEndingTrackDialogWithoutData();
	void showRecordingValues(boolean isMetric, String duration,
	                         String speedDown, String distanceDown, String elevationChange, String vertDrop);
	void showUserMessage(String message);
}
