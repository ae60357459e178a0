/*
 * Callbacks a day-list screen implements: presenting a list of VTListItem entries, showing alerts
 * and loading dialogs by title and message or resource id, clearing them, reporting service
 * availability, and inserting, updating or refreshing day items.
 */
package com.dalnetix.pelmeno.android.runtracker.iview;

import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTListItem;

import java.util.ArrayList;

public interface IVTDayListView extends IVTView {
	void presentation(ArrayList<VTListItem> result);
	void showAlert(int titleResource);

	void showStopAlert(String title, String message);
	void showContinueAlert(String title, String message);
	void showOkAlert(String title, String message);
	void showLoading(String title, String message);
	void cleanDialog();
	void stopLoading();
	
	void connectFBForUserInfo();
	void onServiceAvailable(boolean isAvailable);
	
	void insertDayItem();
	void updateDayItem(int index, boolean trackCompleted);
	void refreshData();
}
