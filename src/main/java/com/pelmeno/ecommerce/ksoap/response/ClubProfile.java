/*
 * Extends a user profile with a club code and a club description. Its own properties take indices
 * 7 and 8. Every other index is handed to UserProfile for getProperty, getPropertyInfo and
 * setProperty, and getPropertyCount reports 9 in total. toJSON writes only the two club fields.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class ClubProfile extends UserProfile implements Serializable {
	
	private static final long serialVersionUID = -5486003862099815994L;
	
	private Integer mCode;
	private String mDescription;
	/**
	 * Numbering continues at 7, after the indices that the superclass handles.
	 */
	private static final int CODE_INDEX = 7;
	private static final int DESC_INDEX = CODE_INDEX + 1;
	private static final int MAX_INDEX = DESC_INDEX + 1; 
		
	public ClubProfile () {
	}
	
	public String toString () {
		// Appends the two club fields after the superclass's own text.
		String rval = super.toString() + this.getClass().getSimpleName() + ": extra {";
		String [] label = {
				"mCode",
				"mDescription",
		};
		
		Object [] fields = {
				mCode,
				mDescription,
		};
		
		for (int i = 0; i<label.length; i++) {
			String outTxt =  label[i] + ":" + fields[i];
			if (i > 0) {
				rval += "; ";
			}
			rval += outTxt;
		}
		rval += "}";
		return rval;
	}
	
	@Override
	public JSONObject toJSON() {
		// Only "code" and "name" are written; none of the superclass's fields appear. A
		// JSONException is printed and the object built so far is returned.
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", mCode);
			obj.put("name", mDescription);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	@Override
	public Object getProperty(int index) {
		Object rval;
		switch (index) {
		case CODE_INDEX:
			rval = mCode;
			break;
		case DESC_INDEX:
			rval = mDescription;
			break;
		default:
			rval = super.getProperty(index);
			break;
		}
		return rval;
	}
	
	public Integer getClubCode(){
		return mCode;
	}
	
	public String getClubDescription(){
		return mDescription;
	}
	
	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}
	
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case CODE_INDEX:
			info.setName("ClubCode");
			info.setNamespace("http://ClubProfile.dalnetix.com/2011/02/01");
			info.setType(Integer.class);
			break;
		case DESC_INDEX:
			info.setName("ClubDescription");
			info.setNamespace("http://ClubProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		default:
			super.getPropertyInfo(index, properties, info);
			break;
		}
	}
	
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case CODE_INDEX:
			// Declared as Integer in getPropertyInfo, so ksoap2 delivers an Integer here.
			mCode = (Integer)value;
			break;
		case DESC_INDEX:
			mDescription = (String)value;
			break;
		default:
			super.setProperty(index, value);
			break;
		}
	}
}
