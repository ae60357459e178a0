/*
 * Maps one e-mail profile entry as a UserProfile subtype, overriding the base getters to return
 * its own deserialized type code, optional name and required e-mail address.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import org.simpleframework.xml.Element;

/**
 * UserEmailProfile
 * 
 */
public class UserEmailProfile extends UserProfile {
    /**
     * Read as an int by Simple XML, so non-numeric text fails deserialization rather than failing
     * in the getter.
     */
    @Element(name = "ProfileTypeCode")
    private int profileTypeCode;

    @Element(name = "ProfileName", required = false)
    private String profileName;

    @Element(name = "EmailAddress")
    private String emailAddress;

    /*
     * (non-Javadoc)
     * @see com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.UserProfile#getProfileTypeCode()
     */
    @Override
    public int getProfileTypeCode() {
        return profileTypeCode;
    }

    /*
     * (non-Javadoc)
     * @see com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.UserProfile#getProfileName()
     */
    @Override
    public String getProfileName() {
        return profileName;
    }

    /*
     * (non-Javadoc)
     * @see com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.UserProfile#getEmailAddress()
     */
    @Override
    public String getEmailAddress() {
        return emailAddress;
    }
}
