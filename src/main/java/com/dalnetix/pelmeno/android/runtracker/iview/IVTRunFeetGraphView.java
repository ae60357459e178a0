/*
 * View contract that receives one run's VTRunVerticalData for display, plus IVTView's context.
 */
package com.dalnetix.pelmeno.android.runtracker.iview;

import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTRunVerticalData;

public interface IVTRunFeetGraphView extends IVTView {
	void presentation(VTRunVerticalData data);
}
