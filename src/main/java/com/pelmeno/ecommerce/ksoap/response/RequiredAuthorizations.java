/*
 * Collects AuthorizationData entries that ksoap2 delivers through a single indexed property, and
 * is also Java-Serializable. setProperty appends each value it receives instead of replacing a
 * field, and creates the list on the first call. getPropertyInfo declares the type as
 * AuthorizationData, so each delivered value is one entry rather than a whole list.
 */
package com.pelmeno.ecommerce.ksoap.response;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RequiredAuthorizations implements KvmSerializable, Serializable {

	private static final long serialVersionUID = 5831881801422416651L;
	private static final int AUTH_INDEX = 0;
	private static final int MAX_INDEX = 1;
	
	/**
	 * Null until the list constructor or the first setProperty; getAuthData returns null on a
	 * no-arg instance that has received nothing.
	 */
	private List<AuthorizationData> mAuth;
	
	public RequiredAuthorizations() {
		
	}
	
	/**
	 * Keeps the caller's list itself, so later setProperty appends go into that same list and the
	 * caller sees them.
	 */
	public RequiredAuthorizations(List<AuthorizationData> auth) {
		Log.d("RequiredAuthorizations", "RequiredAuthorizations AuthorizationData\n" + auth);
		mAuth = auth;
	}
	
	public List<AuthorizationData> getAuthData() {
		return mAuth;
	}

	@Override
	public Object getProperty(int index) {
		Object obj;

		switch (index) {
		case AUTH_INDEX:
			obj = mAuth;
			break;
            
		default:
			throw new IllegalArgumentException("Illegal property index");

		}
		return obj;
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		switch (index) {
		case AUTH_INDEX:
			info.setName("AuthorizationData");
			info.setNamespace("http://authorizationData.vendor.example/2011/02/01");
			info.setType(AuthorizationData.class);
			break;
			
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch (index) {
		case AUTH_INDEX:
			// Lazy creation here covers the no-arg constructor; add never checks for duplicates,
			// so a value delivered twice appears twice.
			if (mAuth == null) {
				mAuth = new ArrayList<AuthorizationData>();
			}
			Log.d("RequiredAuthorizations", "RequiredAuthorizations " + mAuth);

			// Each deserialized element is appended to the list
			mAuth.add((AuthorizationData)obj);
			break;
        default:
			throw new IllegalArgumentException("Illegal property index");
		}	
	}
}
