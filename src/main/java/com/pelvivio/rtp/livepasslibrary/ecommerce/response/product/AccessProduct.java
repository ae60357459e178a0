/*
 * Holds one prepaid access product that Simple XML builds from a response, filling each annotated
 * field from the child element of the same name. Every element here is required, so a missing one
 * fails deserialization. Callers read the values through getters. They test whether a product can
 * be used with isActive, which combines the status code with the expiration day. They sort
 * products with compareTo, which orders by transaction id and then by access code. Serializable
 * lets instances pass through Java serialization, keyed by the fixed serialVersionUID.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;

/**
 * AccessProduct
 * 
 */
public class AccessProduct implements Serializable, Comparable<AccessProduct> {
    private final static String TAG = "AccessProduct";
    /**
     * Kept constant so that previously serialized instances still match this class; changing the
     * fields incompatibly without care breaks reading them back.
     */
    private static final long serialVersionUID = -6923289818423405570L;

    @Element(name = "AccessCode")
    private String accessCode;

    @Element(name = "ProductHeaderDescription")
    private String productHeaderDescription;

    @Element(name = "PrepaidAccessStatusDescription")
    private String prepaidAccessStatusDescription;

    @Element(name = "PrepaidAccessStatusCode")
    private String prepaidAccessStatusCode;

    @Element(name = "ProductDescription")
    private String productDescription;

    @Element(name = "SaleLocationDescription")
    private String saleLocationDescription;

    /**
     * Read into a Date by Simple XML; isActive uses only the calendar day of the expiration date
     * below, not its time.
     */
    @Element(name = "EffectiveDate")
    private Date effectiveDate;

    @Element(name = "ExpirationDate")
    private Date expirationDate;

    @Element(name = "TransactionId")
    private long transactionId;

    /**
     * Gets accessCode.
     * 
     * @return the accessCode
     */
    public String getAccessCode() {
        return accessCode;
    }

    /**
     * Gets productHeaderDescription.
     * 
     * @return the productHeaderDescription
     */
    public String getProductHeaderDescription() {
        return productHeaderDescription;
    }

    /**
     * Gets prepaidAccessStatusDescription.
     * 
     * @return the prepaidAccessStatusDescription
     */
    public String getPrepaidAccessStatusDescription() {
        return prepaidAccessStatusDescription;
    }

    /**
     * Gets prepaidAccessStatusCode.
     * 
     * @return prepaidAccessStatusCode.
     */
    public String getPrepaidAccessStatusCode() {
        return prepaidAccessStatusCode;
    }

    /**
     * Gets productDescription.
     * 
     * @return the productDescription
     */
    public String getProductDescription() {
        return productDescription;
    }

    /**
     * Gets saleLocationDescription.
     * 
     * @return the saleLocationDescription
     */
    public String getSaleLocationDescription() {
        return saleLocationDescription;
    }

    /**
     * Gets effectiveDate.
     * 
     * @return the effectiveDate
     */
    public Date getEffectiveDate() {
        return effectiveDate;
    }

    /**
     * Gets expirationDate.
     * 
     * @return the expirationDate
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Gets transactionId.
     * 
     * @return the transactionId
     */
    public long getTransactionId() {
        return transactionId;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Lists every field in declaration order and ends with a newline, so several products
        // appended one after another print one per line.
        StringBuilder sb = new StringBuilder();
        sb.append("AccessProduct, ")
            .append("accessCode=").append(accessCode)
            .append(", productHeaderDescription=").append(productHeaderDescription)
            .append(", prepaidAccessStatusDescription=").append(prepaidAccessStatusDescription)
            .append(", prepaidAccessStatusCode=").append(prepaidAccessStatusCode)
            .append(", productDescription=").append(productDescription)
            .append(", saleLocationDescription=").append(saleLocationDescription)
            .append(", effectiveDate=").append(effectiveDate)
            .append(", expirationDate=").append(expirationDate)
            .append(", transactionId=").append(transactionId)
            .append("\n");

        return sb.toString();
    }

    /**
     * Returns true only when the status code is exactly the string "1" and an expiration date is
     * present; any other code, a null code or a null date gives false without looking at the
     * clock.
     */
    public boolean isActive() {
        boolean active = false;

        if ("1".equals(prepaidAccessStatusCode)) {
            if (expirationDate != null) {
                // Compare by calendar day only, so the product stays active through its expiration day
                Date currentDate = new Date();
                // yyyyMMdd strings sort in the same order as the days they represent, so a string
                // compare gives day order in the device's default time zone. When today and the
                // expiration day format to the same string, compareTo returns 0 and the product is
                // still active; on the following day the result is positive and isActive returns
                // false.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                active = sdf.format(currentDate).compareTo(sdf.format(expirationDate)) <= 0;
            }
        }

        return active;
    }

    /**
     * Sorts ascending by transactionId: if this id is 5 and the other's is 7 the result is -1, so
     * this product comes first. Equal ids fall back to comparing the other's access code against
     * this one, so access codes sort descending, and both codes must be non-null in that case.
     */
    @Override
    public int compareTo(AccessProduct another) {
        return another.getTransactionId() > getTransactionId() ? -1 : another.getTransactionId() < getTransactionId() ? 1 : another.getAccessCode().compareTo(getAccessCode());
    }
}
