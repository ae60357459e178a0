/*
 * Serializable list of mountains, filled directly through the public field. getMountain compares
 * names case-sensitively, unlike the lookups in Mountain, and returns the first match or null.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import java.io.Serializable;
import java.util.ArrayList;

public class MountainReport implements Serializable {

  private static final long serialVersionUID = 8528686508166712121L;

  public ArrayList<Mountain> mountains;

  public MountainReport() {
    mountains = new ArrayList<Mountain>();
  }

  public Mountain getMountain(String name) {
    for (Mountain mountain : mountains) {
      if (mountain.name.equals(name)) {
        return mountain;
      }
    }
    return null;
  }

}
