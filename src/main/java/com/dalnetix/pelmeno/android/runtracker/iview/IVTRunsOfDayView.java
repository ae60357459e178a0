/*
 * View contract that receives an ArrayList of VTListItem entries to display, plus IVTView's
 * context.
 */
package com.dalnetix.pelmeno.android.runtracker.iview;

import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTListItem;

import java.util.ArrayList;

public interface IVTRunsOfDayView extends IVTView {
	void presentation(ArrayList<VTListItem> result);
}
