/*
 * Extends the user profile with six employee fields so that kSOAP2 can read and write them in a
 * SOAP message. The fields are a department, an employee type and a resort, each held as an
 * integer code plus a text description. All three property methods use one index scheme: indices 7
 * to 12 map to the new fields in a fixed order, and any other index is passed up to UserProfile.
 * The count of 13 therefore also covers the inherited slots 0 to 6. toJSON exports only the three
 * codes, while toString lists all six fields after the parent's text.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class EmployeeProfile extends UserProfile implements Serializable {
	private static final long serialVersionUID = 5210288758722206848L;
	/**
	 * Numbering starts at 7 because lower indices are handled by UserProfile. Each constant must
	 * name the same field in getProperty, getPropertyInfo and setProperty.
	 */
	private static final int DEPT_CODE_INDEX = 7;
	private static final int DEPT_DESCR_INDEX = 8;
	private static final int TYPE_CODE_INDEX = 9;
	private static final int TYPE_DESCR_INDEX = 10;
	private static final int RESORT_CODE_INDEX = 11;
	private static final int RESORT_DESCR_INDEX = 12;
	/**
	 * One past the last index, so getPropertyCount reports 13 and kSOAP2 walks indices 0 through
	 * 12.
	 */
	private static final int EMPLOYEE_MAX_INDEX = RESORT_DESCR_INDEX + 1;

	Integer mEmployeeDepartmentCode;
	String mEmployeeDepartmentDescription;
	Integer mEmployeeTypeCode;
	String mEmployeeTypeDescription;
	Integer mResortCode;
	String mResortDescription;
	
	@Override
	public String toString() {

		// The parent's text comes first, and the employee fields are appended inside "extra
		// {...}".
		String rval = super.toString() + getClass().getSimpleName() + ": extra {" ;
		String[] label = {"mEmployeeDepartmentCode", "mEmployeeDepartmentDescription",
				"mEmployeeTypeCode", "mEmployeeTypeDescription",
				"mResortCode", "mResortDescription", };
		Object[] fields = {mEmployeeDepartmentCode, mEmployeeDepartmentDescription,
				mEmployeeTypeCode, mEmployeeTypeDescription,
				mResortCode, mResortDescription, };
		// Labels and values are paired by position, so both arrays must keep the same length and
		// order. A null field prints as "null", for example "mEmployeeDepartmentCode:5;
		// mEmployeeDepartmentDescription:null".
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
	
	@Override
	public JSONObject toJSON() {
		// With org.json, putting a null value removes the key, so an unset code is left out of the
		// object rather than written as null.
		JSONObject obj = new JSONObject();
		try {
			obj.put("departmentCode", mEmployeeDepartmentCode);
			obj.put("resortCode", mResortCode);
			obj.put("employeeTypeCode", mEmployeeTypeCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public Integer getEmployeeDepartmentCode() {
		return mEmployeeDepartmentCode;
	}

	public String getEmployeeDepartmentDescription() {
		return mEmployeeDepartmentDescription;
	}

	public Integer getEmployeeTypeCode() {
		return mEmployeeTypeCode;
	}

	public String getEmployeeTypeDescription() {
		return mEmployeeTypeDescription;
	}

	public Integer getResortCode() {
		return mResortCode;
	}

	public String getResortDescription() {
		return mResortDescription;
	}

	@Override
	public Object getProperty(int index) {
		Object value;
		// Example: index 9 returns mEmployeeTypeCode, while index 3 falls to the default and is
		// answered by UserProfile.
		switch (index) {
		case DEPT_CODE_INDEX:
			value = mEmployeeDepartmentCode;
			break;
		case DEPT_DESCR_INDEX:
			value = mEmployeeDepartmentDescription;
			break;
		case TYPE_CODE_INDEX:
			value = mEmployeeTypeCode;
			break;
		case TYPE_DESCR_INDEX:
			value = mEmployeeTypeDescription;
			break;
		case RESORT_CODE_INDEX:
			value = mResortCode;
			break;
		case RESORT_DESCR_INDEX:
			value = mResortDescription;
			break;
		default:
			value = super.getProperty(index);
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return EMPLOYEE_MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo pi) {
		switch (index) {
		case DEPT_CODE_INDEX:
			pi.setName("EmployeeDepartmentCode");
			pi.setNamespace("http://EmployeeProfile.dalnetix.com/2011/02/01");
			pi.setType(Integer.class);
			break;
		case DEPT_DESCR_INDEX:
			pi.setName("EmployeeDepartmentDescription");
			pi.setNamespace("http://EmployeeProfile.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		case TYPE_CODE_INDEX:
			pi.setName("EmployeeTypeCode");
			pi.setNamespace("http://EmployeeProfile.dalnetix.com/2011/02/01");
			pi.setType(Integer.class);
			break;
		case TYPE_DESCR_INDEX:
			pi.setName("EmployeeTypeDescription");
			pi.setNamespace("http://EmployeeProfile.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		case RESORT_CODE_INDEX:
			pi.setName("ResortCode");
			pi.setNamespace("http://EmployeeProfile.dalnetix.com/2011/02/01");
			pi.setType(Integer.class);
			break;
		case RESORT_DESCR_INDEX:
			pi.setName("ResortDescription");
			pi.setNamespace("http://EmployeeProfile.dalnetix.com/2011/02/01");
			pi.setType(String.class);
			break;
		default:
			super.getPropertyInfo(index, ht, pi);
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case DEPT_CODE_INDEX:
			// Each cast must match the type declared in getPropertyInfo for that index. An object
			// of another class throws ClassCastException, while null is stored as is.
			mEmployeeDepartmentCode = (Integer) value;
			break;
		case DEPT_DESCR_INDEX:
			mEmployeeDepartmentDescription = (String) value;
			break;
		case TYPE_CODE_INDEX:
			mEmployeeTypeCode = (Integer) value;
			break;
		case TYPE_DESCR_INDEX:
			mEmployeeTypeDescription = (String) value;
			break;
		case RESORT_CODE_INDEX:
			mResortCode = (Integer) value;
			break;
		case RESORT_DESCR_INDEX:
			mResortDescription = (String) value;
			break;
		default:
			super.setProperty(index, value);
			break;
		}
	}

}
