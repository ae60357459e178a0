/*
 * Holds the ScanSummaries list of an access-summary-history result as its only ksoap2 property.
 * The constructor starts with an empty ScanSummaries, so getScanSummaries has a list before
 * deserialization. setProperty replaces it with the list ksoap2 builds.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveAccessSummaryHistoryResult implements KvmSerializable {

	private static final int SCAN_SUMMARIES_INDEX = 0;
	private static final int MAX_INDEX = 1;

	private ScanSummaries mScanSummaries;
	
	public RetrieveAccessSummaryHistoryResult(){
		mScanSummaries = new ScanSummaries();
	}

	public ScanSummaries getScanSummaries() {
	    return mScanSummaries;
	}
	
	@Override
	public Object getProperty(int index) {
		Object obj;

		switch (index) {
		case SCAN_SUMMARIES_INDEX:
			obj = mScanSummaries;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
            
		}
		
		return obj;
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		switch (index) {
		case SCAN_SUMMARIES_INDEX:
			// Property name "ScanSummaryHistory" differs from the field name and has an empty
			// namespace, unlike the namespaced wrapper around this result.
			info.setName("ScanSummaryHistory");
			info.setNamespace("");
			info.setType(ScanSummaries.class);
			break;

		default:
			throw new IllegalArgumentException("Illegal property index");

			
		}
		
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch (index) {
		case SCAN_SUMMARIES_INDEX:
			// Replaces the constructor's empty list; another type throws ClassCastException.
			mScanSummaries = (ScanSummaries) obj;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");

			
		}
		
	}
}
