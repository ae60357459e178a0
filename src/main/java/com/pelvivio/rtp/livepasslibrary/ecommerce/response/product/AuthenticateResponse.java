/*
 * Top-level authenticate reply: its required AuthenticateResult element holds either a User or an
 * error response, and getStatusCode reports the constant 5 through Content.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content;

import org.simpleframework.xml.Element;

/**
 * AuthenticateResponse
 *
 */
public class AuthenticateResponse implements Content {
    public static final int STATUS_CODE = 5;

    public AuthenticateResponse() {
    }

    @Element(name = "AuthenticateResult")
    private AuthenticateResult result;

    public AuthenticateResult getResult() {
        return result;
    }

    @Override
    public int getStatusCode() {
        return STATUS_CODE;
    }
}
