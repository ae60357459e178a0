package com.pelvivio.rtp.livepasslibrary.ecommerce.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Main interface to process response from "ecommerce" services. Used by Simple Framework for parsing XML.
 */
@Root(name = "Envelope", strict = false)
public class Envelope {

    /**
     * Required: an envelope without a Body fails to parse.
     */
    @Element(name = "Body")
    private Body body;

    /**
     * Not annotated, so never read from XML; set by code after parsing.
     */
    private Integer customerId;

    public Body getBody() {
        return body;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Integer getCustomerId() {
        return customerId;
    }
}
