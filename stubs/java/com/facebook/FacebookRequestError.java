/* Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookRequestError), a sign-in service,
 * not rebuilt: the error of a Graph request (an "error" answer, an HTTP failure or an I/O error). */
package com.facebook;

public final class FacebookRequestError {
    private final int requestStatusCode;
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;
    private final FacebookException exception;

    FacebookRequestError(int requestStatusCode, int errorCode, String errorType, String errorMessage, Throwable cause) {
        this.requestStatusCode = requestStatusCode;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.exception = cause instanceof FacebookException ? (FacebookException) cause
                : new FacebookException(errorMessage, cause);
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public FacebookException getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "{HttpStatus: " + requestStatusCode + ", errorCode: " + errorCode + ", errorType: " + errorType
                + ", errorMessage: " + errorMessage + "}";
    }
}
