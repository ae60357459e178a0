/*
 * Maps a SOAP Fault element, where Code and Reason are required and Detail is optional, and
 * reports the fixed status code -1 through Content.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.fault;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content;

import org.simpleframework.xml.Element;

/**
 * Interface to process the error response of Ecommerce APIs.
 */
public class Fault implements Content {
    /**
     * Returned for every fault, whatever the parsed fault code says.
     */
    public static final int STATUS_CODE = -1;

    @Element(name = "Code")
    private Code code;

    @Element(name = "Reason")
    private Reason reason;

    /**
     * When Detail is absent, parsing still succeeds and the field stays null, so toString prints
     * "details=null".
     */
    @Element(name = "Detail", required = false)
    private Detail detail;

    public Code getCode() {
        return code;
    }

    public Reason getReason() {
        return reason;
    }

    public Detail getDetail() {
        return detail;
    }

    public int getStatusCode() {
        return STATUS_CODE;
    }


    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("Fault, code=").append(code).append(", reason=").append(reason).append(", details=")
                .append(detail);
        return builder.toString();
    }

}
