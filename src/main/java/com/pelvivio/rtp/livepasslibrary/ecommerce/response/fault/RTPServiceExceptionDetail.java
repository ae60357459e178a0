/*
 * Maps the service's exception detail; every element is optional and stays null when absent. No
 * getters are declared, and toString joins HelpLink, InnerException, Message, StackTrace and Type
 * in that order.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.fault;

import org.simpleframework.xml.Element;

/**
 * Interface to process the fault XML node in response of Ecommerce APIs.
 */
public class RTPServiceExceptionDetail {
    @Element(name = "HelpLink", required = false)
    private String helpLink;

    @Element(name = "InnerException", required = false)
    private String innerException;

    @Element(name = "Message", required = false)
    private String message;

    @Element(name = "StackTrace", required = false)
    private String stackTrace;

    @Element(name = "Type", required = false)
    private String type;

    @Element(name = "DetailCode", required = false)
    private String DetailCode;

    /**
     * With only Message present, the result reads "HelpLink=null, InnerException=null,
     * Message=..., StackTrace=null, Type=null".
     */
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("HelpLink=").append(helpLink).append(", InnerException=").append(innerException)
                .append(", Message=").append(message).append(", StackTrace=").append(stackTrace)
                .append(", Type=").append(type);
        return builder.toString();
    }

}
