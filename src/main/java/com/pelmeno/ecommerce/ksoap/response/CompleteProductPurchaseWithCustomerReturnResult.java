/*
 * Extends the purchase result with a Customer element at index 5, so ksoap2 sees six properties.
 * getProperty and setProperty handle index 5 here and pass every other index to the superclass.
 * getPropertyInfo also supplies its own names, namespace and types for indices 2 to 4 and leaves
 * the rest to the superclass. toString appends the customer after the superclass text.
 */
package com.pelmeno.ecommerce.ksoap.response;

import android.util.Log;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CompleteProductPurchaseWithCustomerReturnResult
	extends CompleteProductPurchaseResult
	implements KvmSerializable {
	
	private static final String TAG = "CompleteProductPurchaseWithCustomerReturnResult";
	public static final int CUSTOMER_INDEX = 5;
	/**
	 * Property count reported to ksoap2; one past the last index, so 5 + 1 = 6 covers indices 0
	 * through 5.
	 */
	private static final int MAX_INDEX = CUSTOMER_INDEX + 1;
	
	private CustomerResponse mCustomer;

	public CustomerResponse getCustomer(){
		return mCustomer;
	}
	
	@Override
	public Object getProperty(int index) {
		switch(index) {
		case  CUSTOMER_INDEX:
			return mCustomer;
		default:
			return super.getProperty(index);
		}
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,PropertyInfo info) {
		switch(index) {
		case 2:
			info.setName("OrderId");
			info.setNamespace("http://completeOrderResults.dalnetix.com/2012/01/01");
			info.setType(String.class);
			return;
		case 3:
			info.setName("FormattedReceiptText");
			info.setNamespace("http://completeOrderResults.dalnetix.com/2012/01/01");
			info.setType(String.class);
			return;
		case 4:
			info.setName("UserProfiles");
			info.setNamespace("http://completeOrderResults.dalnetix.com/2012/01/01");
			info.setType(UserProfiles.class);
			return;
		case CUSTOMER_INDEX:
			info.setName("Customer");
			info.setNamespace("http://completeOrderResults.dalnetix.com/2012/01/01");
			info.setType(CustomerResponse.class);
			return;
		default:
			super.getPropertyInfo(index, properties, info);
			return;
		}			
	}

	@Override
	public void setProperty(int index, Object value) {
		Log.d(TAG, "SetProperty:" + index + ", " + value);
		switch(index) {
		case  CUSTOMER_INDEX:
			// The cast expects the CustomerResponse instance declared for this index by
			// getPropertyInfo; any other type throws ClassCastException.
			mCustomer = (CustomerResponse) value;
			break;
		default:
			super.setProperty(index, value);
			break;
	}
	}

	public String toString(){

		// Superclass text comes first, then a brace block holding only the customer, e.g.
		// "CompleteProductPurchaseWithCustomerReturnResult:\n{mCustomer:null}" when no customer
		// was set.
		String rval = super.toString() + "\n" + this.getClass().getSimpleName() +":\n{";
		
		String[] label = {"mCustomer"};
		Object[] fields = {mCustomer};

		for(int i=0; i<label.length; i++){
			String outTxt = label[i] + ":" + fields[i];
			if(i>0){
				rval += "; ";
			}
			rval += outTxt;
		}
		return rval + "}";

	}

}
