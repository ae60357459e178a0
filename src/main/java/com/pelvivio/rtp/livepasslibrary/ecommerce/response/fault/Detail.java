package com.pelvivio.rtp.livepasslibrary.ecommerce.response.fault;

import org.simpleframework.xml.Element;

/**
 * Interface to process the fault XML node in response of Ecommerce APIs.
 */
public class Detail {

    /**
     * Required whenever Detail is present: a Detail without this child fails to parse.
     */
    @Element(name = "RTPServiceExceptionDetail")
    private RTPServiceExceptionDetail details;

    public RTPServiceExceptionDetail getDetails() {
        return details;
    }

    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("RTPServiceExceptionDetail=").append(details);
        return builder.toString();
    }

}
