/*
 * View contract for a day summary: it presents a VTDaySummary with flags for showing Facebook and
 * Twitter, and offers alert, tweet, login and wall hooks.
 */
package com.dalnetix.pelmeno.android.runtracker.iview;

import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTDaySummary;

public interface IVTDaySummaryView extends IVTView {
	void presentation(VTDaySummary result, boolean showFacebook, boolean showTwitter);
	void showAlert(int titleResource);
	void showOkAlert(String title, String text);
	void showTweetDialog(String text);
	void twitterLogin();
	void navigateFacebookWall(String text);
}
