/*
 * Holds four private fields, with no accessors, constructor or Serializable marker.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

public class NonloadedAccessProfile {

    private String accessCode;
    private String productHeaderCode;
    private String productDescription;
    private int profileTypeCode;

}
