/*
 * Serializable pair of a resort name and its status text, both public and mutable, with no checks.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import java.io.Serializable;

public class Park implements Serializable {

  private static final long serialVersionUID = -5645483715314076800L;

  public String resort;

  public String status;

  public Park(String resort, String status) {
    this.resort = resort;
    this.status = status;
  }

}
