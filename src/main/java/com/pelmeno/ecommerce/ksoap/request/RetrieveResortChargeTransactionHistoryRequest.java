/*
 * Describes the RetrieveResortChargeTransactionHistory SOAP call with two children: the customer
 * id at index 0 and the resort charge payment code at index 1. The call is sent to the CRM user
 * service URL from the shared app settings. getPropertyInfo and getProperty switch on the same
 * index constants, and each passes its field to KsoapSpec.requireValue. As a result, every value
 * goes through that call once for the info lookup and again when it is read.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class RetrieveResortChargeTransactionHistoryRequest extends SoapObjectRequestInterface
{
    /**
     * This is the property count, not the highest index, so only indices 0 and 1 are valid.
     */
    private static final int MAX_INDEX = 2;
    private static final int CUSTOMER_ID_INDEX = 0;
    private static final int PAYMENT_CODE_INDEX = 1;
    
    Integer mCustomerId;
    /**
     * Because this is a primitive int, it always holds a number. It is boxed to an Integer when
     * getProperty returns it.
     */
    int mPaymentCode;

    public RetrieveResortChargeTransactionHistoryRequest(Integer userId, int paymentCode)
    {
        super("http://RTP.PelmeNo.CrmUserService", "RetrieveResortChargeTransactionHistory");
        mCustomerId = userId;
        mPaymentCode = paymentCode;
    }

    @Override
    public String getUrl()
    {
        return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getCrmUserServiceURL();
    }
    
    public Integer getUserId()
    {
        return mCustomerId;
    }
    
    public int getPaymentCode()
    {
        return mPaymentCode;
    }

    @Override
    public Object getProperty(int index)
    {
        switch(index)
        {
        case CUSTOMER_ID_INDEX:
        {
            KsoapSpec.requireValue(mCustomerId, "CustomerId");
            return mCustomerId;
        }
        
        case PAYMENT_CODE_INDEX:
        {
            KsoapSpec.requireValue(mPaymentCode, "mPaymentCode");
            return mPaymentCode;
        }
        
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
        switch(index)
        {
        case CUSTOMER_ID_INDEX:
        {
            KsoapSpec.requireValue(mCustomerId, "CustomerId");
            info.setType(Integer.class);
            info.setName("customerId");
            info.setNamespace("http://RTP.PelmeNo.CrmUserService");
            return;
        }
        
        case PAYMENT_CODE_INDEX:
        {
            KsoapSpec.requireValue(mPaymentCode, "PaymentCode");
            info.setType(Integer.class);
            // The getter calls this value paymentCode, but it is written under the element name
            // resortChargePaymentCode.
            info.setName("resortChargePaymentCode");
            info.setNamespace("http://RTP.PelmeNo.CrmUserService");
            return;
        }
        
        default:
            throw new IllegalArgumentException("Unknown property index");
        }
    }
}
