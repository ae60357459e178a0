/*
 * Carries the authentication error text that AuthenticateResult holds in place of a User when the
 * reply contains an AuthenticateAndReturnUserInfo-Response element, and it reports status code 11
 * through Content.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content;

import org.simpleframework.xml.Element;

/**
 * AuthenticateAndReturnUserInfoResponse
 *
 */
public class AuthenticateAndReturnUserInfoResponse implements Content {
    @Element(name = "AuthenticationError")
    private String error;

    public String getError() {
        return error;
    }

    @Override
    public int getStatusCode() {
        return 11;
    }
}
