/*
 * Settings for the create-account flow: its start and finish URLs and whether it is switched on.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class CreateAccount extends SettingBase implements Serializable {
	private static final long serialVersionUID = 2269403773122248885L;
	
	private static final String CREATE_ACCOUNT_START_URL ="startURL";
	private static final String CREATE_ACCOUNT_FINISH_URL ="finishURL";
	private static final String CREATE_ACCOUNT_ON= "on";
	String startURL;
	String finishURL;
	boolean on;
	
	/**
	 * Load the settings from the given plist dictionary.
	 */
	static public CreateAccount load(Dict dict) {                         
		
        CreateAccount settings = new CreateAccount();                                
		settings.startURL = getString(dict, CREATE_ACCOUNT_START_URL);                                
		settings.finishURL = getString(dict, CREATE_ACCOUNT_FINISH_URL);                                
		// True is passed as the fallback, so a plist without the on key leaves the flow on.
		settings.on = getBoolean(dict, CREATE_ACCOUNT_ON, true);
		return settings;                                                               
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String rval = getClass().getSimpleName() + "{";
		rval += "\nfinishURL =" + finishURL;
		rval += "\nstartURL =" + startURL;
		rval += "\non =" + on;
		rval += "\n}";
		return rval;
	}                                                                                                                                                             
 
	public String getStartURL() {
		return startURL;
	}

	public String getFinishURL() {
		return finishURL;
	}

	public boolean isOn() {
		return on;
	}

	@Override
	public void detach() {
	}
}
