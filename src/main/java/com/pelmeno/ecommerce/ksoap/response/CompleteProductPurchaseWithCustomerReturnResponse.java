/*
 * Wraps the single result element of a purchase-completion reply so ksoap2 can fill it during
 * deserialization. The parser asks for one property and learns its element name, namespace and
 * target class from getPropertyInfo. It then passes the built
 * CompleteProductPurchaseWithCustomerReturnResult to setProperty, and getResult reads it back.
 */
package com.pelmeno.ecommerce.ksoap.response;

import android.util.Log;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CompleteProductPurchaseWithCustomerReturnResponse implements KvmSerializable{

	private static final String TAG = "CompleteProductPurchaseWithCustomerReturnResponse";
	private CompleteProductPurchaseWithCustomerReturnResult  mCompleteProductPurchaseResult;
	
	public  CompleteProductPurchaseWithCustomerReturnResult getResult(){
		return mCompleteProductPurchaseResult;
	}
	
	@Override
	public Object getProperty(int index) {
		// The index is ignored: the count is 1, so every index returns the one result.
		return mCompleteProductPurchaseResult;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		info.setName("CompleteProductPurchaseWithCustomerReturnResult");
		info.setNamespace("http://orderservice.dalnetix.com/2011/02/01");
		info.setType(CompleteProductPurchaseWithCustomerReturnResult.class);
	}

	@Override
	public void setProperty(int index, Object value) {
		Log.d(TAG, "SetProperty:" + index + ", " + value);
		mCompleteProductPurchaseResult = (CompleteProductPurchaseWithCustomerReturnResult) value;
	}

}
