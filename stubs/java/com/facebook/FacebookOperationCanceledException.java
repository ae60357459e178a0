/* Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookOperationCanceledException), a
 * sign-in service, not rebuilt: the error a login or permission request cancelled by the user reports. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    private static final long serialVersionUID = 1L;

    public FacebookOperationCanceledException() {
    }

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
