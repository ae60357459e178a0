/*
 * Maps a result element with two children, a TransactionHistory list and an UnknownError string,
 * for ksoap2's KvmSerializable reading. Only the transaction list is kept. ksoap2 learns each
 * child's name and type from getPropertyInfo and passes the parsed values to setProperty, where
 * index 0 replaces the list and index 1 is dropped.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveResortChargeTransactionHistoryResult implements KvmSerializable {
    private static final int TRANSACTIONS_INDEX = 0;
    private static final int UNKNOWN_ERROR_INDEX = 1;

    private static final int MAX_INDEX = 2;

    /**
     * Preset to an empty list, so getTransactions is non-null before any value arrives.
     */
    private Transactions mTransactions = new Transactions();

    public Transactions getTransactions() {
        return mTransactions;
    }

    @Override
    public Object getProperty(int ndx) {
        Object rval;
        switch (ndx) {
            case TRANSACTIONS_INDEX:
                rval = mTransactions;
                break;
            case UNKNOWN_ERROR_INDEX:
                // Nothing is stored for UnknownError, so this slot reads back as an empty string
                // whatever was received.
                rval = "";
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
        return rval;
    }

    @Override
    public int getPropertyCount() {
        return MAX_INDEX;
    }

    @Override
    public void getPropertyInfo(int ndx, Hashtable map, PropertyInfo info) {
        switch (ndx) {
            case TRANSACTIONS_INDEX:
                info.setName("TransactionHistory");
                info.setNamespace("");
                info.setType(Transactions.class);
                break;
            case UNKNOWN_ERROR_INDEX:
                info.setName("UnknownError");
                info.setNamespace("");
                info.setType(PropertyInfo.STRING_CLASS);
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }

    @Override
    public void setProperty(int ndx, Object obj) {
        switch (ndx) {
            case TRANSACTIONS_INDEX:
                mTransactions = (Transactions) obj;
                break;
            case UNKNOWN_ERROR_INDEX:
                // Declaring this slot lets an UnknownError element map to a known property, but
                // its value is discarded here.
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }
}
