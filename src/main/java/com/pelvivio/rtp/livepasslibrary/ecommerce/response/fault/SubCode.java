package com.pelvivio.rtp.livepasslibrary.ecommerce.response.fault;

import org.simpleframework.xml.Element;

/**
 * Interface to process the Subcode node of a fault Code: a Value and an optional nested Subcode.
 */
public class SubCode {
    @Element(name = "Value")
    private String value;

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
        builder.append("SubCode, value=").append(value);
        if (subCode != null) {
            builder.append(", subCode=").append(subCode);
        }
        return builder.toString();
    }
}
