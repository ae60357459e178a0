/*
 * Holds a product search reply as three SOAP properties, which kSOAP2 reads and writes through
 * indices 0 to 2: a status number, a message and the product group list. When the group list is
 * set, it is cut down to its first group, so getProductGroups returns at most one group.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class GetProductsResult implements KvmSerializable {

	private static final int STATUS_INDEX = 0;
	private static final int MESSAGE_INDEX = 1;
	private static final int GROUPS_INDEX = 2;
	private static final int MAX_INDEX = 3;

	private int mStatus;
	private String mMessage;
	/**
	 * Starts as an empty group list so that getProductGroups returns an object even when the reply
	 * never sets index 2.
	 */
	private ProductGroups mGroups = new ProductGroups(); // initialize

	public int getStatus() {
		return mStatus;
	}

	public String getMessage() {
		return mMessage;
	}

	public ProductGroups getProductGroups() {
		return mGroups;
	}

	@Override
	public Object getProperty(int index) {

		Object o;
		switch (index) {
		case STATUS_INDEX:
			// The primitive status is boxed to an Integer here.
			o = mStatus;
			break;
		case MESSAGE_INDEX:
			o = mMessage;
			break;
		case GROUPS_INDEX:
			o = mGroups;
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
		case GROUPS_INDEX:
			pi.setName("ProductGroupList");
			pi.setNamespace("http://productSearchResults.dalnetix.com/2011/02/01");
			pi.setType(ProductGroups.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public void setProperty(int index, Object value) {

		switch (index) {
		case STATUS_INDEX:
			// The value is unboxed into the int field, so it must be a non-null Integer.
			mStatus = (Integer) value;
			break;
		case MESSAGE_INDEX:
			mMessage = (String) value;
			break;
		case GROUPS_INDEX:
			ProductGroups tmpVal = (ProductGroups) value;
			// keep only the first product group
			if (tmpVal.size() > 1) {
				tmpVal.setSize(1);
			}
			mGroups = tmpVal;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}
}
