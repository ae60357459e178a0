/*
 * Holds card data for a payment (account number, security code, expiration date, name on card and
 * an optional token) and serializes it for ksoap2 as five string elements in that order. It can be
 * filled field by field, which leaves the token null. It can also be copied from a
 * CreditCardProfile on file with a caller-supplied security code, which copies the profile's token
 * too. getProperty turns the expiration Date into text with KsoapSpec.DATE_FORMATTER, and
 * getPropertyInfo declares every field as String. setProperty always throws, so the type is only
 * sent.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelmeno.ecommerce.ksoap.KsoapSpec;
import com.pelmeno.ecommerce.ksoap.response.CreditCardProfile;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CreditCardDetails implements KvmSerializable {
	//Property indexes:
	private static final int ACCOUNT_NUMBER_INDEX = 0;
	private static final int CVV2_INDEX = ACCOUNT_NUMBER_INDEX + 1;
	private static final int EXPIRATION_DATE_INDEX = CVV2_INDEX + 1;
	private static final int NAME_ON_CARD_INDEX = EXPIRATION_DATE_INDEX + 1;
	private static final int TOKEN_INDEX = NAME_ON_CARD_INDEX + 1;
	/**
	 * Five chained indexes from zero give MAX_INDEX 5, the field count reported by
	 * getPropertyCount. TOKEN_INDEX is last, so the token element follows the name on card.
	 */
	private static final int MAX_INDEX = TOKEN_INDEX + 1;
	
	//Card details:
	private String mAccountNumber;
	private String mCVV2;
	private Date mExpirationDate;
	private String mNameOnCard;
	private String mTokenId;
	
	
	//Logging
	@SuppressWarnings("unused")
	private static final String TAG = "CreditCardDetails";
	
	
	public CreditCardDetails(String accountNumber, String CVV2, Date expirationDate,
			String nameOnCard) {
		mAccountNumber = accountNumber;
		mCVV2 = CVV2;
		mExpirationDate = expirationDate;
		mNameOnCard = nameOnCard;
		// Field-by-field entry carries no token, so getProperty yields null at index 4 unless
		// setTokenId is called later.
		mTokenId = null;
	}
	
	/**
	 * Account number, expiration date, name and token come from the stored profile, while the
	 * security code is passed in separately. cardOnFile is dereferenced at once, so it must not be
	 * null.
	 */
	public CreditCardDetails(CreditCardProfile cardOnFile, String cvv) {
		mAccountNumber = cardOnFile.getAccountNumber();
		mCVV2 = cvv;
		mExpirationDate = cardOnFile.getExpDate();
		mNameOnCard = cardOnFile.getNameOnCard();
		mTokenId = cardOnFile.getTokenId();
	
	}
	
	public String getTokenId() {
		return mTokenId;
	}

	public void setTokenId(String tokenId) {
		mTokenId = tokenId;
	}

	
	public String getAccountNumber() {
		return mAccountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		mAccountNumber = accountNumber;
	}

	public String getCVV2() {
		return mCVV2;
	}

	public void setCVV2(String cVV2) {
		mCVV2 = cVV2;
	}

	public Date getExpirationDate() {
		return mExpirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		mExpirationDate = expirationDate;
	}

	public String getNameOnCard() {
		return mNameOnCard;
	}

	public void setNameOnCard(String nameOnCard) {
		mNameOnCard = nameOnCard;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		// -----------------------------------------------------------------------
		case ACCOUNT_NUMBER_INDEX: return mAccountNumber;
		// -----------------------------------------------------------------------
		case CVV2_INDEX: return mCVV2;
		// -----------------------------------------------------------------------
		case EXPIRATION_DATE_INDEX: return KsoapSpec.DATE_FORMATTER.format(mExpirationDate);
		// -----------------------------------------------------------------------
		case NAME_ON_CARD_INDEX: return mNameOnCard;
		// -----------------------------------------------------------------------
		case TOKEN_INDEX: return mTokenId;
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
		case ACCOUNT_NUMBER_INDEX:
			info.setType(String.class);
			info.setName("AccountNumber");
			info.setNamespace("http://creditCardDetails.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		case CVV2_INDEX:
			info.setType(String.class);
			info.setName("CVV2");
			info.setNamespace("http://creditCardDetails.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		case EXPIRATION_DATE_INDEX:
			// The expiration date is passed to KsoapSpec.requireValue when the metadata for index
			// 2 is requested, not in getProperty, where the date is formatted.
			KsoapSpec.requireValue(mExpirationDate, "ExpirationDate");
			info.setType(String.class);
			info.setName("ExpirationDate");
			info.setNamespace("http://creditCardDetails.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		case NAME_ON_CARD_INDEX:
			info.setType(String.class);
			info.setName("NameOnCard");
			info.setNamespace("http://creditCardDetails.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		case TOKEN_INDEX:
			info.setType(String.class);
			info.setName("TokenId");
			info.setNamespace("http://creditCardDetails.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		default:
			throw new IllegalArgumentException("Unknown property index");
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		throw new UnsupportedOperationException(CreditCardDetails.class + " deserializer is not impleted");
	}

}
