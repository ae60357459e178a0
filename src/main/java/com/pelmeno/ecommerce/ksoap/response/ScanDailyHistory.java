package com.pelmeno.ecommerce.ksoap.response;

import com.pelmeno.ecommerce.ksoap.KsoapVector;

import org.ksoap2.serialization.PropertyInfo;

public class ScanDailyHistory extends KsoapVector<ScanDailyHistoryEntry> {
    /** Update this value if the structure of this class changes. */
    private static final long serialVersionUID = 0L;

    @Override
    public void setElementPropertyInfo(PropertyInfo pi) {
        // Each repeated Scan child, in no namespace, is read as a ScanDailyHistoryEntry.
        pi.type = ScanDailyHistoryEntry.class;
        pi.name = "Scan";
        pi.namespace = "";
    }
}
