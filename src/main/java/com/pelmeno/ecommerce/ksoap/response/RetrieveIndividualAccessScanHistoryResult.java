/*
 * Maps a result element whose only child, ScanHistory, is a list of individual scan entries.
 * ksoap2 reads the child's name, empty namespace and ScanHistory type from getPropertyInfo at
 * index 0. It then stores the parsed list through setProperty, and getScanHistory returns it.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveIndividualAccessScanHistoryResult implements KvmSerializable {
    private static final int SCAN_HISTORY_INDEX = 0;

    private static final int MAX_INDEX = 1;

    /**
     * Preset to an empty list, so getScanHistory yields an empty list rather than null before
     * anything is set.
     */
    private ScanHistory mScanHistory = new ScanHistory();

    public ScanHistory getScanHistory() {
        return mScanHistory;
    }

    @Override
    public Object getProperty(int ndx) {
        switch (ndx) {
            case SCAN_HISTORY_INDEX:
                return mScanHistory;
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
            case SCAN_HISTORY_INDEX:
                info.setName("ScanHistory");
                info.setNamespace("");
                info.setType(ScanHistory.class);
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }

    @Override
    public void setProperty(int ndx, Object obj) {
        switch (ndx) {
            case SCAN_HISTORY_INDEX:
                // Replaces the preset list with the one ksoap2 built; a null argument leaves the
                // field null.
                mScanHistory = (ScanHistory) obj;
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }
}
