/*
 * Outer wrapper of an access-summary-history reply. ksoap2 sees one property, the
 * RetrieveAccessSummaryHistoryResult, declared by name and namespace so it can match and build
 * that nested element. The result stays null until setProperty supplies it, so getResult returns
 * null before then.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveAccessSummaryHistoryResponse implements KvmSerializable {

	private static final int RESULT_INDEX = 0;
	private static final int MAX_INDEX = 1;

	private RetrieveAccessSummaryHistoryResult mResult;
	
	public RetrieveAccessSummaryHistoryResponse(){
		
	}
	
	public RetrieveAccessSummaryHistoryResult getResult() {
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
			// Name and namespace must match the reply element for ksoap2 to map it to this
			// property and build the declared result type.
			info.setName("RetrieveAccessSummaryHistoryResult");
			info.setNamespace("http://CrmUserService.vendor.example");
			info.setType(RetrieveAccessSummaryHistoryResult.class);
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
			mResult = (RetrieveAccessSummaryHistoryResult) obj;
			break;
        default:
			throw new IllegalArgumentException("Illegal property index");

			
		}
		
	}
}
