/*
 * kSOAP2 fills this wrapper with the single GetProductsResult element of a product-service reply.
 * Only property index 0 exists, and every other index throws IllegalArgumentException.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

// object returned
public class GetProductsResponse implements KvmSerializable {

	/**
	 * This is the property count, not a valid index: only index 0 exists.
	 */
	private static final int MAX_INDEX = 1;
	private static final int RESULT_INDEX = 0;

	private GetProductsResult mProductResult;

	public GetProductsResult getResult() {
		return mProductResult;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case RESULT_INDEX:
			return mProductResult;
		}

		// Reached for any index other than 0, because the matching case returns before the switch
		// ends.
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
			pi.setName("GetProductsResult");
			pi.setNamespace("http://productservice.dalnetix.com/2011/02/01");
			pi.setType(GetProductsResult.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case RESULT_INDEX:
			mProductResult = (GetProductsResult) value;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}

	}

}
