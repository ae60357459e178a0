/*
 * Serializable mountain holding its zones and lifts in public lists that callers and
 * LiftReportHandler add to directly. Lookups by name and the status filter compare ignoring case
 * and return the first match or null. listLifts returns a new list, which is empty when nothing
 * matches.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Mountain implements Serializable {

  private static final long serialVersionUID = 6376286896868816212L;

  public String name;

  public ArrayList<Zone> zones;

  public ArrayList<Lift> lifts;

  public Mountain(String name) {
    this.name = name;
    this.zones = new ArrayList<Zone>();
    this.lifts = new ArrayList<Lift>();
  }
  
  public Zone getZone(String name) {
    for (Zone zone : zones) {
      if (zone.name.equalsIgnoreCase(name)) {
        return zone;
      }
    }
    return null;
  }
  
  public Lift getLift(String name) {
    for (Lift lift : lifts) {
      if (lift.name.equalsIgnoreCase(name)) {
        return lift;
      }
    }
    return null;
  }
  
  public List<Lift> listLifts(String status) {
    ArrayList<Lift> filteredLifts = new ArrayList<Lift>();
    for (Lift lift : lifts) {
      // A lift with a null status throws here.
      if (lift.status.equalsIgnoreCase(status)) {
        filteredLifts.add(lift);
      }
    }
    return filteredLifts;
  }

}
