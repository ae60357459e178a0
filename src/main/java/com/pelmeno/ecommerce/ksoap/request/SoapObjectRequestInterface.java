/*
 * Base for the outgoing SOAP operation objects. It passes the operation namespace and name to
 * SoapObject, blocks deserialization by throwing from setProperty, and requires each subclass to
 * supply its endpoint through getUrl.
 */
package com.pelmeno.ecommerce.ksoap.request;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;

public abstract class SoapObjectRequestInterface extends SoapObject implements KvmSerializable
{
    public SoapObjectRequestInterface(String namespace, String name)
    {
        super(namespace, name);
    }

    @Override
    public void setProperty(int index, Object value)
    {
        throw new UnsupportedOperationException(getClass().getName() + " deserializer is not impleted");
    }
    
    public abstract String getUrl();
}
