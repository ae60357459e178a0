/*
 * Base view contract supplying an Android Context, which presenters such as
 * VTDayFeetGraphPresenter use to open the database.
 */
package com.dalnetix.pelmeno.android.runtracker.iview;

import android.content.Context;

public interface IVTView {
	Context getAppContext();
}
