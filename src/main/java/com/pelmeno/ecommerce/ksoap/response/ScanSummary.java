/*
 * Holds one scan summary read through ksoap2's KvmSerializable contract, using six indexed
 * properties. getPropertyInfo declares every property with ScanEntryMarshal as its type.
 * setProperty therefore expects a ScanEntryMarshal carrying a Value and a DisplayName, and stores
 * the display name beside the converted value: the scan and day counts become ints, the two dates
 * become Date objects, and the rest stay strings. getProperty returns the stored values and
 * formats the dates back as yyyy-MM-dd. The index constants tie the three methods together, so
 * adding or reordering a property means changing all three switches.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ScanSummary implements KvmSerializable {
	protected static final int SCANS_INDEX = 0;
	protected static final int DAYS_INDEX = 1;
	protected static final int MAX_DAYS_INDEX = 2;
	protected static final int REMAINING_DAYS_INDEX = 3;
	protected static final int FIRST_USE_DATE_INDEX = 4;
	protected static final int LAST_USE_DATE_INDEX = 5;
	/**
	 * MAX_INDEX is one past the last index, so it is also the property count that getPropertyCount
	 * reports (6).
	 */
	protected static final int MAX_INDEX = 6;
	private int mScans;
	private int mDays;
	private String mMaxDays;
	private String mDayName;
	private String mScansName;
	private String mMaxDaysName;
	private String mRemainingDays;
	private String mRemainingDaysName;
	private String mFirstUseDateName;
	private String mLastUseDateName;
	private Date mFirstUseDate = null;
	private Date mLastUseDate = null;
	/**
	 * This formatter is static, so every instance shares it. getProperty uses it with the default
	 * locale, while parseDate builds its own English-locale parser.
	 */
	private static SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

	public ScanSummary() { }
	
	public int getScans() { return mScans; }
	public String getScansName() {return mScansName;}
	public int getDays() { return mDays; }
	public String getDaysName() {return mDayName;}
	public String getMaxDays() { return mMaxDays; }
	public String getMaxDaysName() {return mMaxDaysName;}
	public String getRemainingDays() {return mRemainingDays;}
	public String getRemainingDaysName() {return mRemainingDaysName;}
	public Date getFirstUseDate() { return mFirstUseDate; }
	public String getFirstUseDateName() {return mFirstUseDateName;}
	public Date getLastUseDate() { return mLastUseDate; }
	public String getLastUseDateName() {return mLastUseDateName;}
	
	@Override
	public Object getProperty(int i) {
		// o stays null for a date that was never set, so getProperty returns null for it rather
		// than a formatted string.
		Object o = null;
		switch (i) {
		case SCANS_INDEX:
			o = mScans;
			break;
		case DAYS_INDEX:
			o = mDays;
			break;
		case MAX_DAYS_INDEX:
			o = mMaxDays;
			break;
		case REMAINING_DAYS_INDEX:
			o = mRemainingDays;
			break;
		case FIRST_USE_DATE_INDEX:
			if (mFirstUseDate != null) {
				o = sDateFormatter.format(mFirstUseDate);
			}
			break;
		case LAST_USE_DATE_INDEX:
			if (mLastUseDate != null) {
				o = sDateFormatter.format(mLastUseDate);
			}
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

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable props, PropertyInfo info) {
		switch (index) {
		case SCANS_INDEX:
			info.setName("Scans");
			info.setNamespace("");
			// Each index declares the marshal type rather than String, which is why setProperty
			// unpacks a ScanEntryMarshal instead of casting to String.
			info.setType(ScanEntryMarshal.class);
			break;
		case DAYS_INDEX:
			info.setName("Days");
			info.setNamespace("");
			info.setType(ScanEntryMarshal.class);
			break;
		case MAX_DAYS_INDEX:
			info.setName("MaxDays");
			info.setNamespace("");
			info.setType(ScanEntryMarshal.class);
			break;
		case REMAINING_DAYS_INDEX:
			info.setName("RemainingDays");
			info.setNamespace("");
			info.setType(ScanEntryMarshal.class);
			break;
		case FIRST_USE_DATE_INDEX:
			info.setName("FirstUseDate");
			info.setNamespace("");
			info.setType(ScanEntryMarshal.class);
			break;
		case LAST_USE_DATE_INDEX:
			info.setName("LastUseDate");
			info.setNamespace("");
			info.setType(ScanEntryMarshal.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}
	
	/**
	 * A new parser is built for each call. Text that SimpleDateFormat cannot parse, such as "abc",
	 * gives the current time instead of throwing, so a bad date looks like a real one.
	 */
	Date parseDate(String date){
	    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	    Date d;
		try {
			d = parser.parse(date);
		} catch (ParseException e) {
			d = new Date();
		}
	    return d;
	} 
	
	/**
	 * Returns -1 when the text is null or not a whole number, since Integer.parseInt throws
	 * NumberFormatException for both. For example, "12" gives 12, while "12a" and null both give
	 * -1.
	 */
	private int parserInt(String strNum){
		int result = -1;
		try{
			result = Integer.parseInt(strNum);
		}  catch(NumberFormatException e){}
		return result;
	}
	
	@Override
	public void setProperty(int i, Object o) {
		String value = null;
		String name = null;
		// For any other object, value and name stay null. The counts then become -1, the string
		// properties and names become null, and the dates keep their previous values.
		if (o instanceof ScanEntryMarshal) {
			ScanEntryMarshal entry = (ScanEntryMarshal) o;
			value = entry.getValue();
			name = entry.getDisplayName();
		}
		switch (i) {
		case SCANS_INDEX:
			mScans = parserInt(value);
			mScansName = name;
			break;
		case DAYS_INDEX:
			mDays = parserInt(value);
			mDayName= name;
			
			break;
		case MAX_DAYS_INDEX:
			mMaxDays =value;
			mMaxDaysName = name;
			break;
		case REMAINING_DAYS_INDEX:
			mRemainingDays = value; 
			mRemainingDaysName = name;
			break;
		case FIRST_USE_DATE_INDEX:
			// A missing or empty date leaves the field unchanged (null by default), so getProperty
			// later returns null for it.
			if (value != null && value.length()>0) {
				mFirstUseDate = parseDate(value);
			}
			mFirstUseDateName = name;
			break;
		case LAST_USE_DATE_INDEX:
			if (value != null && value.length()>0) {
				mLastUseDate = parseDate(value);
			}
			mLastUseDateName = name;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	/**
	 * A read-only marshal that captures the Value and DisplayName attributes of one element.
	 * writeInstance and register do nothing.
	 */
	public static class ScanEntryMarshal implements Marshal {
		String mValue;
		String mDisplayName;

		public ScanEntryMarshal() { }
		
		public String getValue() { return mValue; }
		
		public String getDisplayName() { return mDisplayName; }
		
		@Override
		public Object readInstance(XmlPullParser parser, String ns, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
			// Both attributes are looked up with an empty namespace. XmlPullParser returns null
			// for an absent attribute, which setProperty then handles as a missing value.
			mValue = parser.getAttributeValue("", "Value");
			mDisplayName = parser.getAttributeValue("", "DisplayName");
			parser.nextText();  // consume the empty text
			// Returns the marshal itself, not a new object, so its fields must be copied out, as
			// setProperty does, before another element is read into the same instance.
			return this;
		}

		@Override
		public void writeInstance(XmlSerializer writer, Object obj) throws IOException { }

		@Override
		public void register(SoapSerializationEnvelope envelope) { }
	}
	/**
	 * A single shared marshal instance, held in a public static field.
	 */
	public static ScanEntryMarshal ENTRY_MARSHAL = new ScanEntryMarshal();
	
}
