/*
 * Maps the user record in an authenticate reply and is one of the two types AuthenticateResult can
 * hold; it reports status code 10 through Content. Most values arrive as raw strings and are
 * converted in the getters. Numeric codes go through Integer.parseInt, the birth date through a
 * yyyy-MM-dd format, and the image update date through a month-name time format. A failed date
 * parse is logged and returned as null. Required elements must be present or deserialization
 * fails, while absent optional ones leave their fields null.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;

/**
 * User
 *
 */
public class User implements Content {
    private final static String TAG = "User";
    /**
     * Separates a User from AuthenticateAndReturnUserInfoResponse, which reports 11, when
     * AuthenticateResult may hold either.
     */
    public static final int STATUS_CODE = 10;

    @Element(name = "Code", required = false)
    private String code;

    @Element(name = "Text", required = false)
    private String text;

    @Element(name = "Username")
    private String username;

    @Element(name = "PasswordHint", required = false)
    private String passwordHint;

    /**
     * A boxed Integer converted by Simple XML; it is required, so a reply without CustomerId fails
     * to deserialize.
     */
    @Element(name = "CustomerId")
    private Integer customerId;

    @Element(name = "FirstName")
    private String firstName;

    @Element(name = "LastName")
    private String lastName;

    /**
     * Kept as text and parsed on each getBirthDate call rather than at deserialization.
     */
    @Element(name = "BirthDate")
    private String birthDate;

    @Element(name = "GenderCode")
    private String genderCode;

    @Element(name = "GenderDescription", required = false)
    private String genderDescription;

    @Element(name = "PassMediaCode", required = false)
    private String passMediaCode;

    @Element(name = "ProductHeaderCode", required = false)
    private String productHeaderCode;

    @Element(name = "ImageUpdateDate", required = false)
    private String imageUpdateDate;

    @Element(name = "ProductHeaderDescription", required = false)
    private String productHeaderDescription;

    @Element(name = "ResortChargePaymentCode", required = false)
    private String resortChargePaymentCode;

    @Element(name = "AuthenticatedInd", required = false)
    private String authenticatedInd;

    @Element(name = "EmailAddress", required = false)
    private String emailAddress;

    @Element(name = "Rfid", required = false)
    private String rfid;

    @Element(name = "CurrentAccessCode", required = false)
    private String currentAccessCode;

    /**
     * This and the next two codes, together with AccessCodePrintStatusCode, are required text
     * whose getters still map null to 0.
     */
    @Element(name = "PassMediaPrintStatusCode")
    private String passMediaPrintStatusCode;

    @Element(name = "PassMediaAccessHotlistCode")
    private String passMediaAccessHotlistCode;

    @Element(name = "AccessAccessHotlistCode")
    private String accessAccessHotlistCode;

    @Element(name = "AccessProductHeaderCode", required = false)
    private String accessProductHeaderCode;

    @Element(name = "AccessProductHeaderDescription", required = false)
    private String accessProductHeaderDescription;

    @Element(name = "AccessCodePrintStatusCode")
    private String accessCodePrintStatusCode;

    /**
     * Required nested element; PrepaidAccessScanSummary converts its counts and dates only when
     * its getters are called.
     */
    @Element(name = "PrepaidAccessScanSummary")
    private PrepaidAccessScanSummary prepaidAccessScanSummary;

    /**
     * Neither format is annotated, so Simple XML does not map them. df serves getBirthDate: a
     * four-digit year, then a two-digit month and day, separated by hyphens. sdf serves
     * getImageUpdateDate: an abbreviated month name, day, year, and a 12-hour time followed
     * directly by an AM/PM marker, read in the default locale.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mmaa");

    public User() {
    }

    /**
     * Gets code.
     *
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * Gets text.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Gets customerId.
     *
     * @return the customerId
     */
    public Integer getCustomerId() {
        return customerId;
    }

    /**
     * Gets username.
     *
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Gets passwordHint.
     *
     * @return the passwordHint
     */
    public String getPasswordHint() {
        return passwordHint;
    }

    /**
     * Gets firstName.
     *
     * @return the firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Gets lastName.
     *
     * @return the lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Gets birthDate.
     *
     * @return the birthDate
     */
    public Date getBirthDate() {
        // Returns null when the BirthDate text is null or does not match yyyy-MM-dd; a parse
        // failure is logged, not thrown.
        Date date = null;
        if (birthDate != null) {
            try {
                date = df.parse(birthDate);
            } catch (ParseException p) {
                Log.e(TAG, "ParseException", p);
            }
        }

        return date;
    }

