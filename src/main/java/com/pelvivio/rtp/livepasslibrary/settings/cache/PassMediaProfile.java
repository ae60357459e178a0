/*
 * Holds four private fields only; nothing in this class reads or sets them.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

public class PassMediaProfile {

    private String PassMediaCode;
    private String ProductHeaderDescription;
    private String ProductDescription;
    private int profileTypeCode;

}
