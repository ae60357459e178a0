package com.pelvivio.rtp.livepasslibrary.ecommerce.response.fault;

import org.simpleframework.xml.Element;

/**
 * Interface to process the fault XML node in response of Ecommerce APIs.
 */
public class Code {
    /**
     * Required: a Code without Value fails to parse.
     */
    @Element(name = "Value")
    private String value;

    /**
     * Optional, so it may be null; toString prints only the value.
     */
    @Element(name = "Subcode", required = false)
    private SubCode subCode;

    public String getValue() {
        return value;
    }

    public SubCode getSubCode() {
        return subCode;
    }


    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("Code, value=").append(value);
        return builder.toString();
    }
}
