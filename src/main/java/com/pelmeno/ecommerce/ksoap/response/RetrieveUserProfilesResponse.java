/*
 * Wraps a SOAP response body that holds one RetrieveUserProfilesResult element for ksoap2's
 * KvmSerializable reading. Index 0 is described by getPropertyInfo with the element name, service
 * namespace and result type. The parsed child arrives through setProperty, and getResult returns
 * it.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveUserProfilesResponse implements KvmSerializable {
    private static final int RESULT_INDEX = 0;

    private static final int MAX_INDEX = 1;

    /**
     * Null until setProperty stores a value at index 0, so callers of getResult can see null.
     */
    private RetrieveUserProfilesResult mResult;

    public RetrieveUserProfilesResult getResult() {
        return mResult;
    }

    @Override
    public Object getProperty(int ndx) {
        switch (ndx) {
            case RESULT_INDEX:
                return mResult;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }

    @Override
    public int getPropertyCount() {
        return MAX_INDEX;
    }

    @Override
    public void getPropertyInfo(int ndx, Hashtable map, PropertyInfo info) {
        switch (ndx) {
            case RESULT_INDEX:
                info.setName("RetrieveUserProfilesResult");
                info.setNamespace("http://RTP.PelmeNo.CrmUserService");
                info.setType(RetrieveUserProfilesResult.class);
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }

    @Override
    public void setProperty(int ndx, Object obj) {
        switch (ndx) {
            case RESULT_INDEX:
                // A value of any other type throws ClassCastException; null is stored as null.
                mResult = (RetrieveUserProfilesResult) obj;
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }
}
