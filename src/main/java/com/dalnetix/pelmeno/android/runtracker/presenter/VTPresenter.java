/*
 * Base type for the run-tracker presenters; each must release its resources in onDestroy.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

public abstract class VTPresenter {
	
	public abstract void onDestroy();
}
