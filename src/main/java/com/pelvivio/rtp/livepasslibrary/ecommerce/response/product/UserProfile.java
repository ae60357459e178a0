/*
 * Holds one profile entry that the Simple XML framework reads from a namespaced response, filling
 * the annotated fields by reflection and exposing them only through getters. The profile variant
 * arrives in the xsi:type attribute, and the optional elements come from several namespaces, so
 * which of them are filled depends on the entry. toString gives a debug dump, and toUserProfile
 * copies part of the fields into the ksoap response type.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;

/**
 * Declares the namespace references used by the child elements below, which applies when this
 * element is written out.
 */
@NamespaceList({
        @Namespace(reference = "http://emailProfile.dalnetix.com/2011/02/01", prefix = "d"),
        @Namespace(reference = "http://nonloadedAccessProfile.dalnetix.com/2011/02/01", prefix = "d"),
        @Namespace(reference = "http://passMediaProfile.dalnetix.com/2011/02/01", prefix = "d")})
public class UserProfile implements Serializable {

    // Keeps the serialised form stable across recompiles; changing it stops previously serialised
    // instances from being read back.
    private static final long serialVersionUID = -2452538447554327319L;

    // Required under Simple's defaults, so an entry without xsi:type fails to parse; the value is
    // kept as the raw string.
    @Attribute(name = "type")
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance")
    protected String type;

    // Also required by default and parsed as an int, so a missing or non-numeric ProfileTypeCode
    // makes deserialisation fail rather than giving 0.
    @Element(name = "ProfileTypeCode")
    @Namespace(reference = "http://userProfile.dalnetix.com/2011/02/01")
    private int profileTypeCode;

    // Every element from here on is optional; an absent one leaves its field null.
    @Element(name = "ProfileName", required = false)
    @Namespace(reference = "http://userProfile.dalnetix.com/2011/02/01")
    private String profileName;

    @Element(name = "ReturnedInd", required = false)
    @Namespace(reference = "http://nonloadedAccessProfile.dalnetix.com/2011/02/01")
    private String returnedInd;

    @Element(name = "ProductDescription", required = false)
    @Namespace(reference = "http://nonloadedAccessProfile.dalnetix.com/2011/02/01")
    private String productDescription;

    @Element(name = "ProductHeaderCode", required = false)
    @Namespace(reference = "http://nonloadedAccessProfile.dalnetix.com/2011/02/01")
    private String productHeaderCode;

    @Element(name = "PassMediaCode", required = false)
    @Namespace(reference = "http://passMediaProfile.dalnetix.com/2011/02/01")
    private String passMediaCode;

    @Element(name = "ProductHeaderDescription", required = false)
    @Namespace(reference = "http://passMediaProfile.dalnetix.com/2011/02/01")
    private String productHeaderDescription;

    @Element(name = "Rfid", required = false)
    @Namespace(reference = "http://passMediaProfile.dalnetix.com/2011/02/01")
    private String rfid;

    @Element(name = "MediaHotlistCode", required = false)
    @Namespace(reference = "http://passMediaProfile.dalnetix.com/2011/02/01")
    private String mediaHotlistCode;

    @Element(name = "EmailAddress", required = false)
    @Namespace(reference = "http://emailProfile.dalnetix.com/2011/02/01")
    private String emailAddress;

    @Element(name = "AccessCode", required = false)
    @Namespace(reference = "http://nonloadedAccessProfile.dalnetix.com/2011/02/01")
    private String accessCode;

    @Element(name = "AccessHotlistCode", required = false)
    @Namespace(reference = "http://nonloadedAccessProfile.dalnetix.com/2011/02/01")
    private String accessHotlistCode;

    public String getType() {
        return type;
    }

    public int getProfileTypeCode() {
        return profileTypeCode;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public String getAccessHotlistCode() {
        return accessHotlistCode;
    }

    public String getReturnedInd() {
        return returnedInd;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductHeaderCode() {
        return productHeaderCode;
    }

    public String getPassMediaCode() {
        return passMediaCode;
    }

    public String getRfid() {
        return rfid;
    }

    public String getProductHeaderDescription() {
        return productHeaderDescription;
    }

    public String getMediaHotlistCode() {
        return mediaHotlistCode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Output starts and ends with a newline, so each profile sits on its own line when several
        // are joined, as UserProfiles.toString does.
        sb.append("\nUserProfile");
        sb.append(", type=").append(type);
        sb.append(", profileTypeCode=").append(profileTypeCode);
        sb.append(", profileName=").append(profileName);
        sb.append(", emailAddress=").append(emailAddress);
        sb.append(", accessCode=").append(accessCode);
        sb.append(", accessHotlistCode=").append(accessHotlistCode);
        sb.append(", returnedInd=").append(returnedInd);
        sb.append(", productDescription=").append(productDescription);
        sb.append(", productHeaderCode=").append(productHeaderCode);
        sb.append(", passMediaCode=").append(passMediaCode);
        sb.append(", productHeaderDescription=").append(productHeaderDescription);
        sb.append(", rfid=").append(rfid);
        sb.append(", mediaHotlistCode=").append(mediaHotlistCode);
        sb.append("\n");

        return sb.toString();
    }

    // Builds the ksoap counterpart by setting properties by position 0 to 6, so reordering these
    // calls changes which slot receives which value. profileTypeCode, emailAddress, accessCode,
    // accessHotlistCode, returnedInd and productHeaderCode are not copied, and null fields are
    // handed to setProperty unchanged.
    public com.pelmeno.ecommerce.ksoap.response.UserProfile toUserProfile() {
        com.pelmeno.ecommerce.ksoap.response.UserProfile profile = new com.pelmeno.ecommerce.ksoap.response.UserProfile();

        profile.setProperty(0, type);
        profile.setProperty(1, profileName);
        profile.setProperty(2, passMediaCode);
        profile.setProperty(3, productHeaderDescription);
        profile.setProperty(4, productDescription);
        profile.setProperty(5, mediaHotlistCode);
        profile.setProperty(6, rfid);

        return profile;
    }

}
