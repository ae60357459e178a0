/*
 * View contract for a day's vertical graph: it receives an assembled VTDayVerticalData to display.
 */
package com.dalnetix.pelmeno.android.runtracker.iview;

import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTDayVerticalData;

public interface IVTDayFeetGraphView extends IVTView {
	void presentation(VTDayVerticalData data);
}
