/*
 * Reads a Retrieve IP Code SOAP response in two levels through ksoap2's KvmSerializable protocol.
 * The outer object has one property, RetrieveIpCodeResult at index 0, whose type is the nested
 * class. ksoap2 parses that child element into a RetrieveIpCodeResult and stores it with
 * setProperty. The nested class maps three child elements, a response status, a message and a
 * customer id, to indexes 0 to 2, each with its own namespace and type. Callers get the result
 * with getResult, then read getStatus, which can be compared with STATUS_OK, and the message and
 * customer id.
 */
package com.pelmeno.ecommerce.ksoap.response;

import android.util.Log;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The object representing a Retrieve IP Code SOAP response.
 */
public class RetrieveIpCodeResponse implements KvmSerializable {
    private static final String TAG = "RetrieveIpCodeResponse";

    private static final int RESULT_INDEX = 0;

    private static final int MAX_INDEX = 1;

    private RetrieveIpCodeResult mRetrieveIpCodeResult;

    public RetrieveIpCodeResult getResult() {
        return mRetrieveIpCodeResult;
    }

    /**
     * Object representing the result of an Retrieve IP Code request.
     */
    public static class RetrieveIpCodeResult implements KvmSerializable {
        public static final int STATUS_OK = 0;

        private static final int STATUS_INDEX = 0;
        private static final int MESSAGE_INDEX = 1;
        private static final int CUSTOMER_ID_INDEX = 2;

        private static final int MAX_INDEX = 3;

        /**
         * Primitive int, so it reads 0, equal to STATUS_OK, until setProperty sets index 0.
         */
        private int mStatus;
        private String mMessage;
        /**
         * Boxed Integer, so unlike mStatus it stays null when no customer id has been set.
         */
        private Integer mCustomerId;

        public int getStatus() {
            return mStatus;
        }

        public String getMessage() {
            return mMessage;
        }

        public Integer getCustomerId() {
            return mCustomerId;
        }

        @Override
        public Object getProperty(int ndx) {
            Object rval;
            switch (ndx) {
                case STATUS_INDEX:
                    // The int is boxed to an Integer when returned through the Object slot.
                    rval = mStatus;
                    break;
                case MESSAGE_INDEX:
                    rval = mMessage;
                    break;
                case CUSTOMER_ID_INDEX:
                    rval = mCustomerId;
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
                case STATUS_INDEX:
                    info.setName("ResponseStatus");
                    info.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
                    info.setType(Integer.class);
                    break;
                case MESSAGE_INDEX:
                    info.setName("Message");
                    info.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
                    info.setType(String.class);
                    break;
                case CUSTOMER_ID_INDEX:
                    info.setName("CustomerId");
                    info.setNamespace("http://retrieveIpCodeResponse.dalnetix.com/2012/01/01");
                    info.setType(Integer.class);
                    break;
                default:
                    throw new IllegalArgumentException("Illegal property index");
            }
        }

        @Override
        public void setProperty(int ndx, Object obj) {
            switch (ndx) {
                case STATUS_INDEX:
                    // Unboxing cast: a null value throws NullPointerException and a non-Integer
                    // value throws ClassCastException.
                    mStatus = (Integer) obj;
                    break;
                case MESSAGE_INDEX:
                    mMessage = (String) obj;
                    break;
                case CUSTOMER_ID_INDEX:
                    // Plain reference cast, so a null value is stored as null here instead of
                    // failing as it does at index 0.
                    mCustomerId = (Integer) obj;
                    break;
                default:
                    throw new IllegalArgumentException("Illegal property index");
            }
        }

        @Override
        public String toString() {
            // For a fresh result this builds the class name, a colon, a line break and then
            // "{mStatus:0; mMessage:null; mCustomerId:null}". Each label is paired with the value
            // at the same array index, and "; " goes before every pair except the first.
            String rval = getClass().getSimpleName() + ":\n{";
            String[] label = {"mStatus", "mMessage", "mCustomerId"};
            Object[] fields = {mStatus, mMessage, mCustomerId};
            for (int i=0; i < label.length; i++) {
                String outTxt = label[i] + ":" + fields[i];
                if (i > 0) rval += "; ";
                rval += outTxt;
            }
            return rval + "}";
        }
    }

    @Override
    public Object getProperty(int ndx) {
        switch (ndx) {
            case RESULT_INDEX:
                return mRetrieveIpCodeResult;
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
        // Logs the requested index and the map's contents at debug level on every call, before the
        // index lookup.
        Log.d(TAG, "index=" + ndx + ", properties=" + map);
        switch (ndx) {
            case RESULT_INDEX:
                info.setName("RetrieveIpCodeResult");
                info.setNamespace("http://mediaservice.dalnetix.com/2012/01/00");
                info.setType(RetrieveIpCodeResult.class);
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }

    @Override
    public void setProperty(int ndx, Object obj) {
        switch (ndx) {
            case RESULT_INDEX:
                mRetrieveIpCodeResult = (RetrieveIpCodeResult) obj;
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }
}
