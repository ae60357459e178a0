/*
 * Extends the user profile with five access fields: an access code, a hotlist code, a returned
 * indicator, a product description and a product header code. kSOAP2 reaches them through indices
 * 7 to 11, and any other index is handed to UserProfile. The count of 12 therefore spans the
 * inherited slots 0 to 6 too. Plain setters let code fill the same fields outside SOAP parsing,
 * and toString lists only these five fields, not the inherited ones.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class NonLoadedAccessProfile extends UserProfile implements Serializable {
	private static final long serialVersionUID = -9073945255753363712L;
	/**
	 * Starts at 7 because lower indices belong to UserProfile. Each constant must stay matched
	 * across getProperty, getPropertyInfo and setProperty.
	 */
	private static final int ACCESS_CODE_INDEX = 7;
	private static final int ACCESS_HOT_LIST_CODE_INDEX = 8;
	private static final int RETURNED_IND_INDEX = 9;
	private static final int PRODUCT_DESCRIPTION_INDEX = 10;
	private static final int PRODUCT_HEADER_CODE_INDEX = 11;
	/**
	 * One past the last index, giving a property count of 12, that is, indices 0 through 11.
	 */
	private static final int MAX_INDEX = PRODUCT_HEADER_CODE_INDEX + 1;
	
	String mAccessCode;
	Integer mAccessHotlistCode;
	String mReturnedInd;
	String mProductDescription;
	String mProductHeaderCode;
	
	public String getAccessCode() {
		return mAccessCode;
	}

	public void setAccessCode(String mAccessCode) {
		this.mAccessCode = mAccessCode;
	}

	public Integer getAccessHotlistCode() {
		return mAccessHotlistCode;
	}

	public void setAccessHotlistCode(Integer mAccessHotlistCode) {
		this.mAccessHotlistCode = mAccessHotlistCode;
	}

	public String getReturnedInd() {
		return mReturnedInd;
	}

	public void setReturnedInd(String mReturnedInd) {
		this.mReturnedInd = mReturnedInd;
	}

	@Override
	public String getProductDescription() {
		return mProductDescription;
	}

	public void setProductDescription(String mProductDescription) {
		this.mProductDescription = mProductDescription;
	}

	public String getProductHeaderCode() {
		return mProductHeaderCode;
	}

	public void setProductHeaderCode(String mProductHeaderCode) {
		this.mProductHeaderCode = mProductHeaderCode;
	}

	@Override
	public Object getProperty(int index) {
		Object value;
		// Example: index 8 returns the hotlist code, while index 2 falls to the default and is
		// answered by UserProfile.
		switch (index) {
		case ACCESS_CODE_INDEX:
			value = mAccessCode;
			break;
		case ACCESS_HOT_LIST_CODE_INDEX:
			value = mAccessHotlistCode;
			break;
		case RETURNED_IND_INDEX:
			value = mReturnedInd;
			break;
		case PRODUCT_DESCRIPTION_INDEX:
			value = mProductDescription;
			break;
		case PRODUCT_HEADER_CODE_INDEX:
			value = mProductHeaderCode;
			break;
		default:
			value = super.getProperty(index);
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo pi) {
		// The hotlist code is the only Integer slot here; the other four are declared as String.
		switch (index) {
		case ACCESS_CODE_INDEX:
			pi.setName("AccessCode");
			pi.setNamespace("http://nonloadedAccessProfile.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		case ACCESS_HOT_LIST_CODE_INDEX:
			pi.setName("AccessHotlistCode");
			pi.setNamespace("http://nonloadedAccessProfile.dalnetix.com/2011/02/01");
			pi.setType(Integer.class);
			break;
		case RETURNED_IND_INDEX:
			pi.setName("ReturnedInd");
			pi.setNamespace("http://nonloadedAccessProfile.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		case PRODUCT_DESCRIPTION_INDEX:
			pi.setName("ProductDescription");
			pi.setNamespace("http://nonloadedAccessProfile.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		case PRODUCT_HEADER_CODE_INDEX:
			pi.setName("ProductHeaderCode");
			pi.setNamespace("http://nonloadedAccessProfile.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		default:
			super.getPropertyInfo(index, ht, pi);
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case ACCESS_CODE_INDEX:
			// Each cast must match the type declared in getPropertyInfo, so only index 8 takes an
			// Integer. An object of another class throws ClassCastException, while null is stored
			// as is.
			mAccessCode = (String) value;
			break;
		case ACCESS_HOT_LIST_CODE_INDEX:
			mAccessHotlistCode = (Integer) value;
			break;
		case RETURNED_IND_INDEX:
			mReturnedInd = (String) value;
			break;
		case PRODUCT_DESCRIPTION_INDEX:
			mProductDescription = (String) value;
			break;
		case PRODUCT_HEADER_CODE_INDEX:
			mProductHeaderCode = (String) value;
			break;
		default:
			super.setProperty(index, value);
			break;
		}
		
	}
	
	@Override
	public String toString() {
		// No parent text is included. The output opens with the class name, a newline and a brace,
		// for example "NonLoadedAccessProfile:\n{mAccessCode:null; mAccessHotlistCode:3}" with all
		// five entries.
		String rval = getClass().getSimpleName() + ":\n{" ;
		String[] label = {"mAccessCode", "mAccessHotlistCode",
				"mReturnedInd", "mProductDescription",
				"mProductHeaderCode", };
		Object[] fields = {mAccessCode, mAccessHotlistCode,
				mReturnedInd, mProductDescription,
				mProductHeaderCode, };
		// Labels and values are paired by position, so adding a field means adding it to both
		// arrays in the same place.
		for (int i = 0; i < label.length; ++i) {
			String outTxt = label[i] + ":" + fields[i];
			if (i > 0) {
				rval += "; ";
			}
			rval += outTxt;
					
		}
		
		rval += "}";
		
		return rval;
	}



}
