package com.pelvivio.rtp.livepasslibrary.ecommerce.response.user;

import org.simpleframework.xml.Element;

public class RetrieveUserInfoResult {

    /**
     * Required: a result missing PelmeNoUserInfo fails the parse rather than leaving this null.
     */
    @Element(name = "PelmeNoUserInfo")
    private PelmeNoUserInfo userInfo;

    public RetrieveUserInfoResult() {
    }

    public RetrieveUserInfoResult(PelmeNoUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public PelmeNoUserInfo getUserInfo() {
        return userInfo;
    }
}
