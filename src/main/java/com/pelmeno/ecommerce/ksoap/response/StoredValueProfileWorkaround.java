package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/*
 * Stored value profile that reads the profile type code and name
 * from the user profile namespace.
 */
public class StoredValueProfileWorkaround extends StoredValueProfile {

	private static final long serialVersionUID = 7185473893988092691L;

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable props, PropertyInfo info) {
		super.getPropertyInfo(index, props, info);
		// This namespace is set after the parent's, so it wins.
		if (index == TYPE_INDEX || index == NAME_INDEX) { info.setNamespace("http://userProfile.dalnetix.com/2011/02/01"); }
	}
}
