package com.dalnetix.pelmeno.android.weather.wb.snowreport;

/**
 * Report used to store Trail Grooming information
 */
public class TrailGroomingReport extends MountainReport {

	/**
	 * Adds no state to MountainReport; the handler fills its mountains list.
	 */
	private static final long serialVersionUID = -4091811024648301901L;

	
}
