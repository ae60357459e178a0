package com.dalnetix.pelmeno.android.runtracker;

/**
 * IBatteryMonitor areas must be unregistered when the respective view
 * is dismissed.
 */
public interface IBatteryMonitor {

	/**
	 * Unregister for battery update messages. This method must be called 
	 * before releasing references to this area.
	 */
	void unregister();
}
