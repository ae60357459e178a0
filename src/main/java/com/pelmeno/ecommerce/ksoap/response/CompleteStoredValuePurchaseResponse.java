/*
 * Holds the one result element of a stored-value purchase reply for ksoap2: getPropertyCount
 * reports a single property and getPropertyInfo names it and sets its class. setProperty then
 * stores the parsed CompleteStoredValuePurchaseResult, which getResult returns.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CompleteStoredValuePurchaseResponse implements KvmSerializable {

	private CompleteStoredValuePurchaseResult  mCompleteStoredValuePurchaseResult;
	
	public CompleteStoredValuePurchaseResult getResult() {
		return mCompleteStoredValuePurchaseResult;
	}
	
	@Override
	public Object getProperty(int index) {
		// Any index returns the same field, since a count of 1 means only index 0 is announced.
		return mCompleteStoredValuePurchaseResult;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.setName("CompleteStoredValuePurchaseResult");
		info.setNamespace("http://orderservice.dalnetix.com/2011/02/01");
		info.setType(CompleteStoredValuePurchaseResult.class);		
	}

	@Override
	public void setProperty(int index, Object value) {
		mCompleteStoredValuePurchaseResult = (CompleteStoredValuePurchaseResult) value;
	}

}
