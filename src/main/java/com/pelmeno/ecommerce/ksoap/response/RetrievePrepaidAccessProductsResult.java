/*
 * Maps a result element whose only child, AccessProducts, becomes an AccessProducts object for
 * ksoap2. At index 0 getPropertyInfo reports the child's name, empty namespace and type. ksoap2
 * then passes the parsed value to setProperty, and getAccessProducts exposes it.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrievePrepaidAccessProductsResult implements KvmSerializable {
    private static final int ACCESS_PRODUCS_INDEX = 0;

    private static final int MAX_INDEX = 1;

    /**
     * Preset to an empty instance, so getAccessProducts is non-null until setProperty is given
     * null.
     */
    private AccessProducts mAccessProducts = new AccessProducts();

    public AccessProducts getAccessProducts() {
        return mAccessProducts;
    }

    @Override
    public Object getProperty(int ndx) {
        switch (ndx) {
            case ACCESS_PRODUCS_INDEX:
                return mAccessProducts;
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
            case ACCESS_PRODUCS_INDEX:
                info.setName("AccessProducts");
                info.setNamespace("");
                info.setType(AccessProducts.class);
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }

    @Override
    public void setProperty(int ndx, Object obj) {
        switch (ndx) {
            case ACCESS_PRODUCS_INDEX:
                // Replaces the preset instance with the parsed one; other types throw
                // ClassCastException.
                mAccessProducts = (AccessProducts) obj;
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }
}
