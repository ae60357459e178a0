/*
 * Parses a comma-separated list of key:value pairs, keeps the values of the LIVEBARID and TABID
 * keys, and checks the live bar id against the cached app settings.
 */
package com.dalnetix.pelmeno.android.custom;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

import java.util.ArrayList;

public class CustomData {
	
	public static final String LIVEBARID = "LIVEBARID";
	public static final String TABID = "TABID";
	private static final String TAG = "CustomNotifData";
	
	String liveBarId;
	String tabId;
	
	public CustomData(String data) {
		String[] props = data.split(",");
		
		for(String prop : props) {
			// Keys match without regard to case but are not trimmed, while values are trimmed. For
			// "LIVEBARID:lb1,TABID: t2" the ids are "lb1" and "t2". Text after a second colon is
			// dropped, and a repeated key keeps its last value.
			String[] keyval = prop.split(":");
			
			if(keyval.length > 1) {
				if(LIVEBARID.equalsIgnoreCase(keyval[0])){
					Log.d(TAG, "onActivityResult: found livebar=" + keyval[1]);
					liveBarId = keyval[1].trim();
					
				} else if(TABID.equalsIgnoreCase(keyval[0])){
					Log.d(TAG, "onActivityResult: found tab=" + keyval[1]);
					tabId = keyval[1].trim();
				}
			}
			
		}
		
	}
	
	public String getLiveBarId() {
		return liveBarId;
	}
	
	public String getTabId() {
		return tabId;
	}
	
	/**
	 * Returns true only when a live bar id was parsed and a cached live bar setting has the same
	 * id, ignoring case.
	 */
	public boolean existsLiveBarForCustomData() {
		
		if(liveBarId == null) {
			return false;
		} else {
			ArrayList<LiveBarSetting> lbsettings = PelmeNoCache.sharedCache().getAppSettings().getLiveBarSettings().getSettings();
			for(LiveBarSetting setting : lbsettings){
				if(liveBarId.equalsIgnoreCase(setting.getLiveBarID())) {
					return true;
				}
			}
		}
		
		return false;
	}

}
