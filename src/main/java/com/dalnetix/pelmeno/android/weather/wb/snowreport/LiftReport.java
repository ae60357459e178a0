/*
 * A MountainReport subtype that the lift XML handler produces; it adds no members.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

public class LiftReport extends MountainReport {

  private static final long serialVersionUID = -7037962466546830121L;

}
