/*
 * Extends UserProfile with a remaining-balance property at index 7, the slot right after the
 * parent's indexes 0 to 6, so getPropertyCount reports 8. Every other index is delegated to
 * UserProfile in all three property methods. The balance travels as a string in the stored-value
 * namespace and is held as BigDecimal.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class StoredValueProfile extends UserProfile implements Serializable {

	private static final long serialVersionUID = 3038814479720673801L;
	private static final int BALANCE_INDEX = 7;
	private static final int STORED_VALUE_MAX_INDEX = 8;
	private BigDecimal mRemainingBalance;

	public BigDecimal getBalance() { return mRemainingBalance; }
	
	@Override
	public Object getProperty(int i) {
		Object o;
		switch (i) {
		case BALANCE_INDEX:
			// Rounding to two decimals, half up, is written back into the field, so getBalance
			// then returns the rounded value; for example, 4.5 becomes 4.50.
			mRemainingBalance = mRemainingBalance.setScale(2, BigDecimal.ROUND_HALF_UP);
			o = mRemainingBalance.toPlainString();
			break;
		default:
			o = super.getProperty(i);
			break;
		}
		return o;
	}

	@Override
	public int getPropertyCount() {
		return STORED_VALUE_MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable props, PropertyInfo info) {
		switch (index) {
		case BALANCE_INDEX:
			info.setName("RemainingBalance");
			info.setNamespace("http://storedValueProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		default:
			super.getPropertyInfo(index, props, info);
			break;
		}
	}

	@Override
	public void setProperty(int i, Object o) {
		switch (i) {
		case BALANCE_INDEX:
			// Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
			mRemainingBalance = new BigDecimal((String)o);
			break;
		default:
			super.setProperty(i, o);
			break;
		}
	}
	


}
