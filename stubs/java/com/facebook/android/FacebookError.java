/* Stand-in for the deprecated Facebook Android SDK class com.facebook.android.FacebookError (kept in
 * SDK 3.x), a sign-in service, not rebuilt. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private int errorCode = 0;
    private String errorType;

    public FacebookError(String message) {
        super(message);
    }

    public FacebookError(String message, String type, int code) {
        super(message);
        errorType = type;
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }
}
