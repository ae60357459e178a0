package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

/**
 * Customer returned by CompleteProductPurchaseWithCustomerReturn. The same six elements as the
 * ksoap CustomerResponse, in the customer namespace; only CustomerId is required. Serializable
 * because it is kept in the guest purchase history cache.
 */
public class Customer implements Serializable {

    private static final long serialVersionUID = 3128466601553617045L;

    @Element(name = "CustomerId")
    @Namespace(reference = "http://customer.dalnetix.com/2011/02/01")
    private Integer customerId;

    @Element(name = "BirthDate", required = false)
    @Namespace(reference = "http://customer.dalnetix.com/2011/02/01")
    private String birthDate;

    @Element(name = "Email", required = false)
    @Namespace(reference = "http://customer.dalnetix.com/2011/02/01")
    private String email;

    @Element(name = "FirstName", required = false)
    @Namespace(reference = "http://customer.dalnetix.com/2011/02/01")
    private String firstName;

    @Element(name = "MiddleInitial", required = false)
    @Namespace(reference = "http://customer.dalnetix.com/2011/02/01")
    private String middleInitial;

    @Element(name = "LastName", required = false)
    @Namespace(reference = "http://customer.dalnetix.com/2011/02/01")
    private String lastName;

    public Customer() {
    }

    /**
     * Gets customerId.
     * 
     * @return the customerId
     */
    public Integer getCustomerId() {
        return customerId;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Customer")
                .append(", customerId=").append(customerId)
                .append(", email=").append(email)
                .append(", firstName=").append(firstName)
                .append(", lastName=").append(lastName);
        return sb.toString();
    }
}
