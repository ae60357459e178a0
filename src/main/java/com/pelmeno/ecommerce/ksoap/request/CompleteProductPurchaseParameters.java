/*
 * Bundles the payment, customer and authorization data for completing a product purchase and
 * serializes them for ksoap2 in that order, sending the authorization as AppliedAuthorizations.
 * The constructor and accessors take and give lists, but only one AuthorizationData is stored.
 * That is the first element of any list given, or null when the list is null or empty.
 * getAuthorizationData rebuilds a one-element list from that value, so a caller who passes three
 * entries gets back only the first. Both purchase request types in this package send this
 * parameters object.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelmeno.ecommerce.ksoap.response.AuthorizationData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CompleteProductPurchaseParameters implements KvmSerializable {
	//Property indexes:
	private static final int PAYMENT_INDEX = 0;
	private static final int CUSTOMER_INDEX = PAYMENT_INDEX + 1;
	private static final int AUTHORIZATIONDATA_INDEX = CUSTOMER_INDEX + 1;
	/**
	 * Chained from zero, the indexes give MAX_INDEX 3, which getPropertyCount reports as the
	 * number of serialized fields.
	 */
	private static final int MAX_INDEX = AUTHORIZATIONDATA_INDEX + 1;
	
	//Parameters:
	private Payment mPayment;
	private Customer mCustomer;
	private AuthorizationData mAuthorizationData;
	
	public CompleteProductPurchaseParameters(Payment payment, Customer customer, List<AuthorizationData> authorizationData) {
		mPayment = payment;
		mCustomer = customer;
		// Only the first list entry is kept. A list of [A, B] stores A and drops B, while null or
		// an empty list leaves the field null.
		if (authorizationData != null && authorizationData.size() > 0) {
			mAuthorizationData = authorizationData.get(0);
		} else {
			mAuthorizationData = null;
		}
	}

	public Payment getPayment() {
		return mPayment;
	}

	public void setPayment(Payment payment) {
		mPayment = payment;
	}
	
	public void setCustomer(Customer customer) {
		mCustomer = customer;
	}
	
	public Customer getCustomer() {
		return mCustomer;
	}
		
	public void setAuthorizationData(List<AuthorizationData> authorizationData) {
		if (authorizationData != null && authorizationData.size() > 0) {
			mAuthorizationData = authorizationData.get(0);
		} else {
			mAuthorizationData = null;
		}
	}
	
	public List<AuthorizationData> getAuthorizationData() {
		// Returns null rather than an empty list when nothing is stored. Each call builds a new
		// list, so changes to the returned list do not reach this object.
		if (mAuthorizationData == null)
			return null;

		List<AuthorizationData> list = new ArrayList<AuthorizationData>();
		list.add(mAuthorizationData);
		return list;
	}
	
	@Override
	public Object getProperty(int index) {
		// A missing authorization is handed to the serializer as null at index 2, and the other
		// two fields are likewise returned unchecked.
		switch (index) {
		// -----------------------------------------------------------------------
		case PAYMENT_INDEX: return mPayment;
		// -----------------------------------------------------------------------
		case CUSTOMER_INDEX: return mCustomer;
		// -----------------------------------------------------------------------
		case AUTHORIZATIONDATA_INDEX: return mAuthorizationData;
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
		case PAYMENT_INDEX:
			info.setType(Payment.class);
			info.setName("Payment");
			info.setNamespace("http://completeProductPurchaseRequest.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		case CUSTOMER_INDEX:
			info.setType(Customer.class);
			info.setName("Customer");
			info.setNamespace("http://completeProductPurchaseRequest.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		case AUTHORIZATIONDATA_INDEX:
			info.setType(AuthorizationData.class);
			info.setName("AppliedAuthorizations");
			info.setNamespace("http://completeProductPurchaseRequest.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		default:
			throw new IllegalArgumentException("Unknown property index");
		}	
	}

	@Override
	public void setProperty(int index, Object value) {
		throw new UnsupportedOperationException(CompleteProductPurchaseParameters.class + " deserializer is not impleted");
	}
}
