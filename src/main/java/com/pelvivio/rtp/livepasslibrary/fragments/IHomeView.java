/*
 * Callbacks HomePresenter uses to get the app context and show track-ending and alert dialogs.
 */
package com.pelvivio.rtp.livepasslibrary.fragments;

import android.content.Context;

public interface IHomeView
{
	public Context getAppContext();

	public void showEndingTrackDialog();

	public void showEndingTrackDialogWithoutData();

	public void showContinueAlert(String title, String message);
}
