/*
 * kSOAP2 fills this wrapper with the single GetRfidProductsResult element of an RFID product
 * reply. Only property index 0 exists, and every other index throws IllegalArgumentException.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

// object returned
public class GetRfidProductsResponse implements KvmSerializable {

	/**
	 * This is the property count rather than an index, so getPropertyCount reports exactly one
	 * slot.
	 */
	private static final int MAX_INDEX = 1;
	private static final int RESULT_INDEX = 0;

	private GetRfidProductsResult mRfidProductResult;

	public GetRfidProductsResult getResult() {
		return mRfidProductResult;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case RESULT_INDEX:
			return mRfidProductResult;
		}

		// Reached for every index other than 0, because the matching case returns before the
		// switch ends.
		throw new IllegalArgumentException("Illegal property index");
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo pi) {
		switch (index) {
		case RESULT_INDEX:
			pi.setName("GetRfidProductsResult");
			pi.setNamespace("http://productservice.dalnetix.com/2011/02/01");
			pi.setType(GetRfidProductsResult.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case RESULT_INDEX:
			mRfidProductResult = (GetRfidProductsResult) value;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}

	}

}
