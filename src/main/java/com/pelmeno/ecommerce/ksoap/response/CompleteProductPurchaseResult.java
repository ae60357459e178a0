/*
 * Carries the outcome of completing a purchase: a status, a message, an order id, receipt text and
 * the user profiles. The indices are chained from MESSAGE_INDEX, so inserting a field shifts all
 * later indices and the count automatically. Status and message use the response-base namespace,
 * and the other three use the complete-order-results namespace. The indices are public, unlike in
 * the other result classes here.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CompleteProductPurchaseResult implements KvmSerializable {
	private int mStatus;
	private String mMessage;
	private String mOrderId;
	private String mReceiptText;
	private UserProfiles mUserProfiles;

	public static final int STATUS_INDEX = 0;
	public static final int MESSAGE_INDEX = 1;
	public static final int ORDER_ID_INDEX = MESSAGE_INDEX + 1;
	public static final int RECEIPT_TEXT_INDEX = ORDER_ID_INDEX + 1;
	public static final int USER_PROFILES_INDEX = RECEIPT_TEXT_INDEX + 1;
	/**
	 * 5, one past USER_PROFILES_INDEX.
	 */
	private static final int MAX_INDEX= USER_PROFILES_INDEX + 1;

	/**
	 * @return the userProfiles
	 */
	public UserProfiles getUserProfiles() {
		return mUserProfiles;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return mOrderId;
	}

	/**
	 * @return the formattedReceiptText
	 */
	public String getFormattedReceiptText() {
		// The getter name differs from the field name. The element it is read from is
		// FormattedReceiptText.
		return mReceiptText;
	}

	@Override
	public Object getProperty(int index) {
		Object rval;
		switch (index) {
		case STATUS_INDEX:
			// mStatus is boxed to Integer, matching the declared type.
			rval = mStatus;
			break;
		case MESSAGE_INDEX:
			rval = mMessage;
			break;
		case ORDER_ID_INDEX:
			rval = mOrderId;
			break;
		case RECEIPT_TEXT_INDEX:
			rval = mReceiptText;
			break;
		case USER_PROFILES_INDEX:
			rval = mUserProfiles;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
		return rval;
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case STATUS_INDEX:
			info.setName("ResponseStatus");
			info.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
			info.setType(Integer.class);
			break;
		case MESSAGE_INDEX:
			info.setName("Message");
			info.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case ORDER_ID_INDEX:
			info.setName("OrderId");
			info.setNamespace("http://completeOrderResults.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case RECEIPT_TEXT_INDEX:
			info.setName("FormattedReceiptText");
			info.setNamespace("http://completeOrderResults.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case USER_PROFILES_INDEX:
			info.setName("UserProfiles");
			info.setNamespace("http://completeOrderResults.dalnetix.com/2011/02/01");
			info.setType(UserProfiles.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}		
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case STATUS_INDEX:
			// Needs a non-null Integer; a null value fails when it is unboxed.
			mStatus = (Integer) value;
			break;
		case MESSAGE_INDEX:
			mMessage = (String) value;
			break;
		case ORDER_ID_INDEX:
			mOrderId = (String) value;
			break;
		case RECEIPT_TEXT_INDEX:
			mReceiptText = (String) value;
			break;
		case USER_PROFILES_INDEX:
			// A null profiles element becomes an empty UserProfiles, so getUserProfiles returns
			// non-null once this property has been set. Before that it returns null.
			if (value == null) {
				mUserProfiles = new UserProfiles();
			} else {
				mUserProfiles = (UserProfiles) value;
			}
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}		
	}
	
	public String toString() {
        // Builds "CompleteProductPurchaseResult:\n{mStatus:...; ...}" from parallel label and
        // field arrays. The last label reads "UserProfiles", not the field name.
        String rval = this.getClass().getSimpleName() + ":\n{";
        String[] label = {
				"mStatus",
				"mMessage",
				"mOrderId",
				"mReceiptText",
				"UserProfiles",

        };
        
        Object[] fields = {
				mStatus,
				mMessage,
				mOrderId,
				mReceiptText,
				mUserProfiles,

        };
        
        for (int i = 0; i<label.length; i++) {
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
