/*
 * Holds one prepaid access product read from a SOAP response and presents it to ksoap2 as nine
 * indexed properties. During parsing, ksoap2 uses getPropertyCount and getPropertyInfo to match
 * element names to indices, then hands each value to setProperty. The two date elements arrive as
 * text and are converted by parseDate, which tries dateFormats in order. getProperty writes the
 * dates back as yyyy-MM-dd text. isActive and getActiveDescription compare the status code and the
 * date window with the current time.
 */
package com.pelmeno.ecommerce.ksoap.response;

import android.util.Log;

import com.dalnetix.pelmeno.android.MainApp;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AccessProduct implements KvmSerializable, Serializable {
	private static final long serialVersionUID = -2489506204730245808L;
	private static final String TAG = "AccessProduct";
	//The code for this prepaid access product 
	protected static final int ACCESS_CODE_INDEX = 0;
	//The description of the header portion for this product
	protected static final int PRODUCT_HEADER_DESCR_INDEX = 1;
	//The description of the prepaid access status
	protected static final int PREPAID_ACCESS_STATUS_DESCR_INDEX = 2;
	//The code for the prepaid access status
	protected static final int PREPAID_ACCESS_STATUS_CODE_INDEX = 3;
	//The description of the associated product
	protected static final int PRODUCT_DESCR_INDEX = 4;
	//The description of the associated sale location
	protected static final int SALE_LOCATION_DESCR_INDEX = 5;
	//The date the prepaid access goes into effect
	protected static final int EFFECTIVE_DATE_INDEX = 6;
	//The date the prepaid access expires
	protected static final int EXPIRATAION_DATE_INDEX = 7;
	//A unique ID for this transaction
	protected static final int TRANSACTION_ID_INDEX = 8;
    /**
     * Property count, here 9. A new property needs its own index before this one, this constant
     * kept one past the last index, and matching cases in getProperty, getPropertyInfo and
     * setProperty.
     */
    protected static final int MAX_INDEX = TRANSACTION_ID_INDEX + 1;
    
    private String mAccessCode;
    private String mProductHeaderDescr;
    private String mPrepaidAccessStatusDescr;
    private String mPrepaidAccessStatusCode;
    private String mProductDescr;
    private String mSaleLocationDescr;
    private Date mEffectiveDate;
    private Date mExpirationDate;
    private String mTransactionId;
    /**
     * Used only by getProperty to turn the two dates back into yyyy-MM-dd text. It is one static
     * instance shared by every AccessProduct.
     */
    private static SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    
  //try the following order to select date format
  	static public final SimpleDateFormat [] dateFormats = {new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH),
  															new SimpleDateFormat("M/d/y", Locale.ENGLISH),
  															};
  	
  	/**
  	 * Produces text such as "AccessProduct:\n{mAccessCode:X; mProductHeaderDescr:null; ...}". The
  	 * label and fields arrays are walked in parallel, so they must keep the same length and order.
  	 * Null fields print as "null", and dates use Date.toString.
  	 */
  	public String toString() {
        String rval = this.getClass().getSimpleName() + ":\n{";
        String []label = { "mAccessCode",
  				"mProductHeaderDescr",
  				"mPrepaidAccessStatusDescr",
  				"mPrepaidAccessStatusCode",
  				"mProductDescr",
  				"mSaleLocationDescr",
  				"mEffectiveDate",
  				"mExpirationDate",
  				"mTransactionId",
  		};
        
        Object [] fields = {mAccessCode,
  				mProductHeaderDescr,
  				mPrepaidAccessStatusDescr,
  				mPrepaidAccessStatusCode,
  				mProductDescr,
  				mSaleLocationDescr,
  				mEffectiveDate,
  				mExpirationDate,
  				mTransactionId,
  		};
        
        for (int i = 0; i<label.length; i++) {
			String outTxt = label[i] + ":" + fields[i];
			// The separator goes before every entry except the first, so the output has no
			// trailing "; ".
			if (i > 0) {
				rval += "; ";
			}
			rval += outTxt;
  		}
        
        rval += "}";
        return rval;
    }
  	public String getAccessCode()
	{
		return mAccessCode;
	}
	public String getProductHeaderDescr()
	{
		return mProductHeaderDescr;
	}
	public String getPrepaidAccessStatusDescr()
	{
		return mPrepaidAccessStatusDescr;
	}
	public String getPrepaidAccessStatusCode()
	{
		return mPrepaidAccessStatusCode;
	}
	
	public String getSaleLocationDescr() {
		return mSaleLocationDescr;
	}

	public String getProductDescr() {
		return mProductDescr;
	}

	/**
	 * The only public setter here; every other field is filled through setProperty.
	 */
	public void setProductDescr(String productDescr) {
		mProductDescr = productDescr;
	}

	public Date getEffectiveDate() {
		return mEffectiveDate;
	}

	public Date getExpirationDate() {
		return mExpirationDate;
	}

	public String getTransactionId()
	{
		return mTransactionId;
	}
	
	/**
	 * Picks display text from the status code first and the dates second. Only code "1" leads to
	 * the date checks. A missing date under code "1" gives an empty string.
	 */
	public String getActiveDescription()
	{
		String status;
		// The literal is on the left, so a null status code takes the not-active branch instead of
		// throwing.
		if ("1".equals(mPrepaidAccessStatusCode)) {
			//Active, display date information
			if (mEffectiveDate == null || mExpirationDate == null) {
				// Both dates must be present, because getActiveDescriptionUsingDate dereferences
				// them.
				status = "";
			} else {
				status = getActiveDescriptionUsingDate();
			}
		} else {
			//Not active yet
			status = MainApp.context.getStringResourceByName("not_active_yet");
		}
		return status;
	}
	
	/**
	 * Expects both dates to be non-null; getActiveDescription checks this before calling. Both
	 * comparisons are strict and add no grace day. At the exact effective instant the result is
	 * "not active yet", and at the exact expiration instant it is the expired text.
	 */
	public String getActiveDescriptionUsingDate()
	{
		Date today = new Date();
		// Medium date style in the default locale. It is used only for the date appended to the
		// expired text.
		DateFormat format = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
		String status;
		if (today.after(mEffectiveDate)) {
			if (today.before(mExpirationDate)) {
				//Active
				status = MainApp.context.getStringResourceByName("currently_active");
			} else {
				//expired
				status = MainApp.context.getStringResourceByName("expired") + " " + format.format(mExpirationDate);
			}
		} else {
			status = MainApp.context.getStringResourceByName("not_active_yet");
		}
		return status;
	}
	
	/**
	 * Returns true only when the status code is "1", both dates are set, now is strictly after the
	 * effective date, and now is before the expiration date plus one day. Every other case returns
	 * false.
	 */
	public boolean isActive()
	{
		// 24*60*60*1000 = 86,400,000, which fits in an int before it widens to long in the
		// addition.
		final long ONE_DAY_TIME_MILLIONSECONDS = 24 * 60 * 60 * 1000;
		boolean status = false;
		Log.d(TAG, "RTPMOB-656, mPrepaidAccessStatusCode = " + mPrepaidAccessStatusCode);
		if ("1".equals(mPrepaidAccessStatusCode)) {
			Log.d(TAG, "RTPMOB-656, mEffectiveDate = " + mEffectiveDate);
			//Active, display date information
			if (mEffectiveDate != null && mExpirationDate != null) {
				Date today = new Date();
				if (today.after(mEffectiveDate)) {
					//add 86400000 == 24 hours in millisecond
					Date newExpirationDate = new Date(mExpirationDate.getTime()+ONE_DAY_TIME_MILLIONSECONDS);
					Log.d(TAG, "RTPMOB-656, newExpirationDate = " + newExpirationDate);
					if (today.before(newExpirationDate)) {
						//Active
						status = true;
					} else {
						//expired				
						Log.d(TAG, "RTPMOB-656, after mExpirationDate");
					}
				} else {
					//Not active yet
					Log.d(TAG, "RTPMOB-656, before mEffectiveDate");				
				}
			}
		}
		return status;
	}
	
	/**
	 * Every index returns a String. The dates are formatted back to the same yyyy-MM-dd pattern as
	 * the first entry of dateFormats.
	 */
	@Override
	public Object getProperty(int index) {
		Object rval;
		switch (index) {
		case ACCESS_CODE_INDEX:
			rval = mAccessCode;
			break;
		case PRODUCT_HEADER_DESCR_INDEX:
			rval = mProductHeaderDescr;
			break;
		case PREPAID_ACCESS_STATUS_DESCR_INDEX:
			rval = mPrepaidAccessStatusDescr;
			break;
		case PREPAID_ACCESS_STATUS_CODE_INDEX:
			rval = mPrepaidAccessStatusCode;
			break;
		case PRODUCT_DESCR_INDEX:
			rval = mProductDescr;
			break;
		case SALE_LOCATION_DESCR_INDEX:
			rval = mSaleLocationDescr;
			break;
		case EFFECTIVE_DATE_INDEX:
			rval = sDateFormatter.format(mEffectiveDate);
			break;
		case EXPIRATAION_DATE_INDEX:
			rval = sDateFormatter.format(mExpirationDate);
			break;
		case TRANSACTION_ID_INDEX:
			rval = mTransactionId;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
		return rval;
	}

	@Override
	public int getPropertyCount() {
		return  MAX_INDEX;
	}

	/**
	 * The names are the XML element names that ksoap2 matches, all with an empty namespace. The
	 * dates are declared as String, so setProperty receives the raw text and parses it itself.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case ACCESS_CODE_INDEX:
			info.setName("AccessCode");
			info.setNamespace("");
			info.setType(String.class);
			break;
		case PRODUCT_HEADER_DESCR_INDEX:
			info.setName("ProductHeaderDescription");
			info.setNamespace("");
			info.setType(String.class);
			break;
		case PREPAID_ACCESS_STATUS_DESCR_INDEX:
			info.setName("PrepaidAccessStatusDescription");
			info.setNamespace("");
			info.setType(String.class);
			break;
		case PREPAID_ACCESS_STATUS_CODE_INDEX:
			info.setName("PrepaidAccessStatusCode");
			info.setNamespace("");
			info.setType(String.class);
			break;
		case PRODUCT_DESCR_INDEX:
			info.setName("ProductDescription");
			info.setNamespace("");
			info.setType(String.class);
			break;
		case SALE_LOCATION_DESCR_INDEX:
			info.setName("SaleLocationDescription");
			info.setNamespace("");
			info.setType(String.class);
			break;
		case EFFECTIVE_DATE_INDEX:
			info.setName("EffectiveDate");
			info.setNamespace("");
			info.setType(String.class);
			break;
		case EXPIRATAION_DATE_INDEX:
			info.setName("ExpirationDate");
			info.setNamespace("");
			info.setType(String.class);
			break;
		case TRANSACTION_ID_INDEX:
			info.setName("TransactionId");
			info.setNamespace("");
			info.setType(String.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	/**
	 * Parses the date with the first matching format, falling back to the current date.
	 */
	public Date parseDate(String dateString) {
		Date d = null;
		// The first format that parses wins. Slash-separated month/day/year text fails yyyy-MM-dd
		// at the first '/' and is then read by M/d/y. Failures are swallowed so the next format is
		// tried.
		for (SimpleDateFormat df : dateFormats) {
				try {
					d = df.parse(dateString);
					break;
				} catch (ParseException e) {
					//try next date format
				}
		}
		// Logged before the fallback, so a null here shows that no format matched.
		Log.d(TAG, "parseDate:" + dateString + "," + d);
		if (d == null) {
			// Unparseable input becomes the current time, so the date fields are never left null
			// by this method.
			d = new Date();
		}
		return d;
	}
	
	/**
	 * Each value is cast to String, so a value of another type throws ClassCastException. Indices
	 * outside 0..8 throw IllegalArgumentException.
	 */
	@Override
	public void setProperty(int index, Object value) {
		Log.d(TAG, "setProperty:" + index + ":" + value);
		switch (index)
		{
		case ACCESS_CODE_INDEX:
			mAccessCode = (String)value;
			break;
		case PRODUCT_HEADER_DESCR_INDEX:
			mProductHeaderDescr = (String)value;
			break;
		case PREPAID_ACCESS_STATUS_DESCR_INDEX:
			mPrepaidAccessStatusDescr = (String)value;
			break;
		case PREPAID_ACCESS_STATUS_CODE_INDEX:
			mPrepaidAccessStatusCode = (String)value;
			break;
		case PRODUCT_DESCR_INDEX:
			mProductDescr = (String)value;
			break;
		case SALE_LOCATION_DESCR_INDEX:
			mSaleLocationDescr = (String)value;
			break;
		case EFFECTIVE_DATE_INDEX: {
			Log.d(TAG, "RTPMOB-656, mEffectiveDate value = " + value);
			// Goes through parseDate, so bad text leaves the current time rather than null.
			mEffectiveDate = parseDate((String)value);
			break;
		}
		case EXPIRATAION_DATE_INDEX:
			Log.d(TAG, "RTPMOB-656, mExpirationDate value = " + value);
			mExpirationDate = parseDate((String)value);
			break;
		case TRANSACTION_ID_INDEX:
			mTransactionId = (String)value;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}		
	}

}
