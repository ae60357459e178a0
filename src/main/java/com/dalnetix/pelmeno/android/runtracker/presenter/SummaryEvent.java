/*
 * Event carrying a dialog title and message with three flags, error, continue and retry; all five
 * are fixed by the constructor and only read through getters.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

public class SummaryEvent {
    private String title;
    private String message;
    private boolean isError;
    private boolean isContinue;
    private boolean isRetry;

    /**
     * The three booleans are positional, so callers must pass them as error, continue, retry; a
     * swapped pair still compiles.
     */
    public SummaryEvent(String sTitle, String sMessage, boolean hasError, boolean isContinue, boolean isRetry) {
        this.title = sTitle;
        this.message = sMessage;
        this.isError = hasError;
        this.isContinue = isContinue;
        this.isRetry = isRetry;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasError() {
        return isError;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public boolean isRetry() {
        return isRetry;
    }
}
