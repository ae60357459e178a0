/*
 * Extends the user profile with five pass media fields: a media code, an RFID value, header and
 * product descriptions, and a hotlist code. kSOAP2 reaches them through indices 7 to 11, and any
 * other index goes to UserProfile, so the count of 12 also covers the inherited slots 0 to 6.
 * Several getters override UserProfile accessors so those values come from this subclass. toString
 * prints two inherited fields followed by the five added ones.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class PassMediaProfile extends UserProfile implements Serializable {
	private static final long serialVersionUID = -7814799564438211116L;
	/**
	 * Numbering starts at 7 because indices below 7 are handled by UserProfile.
	 */
	private static final int PASS_MEDIA_CODE_INDEX = 7;
	private static final int RFID_INDEX = 8;
	private static final int PRODUCT_HEADER_DESCRIPTION_INDEX = 9;
	private static final int PRODUCT_DESCRIPTION_INDEX = 10;
	private static final int MEDIA_HOTLIST_CODE_INDEX = 11;
	/**
	 * One past the last index, so getPropertyCount reports 12.
	 */
	private static final int PASS_MEDIA_MAX_INDEX = MEDIA_HOTLIST_CODE_INDEX + 1;
	
	String mPassMediaCode;
	String mRfid;
	String mProductHeaderDescription;
	String mProductDescription;
	Integer mMediaHotlistCode;
	
	public String getProductHeaderDescription() {
		return mProductHeaderDescription;
	}

	@Override
	public String getProductDescription() {
		return mProductDescription;
	}

	@Override
	public String getPassMediaCode() {
		return mPassMediaCode;
	}

	@Override
	public String getRfid() {
		return mRfid;
	}

	public Integer getmMediaHotlistCode() {
		return mMediaHotlistCode;
	}

	@Override
	public Object getProperty(int index) {
		Object value;
		// Example: index 8 returns mRfid, while index 0 goes to UserProfile.
		switch (index) {
		case PASS_MEDIA_CODE_INDEX:
			value = mPassMediaCode;
			break;
		case RFID_INDEX:
			value = mRfid;
			break;
		case PRODUCT_HEADER_DESCRIPTION_INDEX:
			value = mProductHeaderDescription;
			break;
		case PRODUCT_DESCRIPTION_INDEX:
			value = mProductDescription;
			break;
		case MEDIA_HOTLIST_CODE_INDEX:
			value = mMediaHotlistCode;
			break;
		default:
			value = super.getProperty(index);
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return PASS_MEDIA_MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo pi) {
		switch (index) {
		case PASS_MEDIA_CODE_INDEX:
			pi.setName("PassMediaCode");
			pi.setNamespace("http://passMediaProfile.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		case RFID_INDEX:
			pi.setName("Rfid");
			pi.setNamespace("http://passMediaProfile.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		case PRODUCT_HEADER_DESCRIPTION_INDEX:
			pi.setName("ProductHeaderDescription");
			pi.setNamespace("http://passMediaProfile.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		case PRODUCT_DESCRIPTION_INDEX:
			pi.setName("ProductDescription");
			pi.setNamespace("http://passMediaProfile.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		case MEDIA_HOTLIST_CODE_INDEX:
			// The hotlist code is the only Integer slot; the other four are Strings.
			pi.setName("MediaHotlistCode");
			pi.setNamespace("http://passMediaProfile.dalnetix.com/2011/02/01");
			pi.setType(Integer.class);
			break;
		default:
			super.getPropertyInfo(index, ht, pi);
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case PASS_MEDIA_CODE_INDEX:
			// Each cast must follow the type declared in getPropertyInfo. A value of another class
			// throws ClassCastException.
			mPassMediaCode = (String) value;
			break;
		case RFID_INDEX:
			mRfid = (String) value;
			break;
		case PRODUCT_HEADER_DESCRIPTION_INDEX:
			mProductHeaderDescription = (String) value;
			break;
		case PRODUCT_DESCRIPTION_INDEX:
			mProductDescription = (String) value;
			break;
		case MEDIA_HOTLIST_CODE_INDEX:
			mMediaHotlistCode = (Integer) value;
			break;
		default:
			super.setProperty(index, value);
			break;
		}

	}
	
	@Override
	public String toString() {
		String rval = getClass().getSimpleName() + ":\n{" ;
		// mProfileTypeCode and mProfileName are inherited fields that are read directly. The label
		// and field arrays must keep the same length and order, giving output like
		// "PassMediaProfile:\n{mProfileTypeCode:1; mProfileName:null; ...}".
		String[] label = {"mProfileTypeCode", "mProfileName",
				"mPassMediaCode", "mRfid", "mProductHeaderDescription", "mProductDescription", "mMediaHotlistCode", };
		Object[] fields = {mProfileTypeCode, mProfileName,
				mPassMediaCode, mRfid, mProductHeaderDescription, mProductDescription, mMediaHotlistCode, };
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
