/*
 * Carries one payment for a purchase request: a type code, an amount, card details and a billing
 * address, written to the ksoap2 serializer as four slots in one namespace. Type and amount go out
 * as text, while card details and address are nested objects that serialize themselves. Reading
 * the amount through getProperty also changes the stored value.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.math.BigDecimal;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Payment implements KvmSerializable
{

	private static final int PAYMENT_TYPE_INDEX = 0;
	private static final int AMOUNT_INDEX = 1;
	private static final int CREDIT_CARD_DETAILS_INDEX = 2;
	private static final int BILLING_ADDRESS_INDEX = 3;
	private static final int MAX_INDEX = 4;
	/**
	 * Payment type constant for callers; the constructor does not restrict mPaymentType to this
	 * value.
	 */
	public static final String CREDITDEBIT = "CREDITDEBIT";
	private String				mPaymentType;
	private BigDecimal			mAmount;
	private CreditCardDetails	mCreditCardDetails;
	private BillingAddress		mBillingAddress;

	public Payment(String paymentType, BigDecimal amount, CreditCardDetails creditCardDetails,
		BillingAddress billingAddress)
	{
		this.mPaymentType = paymentType;
		this.mAmount = amount;
		this.mCreditCardDetails = creditCardDetails;
		this.mBillingAddress = billingAddress;
	}

	public String getPaymentType()
	{
		return mPaymentType;
	}

	public void setPaymentType(String paymentType)
	{
		this.mPaymentType = paymentType;
	}

	public BigDecimal getAmount()
	{
		return this.mAmount;
	}

	public void setAmount(BigDecimal amount)
	{
		this.mAmount = amount;
	}

	public CreditCardDetails getCreditCardDetails()
	{
		return mCreditCardDetails;
	}

	public void setCreditCardDetails(CreditCardDetails creditCardDetails)
	{
		this.mCreditCardDetails = creditCardDetails;
	}

	public BillingAddress getBillingAddress()
	{
		return mBillingAddress;
	}

	public void setBillingAddress(BillingAddress billingAddress)
	{
		this.mBillingAddress = billingAddress;
	}

	@Override
	public Object getProperty(int index)
	{

		Object prop = null;
		switch (index)
		{
			case PAYMENT_TYPE_INDEX:
				prop = mPaymentType;
				break;

			case AMOUNT_INDEX:
				// Rounds the stored amount to two places, half up, and keeps the result. For
				// example, 10.005 becomes 10.01 and 7 becomes 7.00, and getAmount returns the
				// rounded figure from then on.
				mAmount = mAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
				// Sent as a plain decimal string, which matches the String type declared for this
				// slot.
				prop = mAmount.toPlainString();
				break;

			// Card details and address are returned as objects, null included; their class types
			// in getPropertyInfo let the serializer nest them.
			case CREDIT_CARD_DETAILS_INDEX:
				prop = this.mCreditCardDetails;
				break;

			case BILLING_ADDRESS_INDEX:
				prop = this.mBillingAddress;
				break;

			default:
				throw new IllegalArgumentException("Unknown property index");
		}
		return prop;
	}

	@Override
	public int getPropertyCount()
	{
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{

		switch (index)
		{
			case PAYMENT_TYPE_INDEX:
				// Type and amount are passed to KsoapSpec.requireValue with their element names;
				// the card and address slots have no such step.
				KsoapSpec.requireValue(mPaymentType,"PaymentType");
				info.setType(String.class);
				info.setName("PaymentType");
				info.setNamespace("http://payment.dalnetix.com/2011/02/01");
				break;

			case AMOUNT_INDEX:
				KsoapSpec.requireValue(mAmount,"Amount");
				info.setType(String.class);
				info.setName("Amount");
				info.setNamespace("http://payment.dalnetix.com/2011/02/01");
				break;

			case CREDIT_CARD_DETAILS_INDEX:
				info.setType(CreditCardDetails.class);
				info.setName("CreditCardDetails");
				info.setNamespace("http://payment.dalnetix.com/2011/02/01");
				break;

			case BILLING_ADDRESS_INDEX:
				info.setType(BillingAddress.class);
				info.setName("BillingAddress");
				info.setNamespace("http://payment.dalnetix.com/2011/02/01");
				break;

			default:
				// Any index outside 0..3 is rejected.
				throw new IllegalArgumentException("Unknown property index");
		}
	}

	@Override
	public void setProperty(int index, Object property)
	{
		// Payments are only written out; reading one back from a response throws here.
		throw new UnsupportedOperationException(Payment.class + " deserializer is not impleted");
	}
}
