package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import org.simpleframework.xml.Element;

/**
 * <pre>
		<NonLoadedProfiles>
		<ProfileTypeCode>1</ProfileTypeCode> 
		<ProfileName>Resort</ProfileName> 
		<AccessCode i:nil="true" /> 
		<AccessHotlistCode i:nil="true" /> 
		<ReturnedInd>false</ReturnedInd>  
		<ProductDescription>residence</ProductDescription> 
		<ProductHeaderCode>9</ProductHeaderCode> 
		</NonLoadedProfiles>

</pre>
 * 
 */
public class UserNonLoadedProfile {

    /**
     * Only ProfileTypeCode is required. Every other element may be missing or sent as i:nil, which
     * leaves its field null.
     */
    @Element(name = "ProfileTypeCode")
    private String profileTypeCode;

    @Element(name = "ProfileName", required = false)
    private String profileName;

    @Element(name = "AccessCode", required = false)
    private String accessCode;

    @Element(name = "AccessHotlistCode", required = false)
    private String accessHotlistCode;

    /**
     * Kept as text, for example "false", so callers compare strings rather than booleans.
     */
    @Element(name = "ReturnedInd", required = false)
    private String returnedInd;

    @Element(name = "ProductDescription", required = false)
    private String productDescription;

    /**
     * Returned as raw text, unlike User, which parses its product header code to an int.
     */
    @Element(name = "ProductHeaderCode", required = false)
    private String productHeaderCode;

    /**
     * Gets profileTypeCode.
     * 
     * @return the profileTypeCode
     */
    public String getProfileTypeCode() {
        return profileTypeCode;
    }

    /**
     * Gets profileName.
     * 
     * @return the profileName
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * Gets accessCode.
     * 
     * @return the accessCode
     */
    public String getAccessCode() {
        return accessCode;
    }

    /**
     * Gets accessHotlistCode.
     * 
     * @return the accessHotlistCode
     */
    public String getAccessHotlistCode() {
        return accessHotlistCode;
    }

    /**
     * Gets returnedInd.
     * 
     * @return the returnedInd
     */
    public String getReturnedInd() {
        return returnedInd;
    }

    /**
     * Gets productDescription.
     * 
     * @return the productDescription
     */
    public String getProductDescription() {
        return productDescription;
    }

    /**
     * Gets productHeaderCode.
     * 
     * @return the productHeaderCode
     */
    public String getProductHeaderCode() {
        return productHeaderCode;
    }

}
