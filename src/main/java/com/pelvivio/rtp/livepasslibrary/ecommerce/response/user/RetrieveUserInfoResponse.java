/*
 * Top-level Content wrapper for the retrieve-user-info reply; it holds the required
 * RetrieveUserInfoResult and reports the fixed status code 1 whatever the result contains.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.user;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content;

import org.simpleframework.xml.Element;

public class RetrieveUserInfoResponse implements Content {

    public static final int STATUS_CODE = 1;

    @Element(name = "RetrieveUserInfoResult")
    private RetrieveUserInfoResult result;

    /**
     * The empty constructor lets the XML framework create the object before it fills result.
     */
    public RetrieveUserInfoResponse() {
    }

    public RetrieveUserInfoResponse(RetrieveUserInfoResult result) {
        this.result = result;
    }

    public RetrieveUserInfoResult getResult() {
        return result;
    }

    @Override
    public int getStatusCode() {
        return STATUS_CODE;
    }
}
