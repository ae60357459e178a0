/*
 * Maps the five fields of a stored-value purchase result onto ksoap2's index-based property
 * interface. The index constants fix the order 0 to 4 shared by getProperty, getPropertyInfo and
 * setProperty, and MAX_INDEX is the property count. All three methods throw
 * IllegalArgumentException for any other index. Status and message use one namespace; the order,
 * profile and receipt fields use another. The getters expose the values once the parser has called
 * setProperty for each index.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CompleteStoredValuePurchaseResult implements KvmSerializable{
	
	private static final int STATUS_INDEX = 0;
	private static final int MESSAGE_INDEX = STATUS_INDEX + 1;
	private static final int ORDER_ID_INDEX = MESSAGE_INDEX + 1;
	private static final int STORED_VALUE_PROFILE_INDEX = ORDER_ID_INDEX + 1;
	private static final int RECEIPT_TEXT_INDEX = STORED_VALUE_PROFILE_INDEX + 1;
	/**
	 * One past the last index: 4 + 1 = 5 properties.
	 */
	private static final int MAX_INDEX = RECEIPT_TEXT_INDEX + 1;

	private int 					mStatus;
	private String 					mMessage;
	private String 					mOrderId;
	/**
	 * Starts as an empty profile rather than null, so getStoredValueProfile returns an object
	 * until setProperty replaces it with whatever the parser supplies.
	 */
	private StoredValueProfile		mStoredValueProfile = new StoredValueProfile();
	private String 					mReceiptText;

	public int getStatus() {
		return mStatus;
	}

	public String getMessage() {
		return mMessage;
	}
	
	public StoredValueProfile getStoredValueProfile() {
		return mStoredValueProfile;
	}
	
	public String getFormattedReceiptText() {
		return mReceiptText;
	}
	
	public String getOrderId() {
		return mOrderId;
	}

	@Override
	public Object getProperty(int index) {
		Object o = null;
		switch (index) {
		case STATUS_INDEX:
			// The int is boxed to an Integer, matching the Integer.class type given for this
			// index.
			o = mStatus;
			break;
		case MESSAGE_INDEX:
			o = mMessage;
			break;
		case ORDER_ID_INDEX:
			o = mOrderId;
			break;
		case STORED_VALUE_PROFILE_INDEX:
			o = mStoredValueProfile;
			break;
		case RECEIPT_TEXT_INDEX:
			o = mReceiptText;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
		return o;
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index) {
		case STATUS_INDEX:
			info.setName("ResponseStatus");
			info.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
			info.setType(Integer.class);
			return;
		case MESSAGE_INDEX:
			info.setName("Message");
			info.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
			info.setType(String.class);
			return;
		case ORDER_ID_INDEX:
			info.setName("OrderId");
			info.setNamespace("http://purchaseStoredValueResponse.dalnetix.com/2011/02/01");
			info.setType(String.class);
			return;
		case STORED_VALUE_PROFILE_INDEX:
			info.setName("StoredValueProfile");
			info.setNamespace("http://purchaseStoredValueResponse.dalnetix.com/2011/02/01");
			// The parser is told to build a StoredValueProfileWorkaround, but setProperty casts
			// what it receives to StoredValueProfile. That object therefore has to be assignable
			// to StoredValueProfile, or a ClassCastException is thrown.
			info.setType(StoredValueProfileWorkaround.class);
			return;
		case RECEIPT_TEXT_INDEX:
			info.setName("FormattedReceiptText");
			info.setNamespace("http://purchaseStoredValueResponse.dalnetix.com/2011/02/01");
			info.setType(String.class);
			return;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch(index) {
		case STATUS_INDEX:
			// Unboxing means a null value throws NullPointerException here rather than leaving the
			// status at its default of 0.
			mStatus = (Integer) value;
			return;
		case MESSAGE_INDEX:
			mMessage = (String) value;
			return;
		case ORDER_ID_INDEX:
			mOrderId = (String) value;
			return;
		case STORED_VALUE_PROFILE_INDEX:
			mStoredValueProfile = (StoredValueProfile) value;
			return;
		case RECEIPT_TEXT_INDEX:
			mReceiptText = (String) value;
			return;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}		
	}
	
	public String toString(){

		String rval = this.getClass().getSimpleName() +":\n{";
		
		String[] label = {"mStatus", "mMessage", "mOrderId", "mStoredValueProfile", "mReceiptText"};
		Object[] fields = {mStatus, mMessage, mOrderId, mStoredValueProfile, mReceiptText};

		for(int i=0; i<label.length; i++){
			String outTxt = label[i] + ":" + fields[i];
			if(i>0){
				rval += "; ";
			}
			rval += outTxt;
		}
		return rval + "}";

	}	

}
