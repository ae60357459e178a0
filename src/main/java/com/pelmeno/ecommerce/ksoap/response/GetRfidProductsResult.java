/*
 * Holds an RFID product lookup reply as three SOAP properties at indices 0 to 2: a status number,
 * a message and a product list. The status and message slots use the same element names as
 * GetProductsResult. Unlike that class, the list is stored whole, with no trimming.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class GetRfidProductsResult implements KvmSerializable {

	private static final int STATUS_INDEX = 0;
	private static final int MESSAGE_INDEX = 1;
	private static final int PROD_LIST_INDEX = 2;
	private static final int MAX_INDEX = 3;

	private int mStatus;
	private String mMessage;
	/**
	 * Starts as an empty list so that getProductList returns an object when the reply carries no
	 * list.
	 */
	private Products mProductList = new Products();

	public int getStatus() {
		return mStatus;
	}

	public String getMessage() {
		return mMessage;
	}

	public Products getProductList() {
		return mProductList;
	}

	@Override
	public Object getProperty(int index) {

		Object o;
		switch (index) {
		case STATUS_INDEX:
			// The primitive status is boxed to an Integer for kSOAP2.
			o = mStatus;
			break;
		case MESSAGE_INDEX:
			o = mMessage;
			break;
		case PROD_LIST_INDEX:
			o = mProductList;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
		return o;
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo pi) {

		switch (index) {
		case STATUS_INDEX:
			pi.setName("ResponseStatus");
			pi.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
			pi.setType(Integer.class);
			break;
		case MESSAGE_INDEX:
			pi.setName("Message");
			pi.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		case PROD_LIST_INDEX:
			pi.setName("ProductList");
			pi.setNamespace("http://rfidProductSearchResults.dalnetix.com/2011/02/01");
			pi.setType(Products.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public void setProperty(int index, Object value) {

		switch (index) {
		case STATUS_INDEX:
			// Unboxing into the int field requires a non-null Integer.
			mStatus = (Integer) value;
			break;
		case MESSAGE_INDEX:
			mMessage = (String) value;
			break;
		case PROD_LIST_INDEX:
			mProductList = (Products) value;
			break;

		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

}