    /**
     * Gets genderCode.
     *
     * @return the genderCode
     */
    public int getGenderCode() {
        // Parses the text directly, so a null or non-numeric GenderCode makes Integer.parseInt
        // throw NumberFormatException.
        return Integer.parseInt(genderCode);
    }

    /**
     * Gets genderDescription.
     *
     * @return the genderDescription
     */
    public String getGenderDescription() {
        return genderDescription;
    }

    /**
     * Gets passMediaCode.
     *
     * @return the passMediaCode
     */
    public String getPassMediaCode() {
        return passMediaCode;
    }

    /**
     * Gets productHeaderCode.
     *
     * @return the productHeaderCode
     */
    public int getProductHeaderCode() {
        // A missing ProductHeaderCode maps to 0, so a caller sees the same 0 for an absent code
        // and a code of 0; non-numeric text still throws NumberFormatException.
        return productHeaderCode == null ? 0 : Integer.parseInt(productHeaderCode);
    }

    /**
     * Gets imageUpdateDate.
     *
     * @return the imageUpdateDate
     */
    public Date getImageUpdateDate() {
        Date date = null;
        if (imageUpdateDate != null) {
            try {
                // Uses sdf rather than df because this value includes a time of day; text that
                // does not fit the pattern yields null after logging.
                date = sdf.parse(imageUpdateDate);
            } catch (ParseException p) {
                Log.e(TAG, "ParseException", p);
            }
        }

        return date;
    }

    /**
     * Gets productHeaderDescription.
     *
     * @return the productHeaderDescription
     */
    public String getProductHeaderDescription() {
        return productHeaderDescription;
    }

    /**
     * Gets resortChargePaymentCode.
     *
     * @return the resortChargePaymentCode
     */
    public int getResortChargePaymentCode() {
        // Same null-to-0 rule as getProductHeaderCode.
        return resortChargePaymentCode == null ? 0 : Integer.parseInt(resortChargePaymentCode);
    }

    /**
     * Gets authenticatedInd.
     *
     * @return the authenticatedInd
     */
    public String getAuthenticatedInd() {
        return authenticatedInd;
    }

    /**
     * Gets emailAddress.
     *
     * @return the emailAddress
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Gets rfid.
     *
     * @return the rfid
     */
    public String getRfid() {
        return rfid;
    }

    /**
     * Gets currentAccessCode.
     *
     * @return the currentAccessCode
     */
    public String getCurrentAccessCode() {
        return currentAccessCode;
    }

    /**
     * Gets passMediaPrintStatusCode.
     *
     * @return the passMediaPrintStatusCode
     */
    public int getPassMediaPrintStatusCode() {
        // A null field maps to 0; any other text goes through Integer.parseInt.
        return passMediaPrintStatusCode == null ? 0 : Integer.parseInt(passMediaPrintStatusCode);
    }

    /**
     * Gets passMediaAccessHotlistCode.
     *
     * @return the passMediaAccessHotlistCode
     */
    public int getPassMediaAccessHotlistCode() {
        return passMediaAccessHotlistCode == null ? 0 : Integer.parseInt(passMediaAccessHotlistCode);
    }

    /**
     * Gets accessAccessHotlistCode.
     *
     * @return the accessAccessHotlistCode
     */
    public int getAccessAccessHotlistCode() {
        return accessAccessHotlistCode == null ? 0 : Integer.parseInt(accessAccessHotlistCode);
    }

    /**
     * Gets accessProductHeaderCode.
     *
     * @return the accessProductHeaderCode
     */
    public String getAccessProductHeaderCode() {
        return accessProductHeaderCode;
    }

    /**
     * Gets accessProductHeaderDescription.
     *
     * @return the accessProductHeaderDescription
     */
    public String getAccessProductHeaderDescription() {
        return accessProductHeaderDescription;
    }

    /**
     * Gets accessCodePrintStatusCode.
     *
     * @return the accessCodePrintStatusCode
     */
    public int getAccessCodePrintStatusCode() {
        // Same conversion: null gives 0, and non-numeric text throws NumberFormatException.
        return accessCodePrintStatusCode == null ? 0 : Integer.parseInt(accessCodePrintStatusCode);
    }

    /*
     * (non-Javadoc)
     * @see com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content#getStatusCode()
     */
    @Override
    public int getStatusCode() {
        return STATUS_CODE;
    }

    /**
     * Gets prepaidAccessScanSummary.
     * 
     * @return the prepaidAccessScanSummary
     */
    public PrepaidAccessScanSummary getPrepaidAccessScanSummary() {
        // Returns the nested summary object itself; its getters, not this one, do the parsing.
        return prepaidAccessScanSummary;
    }
}
