/*
 * Holds reload product search criteria, made up of a product date, an RFID string and a Customer.
 * These are exposed to kSOAP as three properties in that order. The setters can change any field
 * until serialization. The date is converted to text with KsoapSpec.DATE_FORMATTER each time
 * getProperty(0) is read, while the RFID and Customer are returned exactly as stored. The object
 * cannot be filled from a response, because setProperty throws.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RfidReloadProductSearchCriteria implements KvmSerializable
{
    /**
     * This is the property count, so the valid indices are 0 to 2.
     */
    private static final int MAX_INDEX = 3;
    private static final int PRODUCT_DATE_INDEX = 0;
    private static final int RFID_INDEX = 1;
    private static final int CUSTOMER_INDEX = 2;
    
    private Date mProductDate;
    private String mRfid;
    private Customer mCustomer;
    
    public RfidReloadProductSearchCriteria(Date date, String rfid, Customer customer)
    {
        super();
        this.mProductDate = date;
        this.mRfid = rfid;
        this.mCustomer = customer;
    }

    public void setDate(Date date)
    {
        this.mProductDate = date;
    }
    
    public Date getDate()
    {
        return mProductDate;
    }

    public String getRfid()
    {
        return mRfid;
    }

    public void setRfid(String rfid)
    {
        this.mRfid = rfid;
    }

    public void setCustomer(Customer customer)
    {
        this.mCustomer = customer;
    }

    public Customer getCustomer()
    {
        return mCustomer;
    }
    
    @Override
    public Object getProperty(int index)
    {
        switch(index)
        {
        case PRODUCT_DATE_INDEX:
            // The date is sent as formatted text, which is why getPropertyInfo declares String for
            // ProductDate rather than Date.
            return KsoapSpec.DATE_FORMATTER.format(mProductDate);
        case RFID_INDEX:
            return mRfid;
        case CUSTOMER_INDEX:
            return mCustomer;
        default:
            throw new IllegalArgumentException("Unknown property index");
        }
    }

    @Override
    public int getPropertyCount()
    {
        return MAX_INDEX;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        // This switch mirrors getProperty index by index. Keeping the two in step keeps each
        // element name paired with its value.
        switch(index)
        {
        case PRODUCT_DATE_INDEX:
            info.setType(String.class);
            info.setName("ProductDate");
            info.setNamespace("http://rfidReloadProductSearchCriteria.dalnetix.com/2011/02/01");
            return;
        case RFID_INDEX:
            info.setType(String.class);
            info.setName("Rfid");
            info.setNamespace("http://rfidReloadProductSearchCriteria.dalnetix.com/2011/02/01");
            return;
        case CUSTOMER_INDEX:
            info.setType(Customer.class);
            info.setName("Customer");
            info.setNamespace("http://rfidReloadProductSearchCriteria.dalnetix.com/2011/02/01");
            return;
        default:
            throw new IllegalArgumentException("Unknown property index");
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {
        throw new UnsupportedOperationException(String.valueOf(RfidReloadProductSearchCriteria.class) + " deserializer is not impleted");
    }

}
