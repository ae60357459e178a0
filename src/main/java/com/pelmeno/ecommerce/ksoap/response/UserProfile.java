/*
 * Base user profile read through KvmSerializable, with seven string properties at indexes 0 to 6.
 * The type code and name sit in the userProfile namespace, and the other five sit in the
 * passMediaProfile namespace. The public index constants and MAX_INDEX let a subclass add
 * properties from index 7 upward and hand lower indexes back here, as StoredValueProfile does. An
 * index outside the range makes each property method throw, with the index and toString output in
 * the message.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONObject;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class UserProfile implements KvmSerializable, Serializable {

	private static final long serialVersionUID = -4567007040258256211L;

	public static final int TYPE_INDEX = 0;
	public static final int NAME_INDEX = 1;
	public static final int PASS_MEDIA_CODE_INDEX = 2;
	public static final int PRODUCT_HEADER_INDEX = 3;
	public static final int PRODUCT_DESC_INDEX = 4;
	public static final int MEDIA_HOTLIST_INDEX = 5;
	public static final int RFID_INDEX = 6;
	/**
	 * Both the property count and the first free index for subclasses; StoredValueProfile puts its
	 * balance at 7.
	 */
	public static final int MAX_INDEX = 7;
	
	/**
	 * The fields are protected, so subclasses can read and set them directly.
	 */
	protected String mProfileTypeCode;
	protected String mProfileName;
	protected String mPassMediaCode;
	protected String mProductHeader;
	protected String mProductDescription;
	protected String mMediaHotlist;
	protected String mRfid;
	
	public String getProfileTypeCode() { return mProfileTypeCode; }
	public String getPassMediaCode() { return mPassMediaCode; }
	public String getProductHeader() { return mProductHeader; }
	public String getProductDescription() { return mProductDescription; }
	public String getMediaHotlist() { return mMediaHotlist; }
	public String getRfid() { return mRfid; }
	
	/**
	 * Returns the simple class name of this profile.
	 */
	public String getProfileName() {
		// Returns the runtime class name, not the parsed mProfileName, which getName returns. A
		// StoredValueProfile instance, for example, gives "StoredValueProfile" here whatever its
		// ProfileName element held.
		return this.getClass().getSimpleName();
	}
	
	// overwrite in subclass; the base profile has no JSON form
	public JSONObject toJSON(){
		return null;
	}
	
	/**
	 * getCode and getProfileTypeCode return the same field.
	 */
	public String getCode() { return mProfileTypeCode; }
	public String getName() { return mProfileName; }
	
	@Override
	public Object getProperty(int i) {
		String value;
		switch (i) {
		case TYPE_INDEX:
			value = mProfileTypeCode;
			break;
		case NAME_INDEX:
			value = mProfileName;
			break;
		case PASS_MEDIA_CODE_INDEX:
			value = mPassMediaCode;
			break;
		case PRODUCT_HEADER_INDEX:
			value = mProductHeader;
			break;
		case PRODUCT_DESC_INDEX:
			value = mProductDescription;
			break;
		case MEDIA_HOTLIST_INDEX:
			value = mMediaHotlist;
			break;
		case RFID_INDEX:
			value = mRfid;
			break;
		
		default:
			// The message embeds toString, for example "Illegal property
			// index:9,UserProfile:\n{mProfileTypeCode:...; mProfileName:...}".
			throw new IllegalArgumentException("Illegal property index:"+i+","+toString());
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
		case TYPE_INDEX:
			info.setName("ProfileTypeCode");
			info.setNamespace("http://userProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case NAME_INDEX:
			info.setName("ProfileName");
			info.setNamespace("http://userProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case PASS_MEDIA_CODE_INDEX:
			info.setName("PassMediaCode");
			// From this index on, the namespace changes from userProfile to passMediaProfile, and
			// each element is matched by name within that namespace.
			info.setNamespace("http://passMediaProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case PRODUCT_HEADER_INDEX:
			info.setName("ProductHeaderDescription");
			info.setNamespace("http://passMediaProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case PRODUCT_DESC_INDEX:
			info.setName("ProductDescription");
			info.setNamespace("http://passMediaProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case MEDIA_HOTLIST_INDEX:
			info.setName("MediaHotlistCode");
			info.setNamespace("http://passMediaProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case RFID_INDEX:
			info.setName("Rfid");
			info.setNamespace("http://passMediaProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index:"+index+","+toString());
		}
	}

	@Override
	public void setProperty(int i, Object o) {
		switch (i) {
		case TYPE_INDEX:
			// Every case casts to String, so a non-String value throws ClassCastException, while
			// null clears the field.
			mProfileTypeCode = (String) o;
			break;
		case NAME_INDEX:
			mProfileName = (String) o;
			break;
		case PASS_MEDIA_CODE_INDEX:
			mPassMediaCode = (String) o;
			break;
		case PRODUCT_HEADER_INDEX:
			mProductHeader = (String) o;
			break;
		case PRODUCT_DESC_INDEX:
			mProductDescription = (String) o;
			
			break;
		case MEDIA_HOTLIST_INDEX:
			mMediaHotlist = (String) o;
			
			break;
		case RFID_INDEX:
			mRfid = (String) o;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index:"+i+","+toString());
		}
	}
	
	@Override
	public String toString() {
		String rval =  getClass().getSimpleName()+":\n{";
		// Only the type code and name are printed; the five pass-media fields are left out.
		String []label = {"mProfileTypeCode", "mProfileName"};
		Object []fields = {mProfileTypeCode, mProfileName};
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
