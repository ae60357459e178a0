/*
 * Holds the single required scan element of a summary history as a Scan.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import org.simpleframework.xml.Element;

/**
 * ScanSummaryHistory
 * 
 */
public class ScanSummaryHistory {

    @Element(name = "scan")
    private Scan scan;
}
