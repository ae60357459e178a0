/*
 * One transaction record read through KvmSerializable, with three properties: sale location,
 * amount and date. All three are unqualified by namespace and kept as raw strings with no parsing
 * or formatting. The index constants link getPropertyInfo, getProperty and setProperty, so they
 * must change together. Transactions declares this class as its element type.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Transaction implements KvmSerializable {

    protected static final int SALES_LOCATION_DESCR_INDEX = 0;
    protected static final int AMOUNT_INDEX = 1;
    protected static final int DATE_INDEX = 2;
    /**
     * The property count, three, which getPropertyCount returns.
     */
    protected static final int MAX_INDEX = 3;
    
	private String mSalesLocationDescr;
	private String mAmount;
	private String mDate;

	public Transaction() { }

	/**
	 * These plain setters let code fill a Transaction directly without going through setProperty's
	 * index switch.
	 */
	public String getLocation() { return mSalesLocationDescr; }
    public void setLocation(String str) { mSalesLocationDescr = str; }
    
    public String getAmount() { return mAmount; }
    public void setAmount(String str) { mAmount = str; }
    
    public String getDate() { return mDate; }
    public void setDate(String str) { mDate = str; }
	
    /* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
	 */
	@Override
	public Object getProperty(int i) {
		String value;
		switch (i) {
		case SALES_LOCATION_DESCR_INDEX:
			value = mSalesLocationDescr;
			break;
		case AMOUNT_INDEX:
			value = mAmount;
			break;
		case DATE_INDEX:
			value = mDate;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
		return value;
	}


	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
	 */
	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}


	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int, java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable props, PropertyInfo info) {
		switch (index) {
		case SALES_LOCATION_DESCR_INDEX:
			// The wire element names differ from the field names ("SaleLocationDescription",
			// "TransactionAmount", "TransactionDate"), and these strings must match the response
			// exactly for values to land in the right fields.
			info.setName("SaleLocationDescription");
			info.setNamespace("");
			info.setType(String.class);
			break;
		case AMOUNT_INDEX:
			info.setName("TransactionAmount");
			info.setNamespace("");
			info.setType(String.class);
			break;
		case DATE_INDEX:
			info.setName("TransactionDate");
			info.setNamespace("");
			info.setType(String.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}


	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#setProperty(int, java.lang.Object)
	 */
	@Override
	public void setProperty(int i, Object o) {
		switch (i) {
		case SALES_LOCATION_DESCR_INDEX:
			// Each cast throws ClassCastException if the value is not a String, while null passes
			// through and clears the field.
			mSalesLocationDescr = (String) o;
			break;
		case AMOUNT_INDEX:
			mAmount = (String) o;
			break;
		case DATE_INDEX:
			mDate = (String)o;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}


}
