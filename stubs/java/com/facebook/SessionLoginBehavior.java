/* Stand-in for the Facebook Android SDK 3.x (com.facebook.SessionLoginBehavior), a sign-in service,
 * not rebuilt. The stand-in Session logs in locally, so the behaviour is only held. */
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
