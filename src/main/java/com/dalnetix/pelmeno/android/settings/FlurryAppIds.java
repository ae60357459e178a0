/*
 * Holds one Flurry id string per build environment and returns the part after the "|" separator
 * for the environment the caller names. The environment name is matched case-insensitively, a null
 * name counts as dev, and any other name returns null.
 */
package com.dalnetix.pelmeno.android.settings;

import java.io.Serializable;

public class FlurryAppIds implements Serializable {
    
    private static final long serialVersionUID = 8329244575304962197L;
    private String appIdDev;
    private String appIdQa;
    private String appIdStaging;
    private String appIdRelease;

    public FlurryAppIds( String devId, String qaId, String stagingId, String releaseId ) {
        appIdDev = devId;
        appIdQa = qaId;
        appIdStaging = stagingId;
        appIdRelease = releaseId;
    }
    
    /**
     * For example, "QA" selects appIdQa and "prod" returns null without reading any id.
     */
    public String getAppId( String env ) {
        if ( env == null || env.equalsIgnoreCase("dev") ) {
            return getAndroidAppId( appIdDev );
        } else if ( env.equalsIgnoreCase("qa") ) {
            return getAndroidAppId( appIdQa );
        } else if ( env.equalsIgnoreCase("staging") ) {
            return getAndroidAppId( appIdStaging );
        } else if ( env.equalsIgnoreCase("release") ) {
            return getAndroidAppId( appIdRelease );
        }
        return null;
    }
  
    /**
     * Returns the part of the id after the "|" separator.
     */
    private String getAndroidAppId( String appId ) {
        if ( appId != null ) {
            int idx = appId.indexOf("|");
            // The check allows at least nine characters after the first "|". For "a|123456789"
            // (length 11, idx 1), 1 + 10 <= 11 passes and "123456789" is returned. If no "|" is
            // present, or fewer characters follow it, the result is null.
            if ( idx >= 0 && idx + 10 <= appId.length() ) {
                return appId.substring( idx + 1 );
            }
        }
        return null;
    }
    
}
