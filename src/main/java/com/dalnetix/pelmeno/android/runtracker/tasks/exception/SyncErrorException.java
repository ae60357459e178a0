/*
 * Checked exception, so callers must catch or declare it; the detail message is optional.
 */
package com.dalnetix.pelmeno.android.runtracker.tasks.exception;

public class SyncErrorException extends Exception {
  
  private static final long serialVersionUID = -8943397465651908383L;
  
  public SyncErrorException(){}
  
  public SyncErrorException(String message){
    super(message);
  }
}
