/*
 * Carries the user record found inside a RetrieveUserInfoResult, read by Simple XML from elements
 * that, unlike the product classes, declare no namespace. Every element is optional, so a sparse
 * response still parses, leaving nulls and zeros, and the class offers read-only access plus a
 * one-line debug string. The fields split into personal data, the pass media record with its print
 * and hotlist codes, and the current access record with its own product header and hotlist codes.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.user;

import org.simpleframework.xml.Element;

public class PelmeNoUserInfo {

    @Element(name = "FirstName", required = false)
    private String firstName;

    @Element(name = "LastName", required = false)
    private String lastName;

    @Element(name = "PassMediaCode", required = false)
    private String passMediaCode;

    @Element(name = "ProductHeaderCode", required = false)
    private String productHeaderCode;

    @Element(name = "ProductHeaderDescription", required = false)
    private String productHeaderDescription;

    /**
     * When TotalDays is absent the int stays 0, so a missing value and a real zero look the same;
     * non-numeric text still fails the parse.
     */
    @Element(name = "TotalDays", required = false)
    private int totalDays;

    /**
     * As with totalDays, an absent element reads as 0.
     */
    @Element(name = "TotalScans", required = false)
    private int totalScans;

    /**
     * Kept as the raw string; no date parsing or format check happens here.
     */
    @Element(name = "ImageUpdateDate", required = false)
    private String imageUpdateDate;

    @Element(name = "EmailAddress", required = false)
    private String emailAddress;

    @Element(name= "Rfid", required=false)
    private String rfid;

    @Element(name = "PassMediaPrintStatusCode", required = false)
    private String passMediaPrintStatusCode;

    @Element(name = "PassMediaAccessHotlistCode", required = false)
    private String passMediaAccessHotlistCode;

    /**
     * Access-side fields start here; they mirror the pass media ones under an "Access" prefix but
     * come from separate elements, so for example passMediaPrintStatusCode and
     * accessCodePrintStatusCode can differ.
     */
    @Element(name = "CurrentAccessCode", required = false)
    private String currentAccessCode;

    @Element(name="AccessAccessHotlistCode", required=false)
    private String accessAccessHotlistCode;

    @Element(name = "AccessProductHeaderCode", required = false)
    private String accessProductHeaderCode;

    @Element(name = "AccessProductHeaderDescription", required = false)
    private String accessProductHeaderDescription;

    @Element(name = "AccessCodePrintStatusCode", required = false)
    private String accessCodePrintStatusCode;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPassMediaCode() {
        return passMediaCode;
    }

    public String getProductHeaderCode() {
        return productHeaderCode;
    }

    public String getProductHeaderDescription() {
        return productHeaderDescription;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public int getTotalScans() {
        return totalScans;
    }

    public String getImageUpdateDate() {
        return imageUpdateDate;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getRfid() {
        return rfid;
    }

    public String getPassMediaPrintStatusCode() {
        return passMediaPrintStatusCode;
    }

    public String getPassMediaAccessHotlistCode() {
        return passMediaAccessHotlistCode;
    }

    public String getCurrentAccessCode() {
        return currentAccessCode;
    }

    public String getAccessAccessHotlistCode() {
        return accessAccessHotlistCode;
    }

    public String getAccessProductHeaderCode() {
        return accessProductHeaderCode;
    }

    public String getAccessProductHeaderDescription() {
        return accessProductHeaderDescription;
    }

    public String getAccessCodePrintStatusCode() {
        return accessCodePrintStatusCode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Unlike UserProfile.toString there are no surrounding newlines, so the result stays on
        // one line.
        sb.append("PelmeNoUserInfo");
        sb.append(", firstName=").append(firstName);
        sb.append(", lastName=").append(lastName);
        sb.append(", passMediaCode=").append(passMediaCode);
        sb.append(", productHeaderCode=").append(productHeaderCode);
        sb.append(", productHeaderDescription=").append(productHeaderDescription);
        sb.append(", totalDays=").append(totalDays);
        sb.append(", totalScans=").append(totalScans);
        sb.append(", imageUpdateDate=").append(imageUpdateDate);
        sb.append(", emailAddress=").append(emailAddress);
        sb.append(", rfid=").append(rfid);
        sb.append(", passMediaPrintStatusCode=").append(passMediaPrintStatusCode);
        sb.append(", passMediaAccessHotlistCode=").append(passMediaAccessHotlistCode);
        sb.append(", currentAccessCode=").append(currentAccessCode);
        sb.append(", accessAccessHotlistCode=").append(accessAccessHotlistCode);
        sb.append(", accessProductHeaderCode=").append(accessProductHeaderCode);
        sb.append(", accessProductHeaderDescription=").append(accessProductHeaderDescription);
        sb.append(", accessCodePrintStatusCode=").append(accessCodePrintStatusCode);

        return sb.toString();
    }
}
