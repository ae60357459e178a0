/* Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookException), a sign-in service,
 * not served by any registry as a jar and not rebuilt here: the base of the SDK's unchecked errors. */
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }

    public FacebookException(Throwable cause) {
        super(cause);
    }
}
