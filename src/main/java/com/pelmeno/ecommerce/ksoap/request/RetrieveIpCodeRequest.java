/*
 * Describes the RetrieveIpCode SOAP call for kSOAP serialization. The outer object is the
 * operation element, and its single property is the nested Request. Request in turn exposes two
 * string children, the media lookup type at index 0 and the media code at index 1. The serializer
 * asks each object for its property count, then for the info and value at each index, so both
 * switches in Request must use the same index constants. The endpoint is read from the shared app
 * settings on every getUrl call, and neither object can be filled from a response because
 * setProperty throws.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveIpCodeRequest extends SoapObjectRequestInterface
{
    /**
     * Payload sent as the only child. It is null only if the constructor was given null, and then
     * serialization fails in getProperty.
     */
    Request mRequest;
    
    public RetrieveIpCodeRequest(Request request)
    {
        super("http://mediaservice.dalnetix.com/2012/01/00", "RetrieveIpCode");
        mRequest = request;
    }

    @Override
    public String getUrl()
    {
        return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getMediaLookupServiceURL();
    }
    
    @Override
    public Object getProperty(int index)
    {
        if(mRequest == null)
            throw new IllegalStateException("Request is not specified.");
        
        return mRequest;
    }

    @Override
    public int getPropertyCount()
    {
        return 1;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        info.setType(Request.class);
        info.setName("request");
        info.setNamespace("http://mediaservice.dalnetix.com/2012/01/00");
    }
    
    public static class Request implements KvmSerializable
    {
        /**
         * This is the property count, one past the last index, not the highest index itself.
         */
        private static final int MAX_INDEX = 2;
        private static final int MEDIA_LOOKUP_TYPE_INDEX = 0;
        private static final int MEDIA_CODE_INDEX = 1;
        
        private String mMediaLookupType;
        private String mMediaCode;

        public Request(String mediaLookupType, String mediaCode)
        {
            super();
            this.mMediaLookupType = mediaLookupType;
            this.mMediaCode = mediaCode;
        }

        @Override
        public Object getProperty(int index)
        {
            switch(index)
            {
            case MEDIA_LOOKUP_TYPE_INDEX:
                // Each case passes its field to KsoapSpec.requireValue under the element name
                // before returning it.
                KsoapSpec.requireValue(mMediaLookupType, "MediaLookupType");
                return mMediaLookupType;
                
            case MEDIA_CODE_INDEX:
                KsoapSpec.requireValue(mMediaCode, "MediaCode");
                return mMediaCode;
                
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
            case MEDIA_LOOKUP_TYPE_INDEX:
                info.setType(String.class);
                info.setName("MediaLookupType");
                info.setNamespace("http://retrieveIpCodeRequest.dalnetix.com/2012/01/01");
                break;
                
            case MEDIA_CODE_INDEX:
                info.setType(String.class);
                info.setName("MediaCode");
                info.setNamespace("http://retrieveIpCodeRequest.dalnetix.com/2012/01/01");
                break;
                
            default:
                throw new IllegalArgumentException("Unknown property index");
            }
        }

        @Override
        public void setProperty(int index, Object value)
        {
            throw new UnsupportedOperationException(String.valueOf(Request.class) + " deserializer is not impleted");
        }
    }
}
