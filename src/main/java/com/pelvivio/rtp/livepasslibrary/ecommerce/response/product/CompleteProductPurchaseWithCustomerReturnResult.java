/*
 * Maps, through Simple XML, the result of a purchase that also returns the customer record.
 * Compared with CompleteProductPurchaseResult, it binds prefix b to a different namespace, marks
 * OrderId and UserProfiles optional, and adds a required Customer element. ResponseStatus and
 * Message stay unqualified. The getters return the stored values as they are, and toString joins
 * all six fields into one line.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;

/**
 * CompleteProductPurchaseWithCustomerReturnResult
 *
 */
@NamespaceList ({
    @Namespace(reference = "http://completeOrderResults.dalnetix.com/2012/01/01", prefix = "b"),
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "i")
})
public class CompleteProductPurchaseWithCustomerReturnResult {
    // The ResponseStatus element is stored under the name status; it must parse as an int or
    // deserialization fails.
    @Element(name = "ResponseStatus")
    private int status;

    // Optional here, so getOrderId returns null when the reply has no OrderId.
    @Element(name = "OrderId", required = false)
    @Namespace(reference = "http://completeOrderResults.dalnetix.com/2012/01/01")
    private String orderId;

    @Element(name = "UserProfiles", required = false)
    @Namespace(reference = "http://completeOrderResults.dalnetix.com/2012/01/01")
    private UserProfiles profiles;

    // The only required element besides ResponseStatus, so a reply missing Customer fails to
    // deserialize.
    @Element(name = "Customer")
    @Namespace(reference = "http://completeOrderResults.dalnetix.com/2012/01/01")
    private Customer customer;

    @Element(name = "Message", required = false)
    private String message;

    @Element(name = "FormattedReceiptText", required = false)
    @Namespace(reference = "http://completeOrderResults.dalnetix.com/2012/01/01")
    private String formattedReceiptText;

    public CompleteProductPurchaseWithCustomerReturnResult() {
    }

    /**
     * Gets status.
     * 
     * @return the status
     */
    public int getStatus() {
        return status;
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
     * Gets profiles.
     * 
     * @return the profiles
     */
    public UserProfiles getProfiles() {
        return profiles;
    }

    /**
     * Gets customer.
     * 
     * @return the customer
     */
    public Customer getCustomer() {
        return customer;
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
     * Gets formattedReceiptText.
     * 
     * @return the formattedReceiptText
     */
    public String getFormattedReceiptText() {
        return formattedReceiptText;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Appends profiles and customer through their own toString, and any null field prints as
        // null.
        sb.append("CompleteProductPurchaseWithCustomerReturnResult")
                .append(", status=").append(status)
                .append(", orderId=").append(this.orderId)
                .append(", profiles=").append(this.profiles)
                .append(", customer=").append(this.customer)
                .append(", message=").append(this.message)
                .append(", formattedReceiptText=").append(formattedReceiptText);
        return sb.toString();
    }
}
