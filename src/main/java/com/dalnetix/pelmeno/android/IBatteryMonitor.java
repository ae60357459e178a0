package com.dalnetix.pelmeno.android;

/**
 * The Interface IBatteryMonitor.
 */
public interface IBatteryMonitor {

	/**
	 * Unregister.
	 */
	void unregister();
}
