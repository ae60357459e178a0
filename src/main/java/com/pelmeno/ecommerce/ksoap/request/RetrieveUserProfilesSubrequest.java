/*
 * Holds the search body for RetrieveUserProfiles: a customer id and a list of profile names,
 * exposed to kSOAP as two properties. The names are wrapped in a nested ProfileNames vector that
 * is itself KvmSerializable. Names enter only through addProfileName, both from the constructor
 * list and afterwards, so the list only grows. The serializer reads index 0 and then index 1. Each
 * profile name becomes its own child element named string.
 */
package com.pelmeno.ecommerce.ksoap.request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveUserProfilesSubrequest implements KvmSerializable
{
    private static final int MAX_INDEX = 2;
    private static final int CUSTOMER_ID_INDEX = 0;
    private static final int PROFILES_INDEX = 1;

    private Integer mCustomerId;
    
    /**
     * This field is created at construction and never reassigned, so it is never null. With no
     * names it has zero properties, and UserProfiles then carries no child elements.
     */
    private ProfileNames mProfileNames = new ProfileNames();
    
    public RetrieveUserProfilesSubrequest(Integer id, List<String> profileNames)
    {
        super();
        
        mCustomerId = id;
        // A null list throws NullPointerException here. For a list ["a", "b"], the names are added
        // in order and sent at indices 0 and 1.
        for(String profileName : profileNames)
        {
            addProfileName(profileName);
        }
    }
    
    public RetrieveUserProfilesSubrequest()
    {
        // Starts with no customer id, so setCustomId must be called before serializing, or
        // getProperty(0) throws.
        this(null, new ArrayList<String>());
    }
    
    public void setCustomId(Integer id)
    {
        this.mCustomerId = id;
    }
    
    public void addProfileName(String profileName)
    {
        mProfileNames.add(profileName);
    }
    
    @Override
    public Object getProperty(int index)
    {
        switch(index)
        {
        case CUSTOMER_ID_INDEX:
        {
            if(mCustomerId == null)
                throw new IllegalStateException("Customer id is not specified!");
            
            return mCustomerId;
        }
        
        case PROFILES_INDEX:
        {
            if(mProfileNames == null)
                throw new IllegalStateException("Profiles are not specified!");
            
            return mProfileNames;
        }
        
        default:
            // An unknown index here raises IllegalStateException, where the request classes raise
            // IllegalArgumentException.
            throw new IllegalStateException("Illegal property index.");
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
            info.setType(String.class);
            info.setName("CustomerId");
            info.setNamespace("http://userProfileRequest.dalnetix.com/2011/02/01");
            return;
        }
        
        case PROFILES_INDEX:
        {
            info.setType(ProfileNames.class);
            info.setName("UserProfiles");
            info.setNamespace("http://userProfileRequest.dalnetix.com/2011/02/01");
            return;
        }
        
        default:
            throw new IllegalStateException("Illegal property index.");
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {
        throw new UnsupportedOperationException(String.valueOf(RetrieveUserProfilesSubrequest.class) + " deserializer is not impleted");
    }
    
    /**
     * Vector supplies storage and order, and the KvmSerializable methods map each stored name to
     * one property at the same index.
     */
    private static final class ProfileNames extends Vector<String> implements KvmSerializable
    {
        private static final long serialVersionUID = 0L;

        @Override
        public Object getProperty(int index)
        {
            return get(index);
        }

        @Override
        public int getPropertyCount()
        {
            return size();
        }

        @Override
        public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
        {
            // Every element shares one name, namespace and type, so the index is not consulted.
            info.setName("string");
            info.setNamespace("http://schemas.microsoft.com/2003/10/Serialization/Arrays");
            info.setType(String.class);
        }

        @Override
        public void setProperty(int index, Object value)
        {
            throw new UnsupportedOperationException(String.valueOf(ProfileNames.class) + " deserializer is not impleted");
        }
        
    }
}
