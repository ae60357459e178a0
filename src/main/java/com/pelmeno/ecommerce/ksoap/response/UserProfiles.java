/*
 * A serializable KsoapVector of UserProfile objects: each element is named UserProfile, sits in
 * the userProfile namespace and is declared with the UserProfile type.
 */
package com.pelmeno.ecommerce.ksoap.response;

import com.pelmeno.ecommerce.ksoap.KsoapVector;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;

@SuppressWarnings("rawtypes")
public class UserProfiles extends KsoapVector<UserProfile> implements Serializable {

	private static final long serialVersionUID = 4224620758679213512L;

	@Override
	public void setElementPropertyInfo(PropertyInfo info) {
		info.type = UserProfile.class;
		info.namespace="http://userProfile.dalnetix.com/2011/02/01";
		info.name = "UserProfile";
		
	}

}
