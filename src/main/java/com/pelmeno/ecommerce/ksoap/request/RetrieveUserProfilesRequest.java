/*
 * Describes the RetrieveUserProfiles SOAP call, whose single child element, named request, wraps a
 * RetrieveUserProfilesSubrequest carrying the customer id and profile names. The subrequest can be
 * replaced with setSubrequest before sending. It is checked only when the serializer reads the
 * property, which throws IllegalStateException if it is null.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class RetrieveUserProfilesRequest extends SoapObjectRequestInterface
{
    RetrieveUserProfilesSubrequest mSubrequest;

    public RetrieveUserProfilesRequest(RetrieveUserProfilesSubrequest subRequest)
    {
        super("http://RTP.PelmeNo.CrmUserService", "RetrieveUserProfiles");
        mSubrequest = subRequest;
    }

    @Override
    public String getUrl()
    {
        return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getCrmUserServiceURL();
    }
    
    public void setSubrequest(RetrieveUserProfilesSubrequest subrequest)
    {
        this.mSubrequest = subrequest;
    }
    
    public RetrieveUserProfilesSubrequest getSubrequest()
    {
        return mSubrequest;
    }

    @Override
    public Object getProperty(int index)
    {
        if(mSubrequest == null)
            throw new IllegalStateException("Search criteria is not specified.");
        
        return mSubrequest;
    }

    @Override
    public int getPropertyCount()
    {
        return 1;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        // The index is ignored because there is one property. Declaring the subrequest class as
        // the type lets kSOAP write it through its own KvmSerializable properties.
        info.setType(RetrieveUserProfilesSubrequest.class);
        info.setName("request");
        info.setNamespace("http://RTP.PelmeNo.CrmUserService");
    }
}
