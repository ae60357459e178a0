/*
 * View contract that presents a VTRunSummary together with the isJustCreate flag.
 */
package com.dalnetix.pelmeno.android.runtracker.iview;

import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTRunSummary;

public interface IVTRunSummaryView extends IVTView {
	void presentation(VTRunSummary result, boolean isJustCreate);
}
