/*
 * Adds four credit-card fields at indices 7 to 10 and passes every other index to UserProfile
 * through the super calls. The expiration date is kept as a Date but crosses the wire as text.
 * getProperty formats it and setProperty parses it with the shared KsoapSpec.DATE_FORMATTER, so
 * both directions use the same pattern. getPropertyCount returns 11, so ksoap2 walks indices 0 to
 * 10.
 */
package com.pelmeno.ecommerce.ksoap.response;

import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class CreditCardProfile extends UserProfile implements Serializable{
	
	private static final long serialVersionUID = 8570396233904679377L;
	
	private static final int TOKEN_ID_INDEX = 7;
	private static final int ACCOUNT_NUMBER_INDEX = TOKEN_ID_INDEX + 1;
	private static final int NAME_ON_CARD_INDEX = ACCOUNT_NUMBER_INDEX + 1;
	private static final int EXP_DATE_INDEX = NAME_ON_CARD_INDEX + 1;
	/**
	 * One past the last card index: 10 + 1 = 11 properties in total, inherited ones included.
	 */
	private static final int CREDIT_CARD_MAX_INDEX = EXP_DATE_INDEX + 1;
	private static final SimpleDateFormat mDateFormat = KsoapSpec.DATE_FORMATTER;
	
	String			mTokenId;
	String			mAccountNumber;
	String			mNameOnCard;
	/**
	 * Defaults to the current time, and setProperty only ever replaces it with a parsed or fresh
	 * Date, so getExpDate and getProperty never see null.
	 */
	Date			mExpDate = new Date();

	public String getTokenId() {
		return mTokenId;
	}
	
	public String getAccountNumber() {
		return mAccountNumber;
	}
	
	public String getNameOnCard() {
		return mNameOnCard;
	}
	
	public Date getExpDate() {
		return mExpDate;
	}

	public Object getProperty(int index) {
		Object result;
		switch (index) {
		case TOKEN_ID_INDEX:
			result = mTokenId;
			break;
		case ACCOUNT_NUMBER_INDEX:
			result = mAccountNumber;
			break;
		case NAME_ON_CARD_INDEX:
			result = mNameOnCard;
			break;
		case EXP_DATE_INDEX:
			// Sent as a string, matching the String.class type declared for this index, not as a
			// Date.
			result = mDateFormat.format(mExpDate);
			break;
		default:
			result = super.getProperty(index);
		}
		return result;
	}

	public int getPropertyCount() {
		return CREDIT_CARD_MAX_INDEX;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case TOKEN_ID_INDEX:
			info.setName("TokenId");
			info.setNamespace("http://creditCardProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case ACCOUNT_NUMBER_INDEX:
			info.setName("AccountNumber");
			info.setNamespace("http://creditCardProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case NAME_ON_CARD_INDEX:
			info.setName("NameOnCard");
			info.setNamespace("http://creditCardProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case EXP_DATE_INDEX:
			info.setName("ExpirationDate");
			info.setNamespace("http://creditCardProfile.dalnetix.com/2011/02/01");
			// String rather than Date because the value goes out formatted and comes back parsed
			// by mDateFormat.
			info.setType(String.class);
			break;
		default:
			super.getPropertyInfo(index, properties, info);
			break;
		}		
	}

	public void setProperty(int index, Object value) {
		switch (index) {
		case TOKEN_ID_INDEX:
			mTokenId = (String) value;
			break;
		case ACCOUNT_NUMBER_INDEX:
			mAccountNumber = (String) value;
			break;
		case NAME_ON_CARD_INDEX:
			mNameOnCard = (String) value;
			break;
		case EXP_DATE_INDEX:
			try{
				if(value == null){
					// Looks like it's possible for this to end up null :-(
					mExpDate = new Date();
				} else {
					// The incoming value is assumed to be text; a non-String object throws
					// ClassCastException, which the ParseException handler does not catch.
					mExpDate = mDateFormat.parse((String) value);
				}
			} catch (ParseException e) {
				// Unparseable dates fall back to the current date
				mExpDate = new Date();
			}
			break;
		default:
			super.setProperty(index, value);
			break;
		}
	}
	
	
}
