/*
 * Maps a SOAP result element whose only child, ScanDailyHistory, becomes a ScanDailyHistory list
 * through ksoap2's KvmSerializable protocol. ksoap2 gets the count from getPropertyCount. It then
 * gets the child's name, empty namespace and type from getPropertyInfo at index 0. It hands the
 * parsed list to setProperty, and getScanHistory returns it.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveDailyAccessSummaryHistoryResult implements KvmSerializable {
    private static final int SCAN_HISTORY_INDEX = 0;

    private static final int MAX_INDEX = 1;

    /**
     * Starts as an empty list, so getScanHistory is non-null unless setProperty is given null.
     */
    private ScanDailyHistory mScanDailyHistory = new ScanDailyHistory();

    public ScanDailyHistory getScanHistory() {
        return mScanDailyHistory;
    }

    @Override
    public Object getProperty(int ndx) {
        switch (ndx) {
            case SCAN_HISTORY_INDEX:
                return mScanDailyHistory;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }

    @Override
    public int getPropertyCount() {
        // Index 0 is the only valid slot; the value 1 is the count of slots, not an index.
        return MAX_INDEX;
    }

    @Override
    public void getPropertyInfo(int ndx, Hashtable map, PropertyInfo info) {
        switch (ndx) {
            case SCAN_HISTORY_INDEX:
                info.setName("ScanDailyHistory");
                info.setNamespace("");
                info.setType(ScanDailyHistory.class);
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }

    @Override
    public void setProperty(int ndx, Object obj) {
        switch (ndx) {
            case SCAN_HISTORY_INDEX:
                mScanDailyHistory = (ScanDailyHistory) obj;
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }
}
