/*
 * Holds a billing address line and postal code and serializes them for ksoap2 as two string
 * elements, AddressLine1 then PostalCode, in one shared namespace. getProperty and getPropertyInfo
 * map the same index constants to the value and to the element metadata. setProperty always
 * throws, so the type is only sent and never parsed.
 */
package com.pelmeno.ecommerce.ksoap.request;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class BillingAddress implements KvmSerializable {
	//Property indexes:
	private static final int ADDRESS_LINE1_INDEX = 0;
	/**
	 * POSTAL_CODE_INDEX follows ADDRESS_LINE1_INDEX, so MAX_INDEX is 2 and getPropertyCount
	 * reports both fields. Adding a field means chaining a new constant before MAX_INDEX and
	 * adding a case to each switch.
	 */
	private static final int POSTAL_CODE_INDEX = ADDRESS_LINE1_INDEX + 1;
	private static final int MAX_INDEX = POSTAL_CODE_INDEX + 1;
	
	//Address Fields:
	private String mAddressLine1;
	private String mPostalCode;
	
	public BillingAddress(String addressLine1, String postalCode) {
		mAddressLine1 = addressLine1;
		mPostalCode = postalCode;
	}

	public String getAddressLine1() {
		return mAddressLine1;
	}

	public void setAddressLine1(String line1) {
		mAddressLine1 = line1;
	}
	
	public String getPostalCode() {
		return mPostalCode;
	}

	public void setPostalCode(String postalCode) {
		mPostalCode = postalCode;
	}
	
	@Override
	public Object getProperty(int index) {
		switch (index) {
		// -----------------------------------------------------------------------
		case ADDRESS_LINE1_INDEX:
			// Values are returned exactly as stored, with no null check, so a missing line or
			// postal code reaches the serializer as null.
			return mAddressLine1;
		// -----------------------------------------------------------------------
		case POSTAL_CODE_INDEX:
			return mPostalCode;
		// -----------------------------------------------------------------------
		default:
			throw new IllegalArgumentException("Unknown property index");
		}
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		// -----------------------------------------------------------------------
		case ADDRESS_LINE1_INDEX:
				info.setType(String.class);
				info.setName("AddressLine1");
				info.setNamespace("http://billingAddress.dalnetix.com/2011/02/01");
				break;
		// -----------------------------------------------------------------------
			case POSTAL_CODE_INDEX:
				info.setType(String.class);
				info.setName("PostalCode");
				info.setNamespace("http://billingAddress.dalnetix.com/2011/02/01");
				break;
		// -----------------------------------------------------------------------
			default:
				throw new IllegalArgumentException("Unknown property index");
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		throw new UnsupportedOperationException(BillingAddress.class + " deserializer is not impleted");
	}
}
