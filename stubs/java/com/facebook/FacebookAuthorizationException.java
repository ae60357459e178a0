/* Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookAuthorizationException), a
 * sign-in service, not rebuilt: the error a refused login or permission request reports. */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    private static final long serialVersionUID = 1L;

    public FacebookAuthorizationException() {
    }

    public FacebookAuthorizationException(String message) {
        super(message);
    }

    public FacebookAuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
