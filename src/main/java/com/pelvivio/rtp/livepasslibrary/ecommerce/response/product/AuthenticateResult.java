/*
 * Holds whichever of the two alternative child elements the authenticate reply contains, typed as
 * Content.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

/**
 * AuthenticateResult
 *
 */
public class AuthenticateResult {

    /**
     * Simple XML picks the concrete type from the child element's name, producing a User or an
     * AuthenticateAndReturnUserInfoResponse; callers can tell them apart by type or by
     * getStatusCode, which is 10 or 11.
     */
    @ElementUnion ({
        @Element(name = "User", type = User.class),
        @Element(name = "AuthenticateAndReturnUserInfo-Response", type = AuthenticateAndReturnUserInfoResponse.class)
    })
    private Content result;

    public AuthenticateResult() {
    }

    public Content getResult() {
        return result;
    }
}
