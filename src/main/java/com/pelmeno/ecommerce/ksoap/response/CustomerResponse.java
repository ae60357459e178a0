/*
 * Carries a customer record as six ksoap2 properties, indexed 0 to 5: id, birth date, email, first
 * name, middle initial, last name. getProperty, getPropertyInfo, setProperty and toString all
 * share that order, and the three property methods throw IllegalArgumentException outside it. The
 * protected index constants let subclasses extend the list from MAX_INDEX. Plain getters and
 * setters edit the same fields, and parseDate turns date text into a Date using the dateFormats
 * list.
 */
package com.pelmeno.ecommerce.ksoap.response;

import android.util.Log;

import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CustomerResponse implements KvmSerializable, Serializable {

	private static final long serialVersionUID = -3395966224269156838L;
	
	protected static final int CUSTOMER_ID_INDEX = 0;
	protected static final int BIRTH_DATE_INDEX = CUSTOMER_ID_INDEX + 1;
	protected static final int EMAIL_INDEX = BIRTH_DATE_INDEX + 1;
	protected static final int FIRST_NAME_INDEX = EMAIL_INDEX + 1;
	protected static final int MIDDLE_INITIAL_INDEX = FIRST_NAME_INDEX + 1;
	protected static final int LAST_NAME_INDEX = MIDDLE_INITIAL_INDEX + 1;
	/**
	 * One past the last index: 5 + 1 = 6, the value getPropertyCount reports.
	 */
	protected static final int MAX_INDEX = LAST_NAME_INDEX + 1;
	
	private static final String TAG = "CustomerResponse";

	protected Integer mCustomerId;
	/**
	 * Kept as raw text; parseDate is a separate helper and setProperty does not apply it to this
	 * field.
	 */
	protected String mBirthDate;
	protected String mEmail;
	protected String mFirstName;
	protected String mLastName;
	protected String mMiddleInitial;
	
	// Formats tried in order by parseDate
	public static final SimpleDateFormat[] dateFormats = {
		KsoapSpec.DATE_FORMATTER,										// Default
		new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH),
		new SimpleDateFormat("M/d/y", Locale.ENGLISH)
	};
	
	public CustomerResponse() {
	}
	
	public String getFirstName() {
		return mFirstName;
	}
	
	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}
	
	public String getLastName() {
		return mLastName;
	}
	
	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}
	
	public String getMiddleInitial() {
		return mMiddleInitial;
	}
	
	public void setMiddleInitial(String middleInitial) {
		this.mMiddleInitial = middleInitial;
	}
		
	public void setCustomerId(Integer id) {
		this.mCustomerId = id;
	}
	
	public Integer getCustomerId() {
		return this.mCustomerId;
	}

	public void setBirthDate(String date) {
		this.mBirthDate = date;
	}
	
	public String getBirthDate() {
		return this.mBirthDate;
	}
	
	public void setEmail(String email) {
		this.mEmail = email;
	}
	
	public String getEmail() {
		return this.mEmail;
	}

	@Override
	public Object getProperty(int index) {
		Object result;
		switch (index) {		
		case CUSTOMER_ID_INDEX:
			// Id and birth date are passed with their element names to KsoapSpec.requireValue
			// before being returned; the other four fields are returned as they are, even when
			// null.
			KsoapSpec.requireValue(mCustomerId, "CustomerId");
			result = mCustomerId;
			break;
		case BIRTH_DATE_INDEX:
			KsoapSpec.requireValue(mBirthDate, "BirthDate");
			result = mBirthDate;
			break;
		case EMAIL_INDEX:
			result = mEmail;
			break;				
		case FIRST_NAME_INDEX:
			result = mFirstName;
			break;				
		case MIDDLE_INITIAL_INDEX:
			result = mMiddleInitial;
			break;				
		case LAST_NAME_INDEX:
			result = mLastName;
			break;
		default:
			throw new IllegalArgumentException("Unknown property index");			
		}
		return result;
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,PropertyInfo info) {
		Log.d(TAG, "getPropertyInfo:" + index);
		switch(index) {
		case CUSTOMER_ID_INDEX:
			// Integer.class here matches the Integer cast in setProperty for the same index.
			info.setType(Integer.class);
			info.setName("CustomerId");
			info.setNamespace("http://customer.dalnetix.com/2011/02/01");
			break;
		case BIRTH_DATE_INDEX:
			info.setType(String.class);
			info.setName("BirthDate");
			info.setNamespace("http://customer.dalnetix.com/2011/02/01");
			break;
		case EMAIL_INDEX:
			info.setType(String.class);
			info.setName("Email");
			info.setNamespace("http://customer.dalnetix.com/2011/02/01");
			break;
		case FIRST_NAME_INDEX:
			info.setType(String.class);
			info.setName("FirstName");
			info.setNamespace("http://customer.dalnetix.com/2011/02/01");
			break;
		case MIDDLE_INITIAL_INDEX:
			info.setType(String.class);
			info.setName("MiddleInitial");
			info.setNamespace("http://customer.dalnetix.com/2011/02/01");
			break;
		case LAST_NAME_INDEX:
			info.setType(String.class);
			info.setName("LastName");
			info.setNamespace("http://customer.dalnetix.com/2011/02/01");
			break;			
		default:
			throw new IllegalArgumentException("Unknown property index");			
		}
	}

	/**
	 * Returns the result of the first format whose parse succeeds and skips the later ones. For
	 * example, "2012-01-31" that the default format rejects is taken by "yyyy-MM-dd", and "M/d/y"
	 * is never tried. Each parse reads from the start of the text and may leave trailing
	 * characters unread.
	 */
	public Date parseDate(String dateString){
		Date d = null;
		for(SimpleDateFormat df : dateFormats){
			try {
				d = df.parse(dateString);
				break;
			} catch(ParseException e){
				// Ignored
			}
		}
		// No format matched: fall back to the current date
		if(d == null){
			d = new Date();
		}

		return d;
	}
	
	@Override
	public void setProperty(int index, Object value) {
		// Values are only checked by the casts below: a value of another type throws
		// ClassCastException, and a null is stored as null.
		Log.d(TAG, "SetProperty:" + index + ", " + value);
		switch (index) {
		case CUSTOMER_ID_INDEX:
			mCustomerId = (Integer) value;
			break;
		case BIRTH_DATE_INDEX:
			mBirthDate = (String) value;
			break;
		case EMAIL_INDEX:
			mEmail = (String) value;
			break;				
		case FIRST_NAME_INDEX:
			mFirstName = (String) value;
			break;				
		case MIDDLE_INITIAL_INDEX:
			mMiddleInitial = (String) value;
			break;				
		case LAST_NAME_INDEX:
			mLastName = (String) value;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}		
	}
	
	public String toString(){

		// Produces e.g. "CustomerResponse:\n{mCustomerId:42; mBirthDate:null; ...}", with fields
		// in index order. The "; " separator is added only for i > 0, so it appears only between
		// entries. getSimpleName reports a subclass's own name when called on one.
		String rval = this.getClass().getSimpleName() +":\n{";
		
		String[] label = {"mCustomerId", "mBirthDate", "mEmail", "mFirstName", "mMiddleInitial", "mLastName"};
		Object[] fields = {mCustomerId, mBirthDate, mEmail, mFirstName, mMiddleInitial, mLastName};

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
