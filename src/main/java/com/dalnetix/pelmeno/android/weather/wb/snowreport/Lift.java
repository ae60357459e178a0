/*
 * Serializable lift record: a name, a status text expected to be open, closed or standby, and a
 * numeric wait code kept as text. The status maps case-insensitively to a colored dot drawable,
 * and the wait code maps to a localized wait-time string.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import android.content.Context;

import com.pelvivio.rtp.livepasslibrary.R;

import java.io.Serializable;

public class Lift implements Serializable {

  private static final long serialVersionUID = 781035943872739225L;
  private final String TAG = getClass().getSimpleName();

  public String name;
  // Expected to be open, closed or standby.
  public String status;
  public String waitStatusId;

  public static final String OPEN_STATUS = "open";
  public static final String CLOSED_STATUS = "closed";
  public static final String STANDBY_STATUS = "standby";

  public Lift(String name, String status, String waitStatusId) {
    this.name = name;
    this.status = status;
    this.waitStatusId = waitStatusId;
  }

  /**
   * An empty code gives empty text; otherwise the code is parsed as an int, so non-numeric text
   * throws NumberFormatException. Codes 0 and 1 both mean closed, 2 to 4 each pick a wait string
   * (3 gives lift_5_min), and other numbers give empty text.
   */
  public String getWaitTime(Context context) {
    String waitTime;
    if (waitStatusId.length() == 0) {
      waitTime = "";
    } else {
      switch (Integer.parseInt(waitStatusId)) {
      case 0:
      case 1:
        waitTime = context.getString(R.string.lift_closed);
        break;
      case 2:
        waitTime = context.getString(R.string.lift_0_min);
        break;
      case 3:
        waitTime = context.getString(R.string.lift_5_min);
        break;
      case 4:
        waitTime = context.getString(R.string.lift_15_min);
        break;
      default:
        waitTime = "";
        break;
    }
    }
    
    return waitTime;
  }
  
  /**
   * Any other or null status falls through to closebox.
   */
  public int getStatusDrawableId() {
    if (isOpen()) {
      return R.drawable.dot_green;
    }else if (isStandBy()){
      return R.drawable.dot_yellow;
    }
    else if (isClosed()) {
      return R.drawable.dot_red;
    }
    return R.drawable.closebox;
  }
  
  public boolean isOpen() {
    return OPEN_STATUS.equalsIgnoreCase(status);
  }

  public boolean isClosed() {
    return CLOSED_STATUS.equalsIgnoreCase(status);
  }
  
  public boolean isStandBy() {
    return STANDBY_STATUS.equalsIgnoreCase(status);
  }

}
