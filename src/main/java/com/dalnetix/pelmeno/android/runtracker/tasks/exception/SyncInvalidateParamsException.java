/*
 * Checked exception with an optional message; the no-argument constructor leaves getMessage()
 * returning null.
 */
package com.dalnetix.pelmeno.android.runtracker.tasks.exception;

public class SyncInvalidateParamsException extends Exception {
  
  private static final long serialVersionUID = 2447120321828003700L;
  
  public SyncInvalidateParamsException(){}
  
  public SyncInvalidateParamsException(String message){
    super(message);
  }
}
