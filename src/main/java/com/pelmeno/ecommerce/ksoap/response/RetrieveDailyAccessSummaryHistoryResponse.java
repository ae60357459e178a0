/*
 * Outer wrapper of the daily access-summary-history reply, built the same way as
 * RetrieveAccessSummaryHistoryResponse. ksoap2 sees one property, a
 * RetrieveDailyAccessSummaryHistoryResult, which it matches by name and namespace. The result
 * stays null until setProperty supplies it, so getResult returns null before deserialization.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveDailyAccessSummaryHistoryResponse implements KvmSerializable {

	private static final int RESULT_INDEX = 0;
	private static final int MAX_INDEX = 1;

	private RetrieveDailyAccessSummaryHistoryResult mResult;
	
	public RetrieveDailyAccessSummaryHistoryResponse(){
		
	}
	
	public RetrieveDailyAccessSummaryHistoryResult getResult() {
	    return mResult;
	}
	
	@Override
	public Object getProperty(int index) {
		Object obj;

		switch (index) {
		case RESULT_INDEX:
			obj = mResult;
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
		case RESULT_INDEX:
			// The element name must match the daily reply's result element for ksoap2 to build the
			// declared daily result type.
			info.setName("RetrieveDailyAccessSummaryHistoryResult");
			info.setNamespace("http://CrmUserService.vendor.example");
			info.setType(RetrieveDailyAccessSummaryHistoryResult.class);
			break;

        default:
			throw new IllegalArgumentException("Illegal property index");

			
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch (index) {
		case RESULT_INDEX:
			// Index 0 is the only property; a value of another type throws ClassCastException.
			mResult = (RetrieveDailyAccessSummaryHistoryResult) obj;
			break;
        default:
			throw new IllegalArgumentException("Illegal property index");

			
		}
		
	}
}
