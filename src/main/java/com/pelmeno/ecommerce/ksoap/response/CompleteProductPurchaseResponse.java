/*
 * Wraps a single CompleteProductPurchaseResult for ksoap2. Every method ignores the index, so any
 * index reads or writes the one result.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CompleteProductPurchaseResponse implements KvmSerializable {
	
	private CompleteProductPurchaseResult mCompleteProductPurchaseResult;

	public CompleteProductPurchaseResult getResult() {
		return mCompleteProductPurchaseResult;
	}

	@Override
	public Object getProperty(int index) {
		return this.mCompleteProductPurchaseResult;
	}

	@Override
	public int getPropertyCount() {
		// Reporting 1 means ksoap2 asks only about index 0, so the ignored index is never anything
		// else.
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
			info.setName("CompleteProductPurchaseResult");
			info.setNamespace("http://orderservice.dalnetix.com/2011/02/01");
			// Matched in the order service namespace.
			info.setType(CompleteProductPurchaseResult.class);
	}

	@Override
	public void setProperty(int index, Object value) {
			this.mCompleteProductPurchaseResult = (CompleteProductPurchaseResult) value;
	}
}
