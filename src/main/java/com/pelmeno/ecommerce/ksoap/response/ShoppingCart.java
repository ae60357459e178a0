/*
 * Maps a shopping cart SOAP element onto four indexed properties, all in the same shopping-cart
 * namespace. The owed and tax amounts travel as strings but are held as BigDecimal. setProperty
 * parses them, and getProperty rounds them to two decimals, half up, and returns them as plain
 * strings. The required-authorizations property is a nested RequiredAuthorizations object passed
 * through unchanged.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
  * Shopping Cart XML response
 */
public class ShoppingCart implements KvmSerializable, Serializable {

	private static final long serialVersionUID = 8456739214044173355L;
	
	private static final int ID_INDEX = 0;
	private static final int OWE_AMOUNT_INDEX = 1;
	private static final int TAX_AMOUNT_INDEX = 2;
	private static final int AUTH_INDEX = 3;
	/**
	 * The property count, reported by getPropertyCount.
	 */
	private static final int MAX_INDEX = 4;
	private String mShoppingCartId;
	private BigDecimal mOweAmount;
	private BigDecimal mTaxAmount;
	private RequiredAuthorizations mRequiredAuthorizations;

	
	public String getShoppingCartId() { return mShoppingCartId; }
	public BigDecimal getOweAmount() { return mOweAmount; }
	public BigDecimal getTaxAmount() { return mTaxAmount; }
	public RequiredAuthorizations getRequiredAuthorizations() { return mRequiredAuthorizations; }
	
	@Override
	public Object getProperty(int i) {
		Object value;
		switch (i) {
		case ID_INDEX:
			value = mShoppingCartId;
			break;
		case OWE_AMOUNT_INDEX:
			// The rounded value is written back into the field, so reading this property also
			// changes what getOweAmount returns. For example, 12.345 becomes 12.35 and 7 becomes
			// 7.00.
			mOweAmount = mOweAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
			value = mOweAmount.toPlainString();
			break;
		case TAX_AMOUNT_INDEX:
			// Rounds the same way as the owed amount and also writes the result back, so
			// getTaxAmount sees the rounded value afterwards.
			mTaxAmount = mTaxAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
			value = mTaxAmount.toPlainString();
			break;
		case AUTH_INDEX:
			value = mRequiredAuthorizations;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable props, PropertyInfo info) {
		switch (index) {
		case ID_INDEX:
			info.setName("ShoppingCartId");
			info.setNamespace("http://shoppingCart.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case OWE_AMOUNT_INDEX:
			info.setName("OweAmount");
			info.setNamespace("http://shoppingCart.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case TAX_AMOUNT_INDEX:
			info.setName("TaxAmount");
			info.setNamespace("http://shoppingCart.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case AUTH_INDEX:
			info.setName("RequiredAuthorizations"); 
			info.setNamespace("http://shoppingCart.dalnetix.com/2011/02/01");
			// Unlike the other three properties, this one is declared with a nested complex type,
			// so setProperty receives a RequiredAuthorizations object rather than a string.
			info.setType(RequiredAuthorizations.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public void setProperty(int i, Object o) {
		switch (i) {
		case ID_INDEX:
			mShoppingCartId = (String) o;
			break;
		case OWE_AMOUNT_INDEX:
			// The BigDecimal constructor throws NumberFormatException for text that is not a
			// decimal number. The cast throws ClassCastException if anything other than a String
			// arrives.
			mOweAmount = new BigDecimal((String) o);
			break;
		case TAX_AMOUNT_INDEX:
			mTaxAmount = new BigDecimal((String) o);
			break;
		case AUTH_INDEX:
			mRequiredAuthorizations = (RequiredAuthorizations) o;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}
	
	@Override
	public String toString() {
		// Prints only the id and the two amounts, leaving out the authorizations, in the form
		// "ShoppingCart:\n{mShoppingCartId:...; mOweAmount:...; mTaxAmount:...}".
		String rval =  getClass().getSimpleName()+":\n{";
		String []label = {"mShoppingCartId", "mOweAmount", "mTaxAmount"};
		Object []fields = {mShoppingCartId, mOweAmount, mTaxAmount};
		for (int i = 0; i < label.length; i++) {
			String outTxt = label[i]+":"+fields[i];
			if (i > 0) {
				rval += "; ";
			}
			rval += outTxt;
		}
		rval += "}";
		return rval;
	}

}
