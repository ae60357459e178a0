/*
 * Wraps a single AddProductResult for ksoap2. The response exposes exactly one property, index 0,
 * which ksoap2 fills through setProperty and callers read through getResult. Any other index
 * throws IllegalArgumentException.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AddProductResponse implements KvmSerializable {

	private static final int RESULT_INDEX = 0;
	private AddProductResult mProductResult;
	/**
	 * One past RESULT_INDEX, so getPropertyCount reports exactly one property.
	 */
	private static final int MAX_INDEX = RESULT_INDEX + 1;

	/**
	 * Result object of the call, containing data and status
	 * @return the productResult
	 */
	public AddProductResult getResult() {
		return mProductResult;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case RESULT_INDEX:
			return this.mProductResult;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case RESULT_INDEX:
			info.setName("AddProductResult");
			// Unlike the nested result fields, this element is matched in the order service
			// namespace.
			info.setNamespace("http://orderservice.dalnetix.com/2011/02/01");
			info.setType(AddProductResult.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}		
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case RESULT_INDEX:
			// Stores the object that ksoap2 built from the type declared in getPropertyInfo.
			this.mProductResult = (AddProductResult) value;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}		
	}

}
