/*
 * Maps the result of a completed purchase. It holds the response status number and an optional
 * message, plus an order id, optional receipt text and user profiles, which all sit in the
 * namespace declared with prefix b. The class-level list declares the b and i prefixes used by the
 * XML. Each namespaced field names its namespace explicitly, so that Simple XML matches elements
 * qualified by it.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;

/**
 * CompleteProductPurchaseResult
 *
 */
@NamespaceList ({
    @Namespace(reference = "http://completeOrderResults.dalnetix.com/2011/02/01", prefix = "b"),
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "i")
})
public class CompleteProductPurchaseResult {


    // Read as an int, so non-numeric text fails deserialization.
    @Element(name = "ResponseStatus")
    private int responseStatus;

    // Unqualified like ResponseStatus; when absent the field stays null.
    @Element(name = "Message", required = false)
    private String message;

    @Element(name = "OrderId")
    @Namespace(reference = "http://completeOrderResults.dalnetix.com/2011/02/01")
    private String orderId;

    @Element(name = "FormattedReceiptText", required = false)
    @Namespace(reference = "http://completeOrderResults.dalnetix.com/2011/02/01")
    private String formattedReceiptText;

    // Required, so a reply without UserProfiles fails to deserialize.
    @Element(name = "UserProfiles")
    @Namespace(reference = "http://completeOrderResults.dalnetix.com/2011/02/01")
    private UserProfiles userProfiles;

    public CompleteProductPurchaseResult() {
    }

    /**
     * Gets responseStatus.
     *
     * @return the responseStatus
     */
    public int getResponseStatus() {
        return responseStatus;
    }

    /**
     * Gets message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets orderId.
     *
     * @return the orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Gets formattedReceiptText.
     *
     * @return the formattedReceiptText
     */
    public String getFormattedReceiptText() {
        return formattedReceiptText;
    }

    /**
     * Gets userProfiles.
     *
     * @return the userProfiles
     */
    public UserProfiles getUserProfiles() {
        return userProfiles;
    }
}
