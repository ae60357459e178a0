/*
 * Pairs a status section with a summary data section. Both are fixed in the constructor, since the
 * class has no setters.
 */
package com.pelvivio.rtp.android.api.resp;

import java.io.Serializable;

public class SYAPISummary implements Serializable {

    private static final long serialVersionUID = -3291919856945060934L;

    private SYAPIStatus status;//status section
    private SYAPISummaryData summaryData;//data section

    public SYAPISummary(SYAPIStatus status, SYAPISummaryData summaryData) {
        this.status = status;
        this.summaryData = summaryData;
    }

    public SYAPIStatus getStatus() {
        return status;
    }

    public SYAPISummaryData getSummaryData() {
        return summaryData;
    }

    /**
     * Dereferences both status and summaryData, so it throws NullPointerException if either was
     * passed to the constructor as null. Only trackCount is printed from the data section.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SYAPISummary").append(" {\n")
                .append("\tstatus")
                .append(", code=").append(status.getCode())
                .append(", message=").append(status.getMessage())
                .append("\n")
                .append("\tdata")
                .append(", trackCount=").append(summaryData.getTrackCount())
                .append("\n")
                .append("}");
        return sb.toString();
    }
}
