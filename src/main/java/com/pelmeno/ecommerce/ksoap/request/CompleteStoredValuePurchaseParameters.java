/*
 * Carries the amount, payment and customer for a stored-value purchase and serializes them for
 * ksoap2 in that order, with the amount sent as a StoredValueAmount string element. getProperty
 * and getPropertyInfo share the index constants. setProperty always throws, so the type is only
 * sent.
 */
package com.pelmeno.ecommerce.ksoap.request;

import java.math.BigDecimal;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CompleteStoredValuePurchaseParameters implements KvmSerializable {
	//Property indexes:
	private static final int AMOUNT_INDEX = 0;
	/**
	 * The amount comes first at index 0 even though the fields are declared in another order.
	 * MAX_INDEX ends at 3, the count reported to the serializer.
	 */
	private static final int PAYMENT_INDEX = AMOUNT_INDEX + 1;
	private static final int CUSTOMER_INDEX = PAYMENT_INDEX + 1;
	private static final int MAX_INDEX = CUSTOMER_INDEX + 1;
	
	//Parameters:
	private Payment mPayment;
	private Customer mCustomer;
	private BigDecimal mAmount;
	
	public CompleteStoredValuePurchaseParameters(Payment payment, Customer customer, BigDecimal amount) {
		mPayment = payment;
		mCustomer = customer;
		mAmount = amount;
	}

	public BigDecimal getAmount() {
		return mAmount;
	}

	public void setAmount(BigDecimal amount) {
		mAmount = amount;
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
		
	@Override
	public Object getProperty(int index) {
		switch (index) {
		// -----------------------------------------------------------------------
		case AMOUNT_INDEX:
			// Rounds the amount to two decimal places, half up, and writes the result back to
			// mAmount, so getAmount afterwards returns the rounded value. For example, 12.345
			// becomes 12.35, 12.344 becomes 12.34 and 10 becomes 10.00. A null amount throws
			// NullPointerException here, so it must be set before serialization.
			mAmount = mAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
			// The rounded value is sent as a plain decimal string such as "12.35", matching the
			// String type declared for this index.
			return mAmount.toPlainString();
		// -----------------------------------------------------------------------
		case PAYMENT_INDEX: return mPayment;
		// -----------------------------------------------------------------------
		case CUSTOMER_INDEX: return mCustomer;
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
		case AMOUNT_INDEX:
			info.setType(String.class);
			info.setName("StoredValueAmount");
			info.setNamespace("http://completeStoredValuePurchase.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		case PAYMENT_INDEX:
			info.setType(Payment.class);
			info.setName("Payment");
			info.setNamespace("http://completeStoredValuePurchase.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		case CUSTOMER_INDEX:
			info.setType(Customer.class);
			info.setName("Customer");
			info.setNamespace("http://completeStoredValuePurchase.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		default:
			throw new IllegalArgumentException("Unknown property index");
		}	
	}

	@Override
	public void setProperty(int index, Object value) {
		throw new UnsupportedOperationException(CompleteStoredValuePurchaseParameters.class + " deserializer is not impleted");
	}
}
