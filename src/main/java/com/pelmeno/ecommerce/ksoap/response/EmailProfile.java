/*
 * Adds one email address at index 7 and passes every other index to UserProfile, so ksoap2 sees
 * eight properties (7 + 1). toString lists the inherited mProfileTypeCode and mProfileName
 * together with the email but does not call the superclass toString.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class EmailProfile extends UserProfile implements Serializable {
	
	private static final long serialVersionUID = 8566106123912934067L;
	private static final int EMAIL_INDEX = 7;
	private static final int EMAIL_MAX_INDEX = EMAIL_INDEX + 1;

	private String mEmail;
	
	public String getEmail(){
		return mEmail;
	}
	
	public Object getProperty(int index) {
		Object result;
		switch (index) {
		case EMAIL_INDEX:
			result = mEmail;
			break;
		default:
			result = super.getProperty(index);
		}
		return result;
	}

	public int getPropertyCount() {
		return EMAIL_MAX_INDEX;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		// The element name EmailAddress is what ksoap2 reads and writes for this index; the Java
		// field name plays no part.
		case EMAIL_INDEX:
			info.setName("EmailAddress");
			info.setNamespace("http://emailProfile.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		default:
			super.getPropertyInfo(index, properties, info);
			break;
		}		
	}

	public void setProperty(int index, Object value) {
		switch (index) {
		case EMAIL_INDEX:
			mEmail = (String) value;
			break;
		default:
			super.setProperty(index, value);
			break;
		}		
	}
	
	public String toString(){
		
		String rval = this.getClass().getSimpleName() +":\n{";
		
		// Labels and values are parallel arrays, so a new field needs an entry at the same
		// position in both.
		String[] label = {"mProfileTypeCode", "mProfileName", "mEmail"};
		Object[] fields = {mProfileTypeCode, mProfileName, mEmail};
		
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
