/*
 * Groups company branding and three nested settings blocks read from one plist dictionary. Its two
 * colours are stored as text and turned into Android colour ints on request.
 */
package com.dalnetix.pelmeno.android.settings;

import android.graphics.Color;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class Content extends SettingBase implements Serializable
{
    private static final String TAG = "Content";
    private static final long serialVersionUID = 1408239189052817940L;
    public static final String NON_PRINTED_MEDIA = "NonPrintedMedia";
    public static final String PRODUCT_BAR_CODE_OVERLAY_TEXT = "ProductBarcodeOverlayText";
    public static final String USER_AUTHENTICATION = "UserAuthentication";
    private String companyName;
    private String primaryColor;
    private String secondaryColor;
    /**
     * These defaults hold only until load, which replaces all three with what the nested loaders
     * return.
     */
    NonPrintedMedia nonPrintedMedia = new NonPrintedMedia();
    ProductBarcodeOverlayText productBarcodeOverlayText = new ProductBarcodeOverlayText();
    UserAuthentication userAuthentication = new UserAuthentication();

    public String getCompanyName()
    {
        return companyName;
    }

    public String getPrimaryColor()
    {
        return primaryColor;
    }

    public String getSecondaryColor()
    {
        return secondaryColor;
    }

    /**
     * The text is split into three channels after closing braces are removed. "{r:10,g:20,b:30}"
     * becomes "{r:10", "g:20" and "b:30", and the digits after each colon give red 10, green 20,
     * blue 30 at full alpha. Null, empty or text that does not split into exactly three parts
     * returns Color.BLACK.
     */
    public int getPrimaryColorInt()
    {
        int result;
        result = Color.BLACK;
        if (primaryColor != null && !primaryColor.equals(""))
        {
            String strColor = primaryColor;
            strColor = strColor.replace("}", "");
            String[] arColors = strColor.split(",");
            if (arColors.length == 3)
            {
                int red = getColorByText(arColors[0]);
                int green = getColorByText(arColors[1]);
                int blue = getColorByText(arColors[2]);
                // Color.argb does not range-check channels, so a value above 255 or below 0 is not
                // clamped here.
                result = Color.argb(255, red, green, blue);
            }
        }
        return result;
    }

    /**
     * Parses the same way as getPrimaryColorInt, with Color.BLACK as the fallback.
     */
    public int getSecondaryColorInt()
    {
        int result;
        result = Color.BLACK;
        if (secondaryColor != null && !secondaryColor.equals(""))
        {
            String strColor = secondaryColor;
            strColor = strColor.replace("}", "");
            String[] arColors = strColor.split(",");
            if (arColors.length == 3)
            {
                int red = getColorByText(arColors[0]);
                int green = getColorByText(arColors[1]);
                int blue = getColorByText(arColors[2]);
                result = Color.argb(255, red, green, blue);
            }
        }
        return result;
    }

    /**
     * Returns 0 for empty text, text without a colon, or text ending in its first colon. Otherwise the text after the first colon
     * is parsed. Spaces or non-digits there make parseInt throw NumberFormatException.
     */
    private int getColorByText(String colorText)
    {
        if (colorText == null || colorText.equals(""))
        {
            return 0;
        }
        int iPos = colorText.indexOf(":");
        if (iPos <= -1 || iPos == colorText.length() - 1)
        {
            return 0;
        }
        String color = colorText.substring(iPos + 1);
        return Integer.parseInt(color);
    }

    /**
     * Load the settings from the given plist dictionary.
     */
    public static Content load(Dict dict)
    {
        Content settings = new Content();
        // The three nested dictionaries are read first, and the plain string keys after them.
        settings.nonPrintedMedia = NonPrintedMedia.load(getConfigurationDict(dict, NON_PRINTED_MEDIA));
        settings.productBarcodeOverlayText = ProductBarcodeOverlayText.load(getConfigurationDict(dict, PRODUCT_BAR_CODE_OVERLAY_TEXT));
        settings.userAuthentication = UserAuthentication.load(getConfigurationDict(dict, USER_AUTHENTICATION));
        settings.companyName = getString(dict, "CompanyName");
        settings.primaryColor = getString(dict, "PrimaryColor");
        settings.secondaryColor = getString(dict, "SecondaryColor");
        return settings;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        String rval = getClass().getSimpleName() + "{";
        rval += "\nnonPrintedMedia =" + nonPrintedMedia;
        rval += "\nproductBarcodeOverlayText =" + productBarcodeOverlayText;
        rval += "\nuserAuthentication =" + userAuthentication;
        rval += "\n}";
        return rval;
    }

    public NonPrintedMedia getNonPrintedMedia()
    {
        return nonPrintedMedia;
    }

    public ProductBarcodeOverlayText getProductBarcodeOverlayText()
    {
        return productBarcodeOverlayText;
    }

    public UserAuthentication getUserAuthentication()
    {
        return userAuthentication;
    }

    /**
     * Each nested field is null-checked because load sets them from the nested loaders' return
     * values.
     */
    @Override
    public void detach()
    {
        if (nonPrintedMedia != null)
        {
            nonPrintedMedia.detach();
        }
        if (productBarcodeOverlayText != null)
        {
            productBarcodeOverlayText.detach();
        }
        if (userAuthentication != null)
        {
            userAuthentication.detach();
        }
    }
}
