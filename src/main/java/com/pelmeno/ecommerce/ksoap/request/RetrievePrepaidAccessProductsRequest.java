/*
 * Describes the RetrievePrepaidAccessProducts SOAP call. Its single child element carries the user
 * id under the name customerId, and the endpoint is the CRM user service URL read from the shared
 * app settings on each getUrl call.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class RetrievePrepaidAccessProductsRequest extends SoapObjectRequestInterface
{
    Integer mUserId;

    public RetrievePrepaidAccessProductsRequest(Integer userId)
    {
        super("http://RTP.PelmeNo.CrmUserService", "RetrievePrepaidAccessProducts");
        mUserId = userId;
    }

    @Override
    public String getUrl()
    {
        return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getCrmUserServiceURL();
    }
    
    public Integer getUserId()
    {
        return mUserId;
    }

    @Override
    public Object getProperty(int index)
    {
        // Index 0 returns the user id as stored, null included, and any other index throws.
        switch(index)
        {
        case 0:
        {
            return mUserId;
        }
        default:
            throw new IllegalArgumentException("Unknown property index");
        }
    }

    @Override
    public int getPropertyCount()
    {
        return 1;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        // The index is ignored because there is one property, and the user id is written under the
        // element name customerId.
        info.setType(Integer.class);
        info.setName("customerId");
        info.setNamespace("http://RTP.PelmeNo.CrmUserService");
    }
}
