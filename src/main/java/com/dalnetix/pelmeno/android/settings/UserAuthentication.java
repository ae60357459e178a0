/*
 * Holds one loginDescription string that load reads from a plist dictionary. As in
 * getLanguageDependantString, the loginDescription_en variant takes precedence over the plain key,
 * and the value is null when neither exists.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class UserAuthentication extends SettingBase implements Serializable
{
	private static final long serialVersionUID = -4736269463465752098L;
	private static final String TAG= "UserAuthentication";
	
	public static final String LOGIN_DESCRIPTION = "loginDescription";

	String loginDescription;
	
	public UserAuthentication() {
		super();
	}
	
	public static UserAuthentication load (Dict dict) {
		UserAuthentication settings = new UserAuthentication();
		settings.loginDescription = getLanguageDependantString(dict, LOGIN_DESCRIPTION);
		return settings;
	}
	
	public String toString () {
		String rval = getClass().getSimpleName()+"{";
 	
		rval += "\n"+LOGIN_DESCRIPTION + " ="+this.loginDescription;
		rval += "\n}";

		return rval;
	}
	
	public String getLoginDescription() {
		return loginDescription;
	}

	/**
	 * Empty because only a string is held and there is nothing to release.
	 */
	@Override
	public void detach() {
		
	}



}
