/*
 * Reads currency, stored-value text and manual credit-card entry rules from an upper-case-keyed
 * plist dictionary. Only the English texts are exposed by getters.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;
import java.util.Locale;

public class DefaultSetting extends SettingBase implements Serializable
{
    private static final long serialVersionUID = 7536047485539392017L;
    private String homeCurrencyTextEn;
    private String homeCurrencyTextFr;
    private String storedValueConsumerDescriptionEn;
    private String storedValueConsumerDescriptionFr;
    private boolean requireCvv2ForManualCreditAuthorization;
    private boolean requireZipForManualCreditAuthorization;
    private String homeCurrencySymbol;

    public static DefaultSetting load(Dict dict)
    {
        DefaultSetting setting = new DefaultSetting();
        // A null dictionary is allowed and yields an object with null strings and both flags
        // false.
        if (dict != null)
        {
            // The fallback passed is the field's own current value, which is still null on this
            // fresh object.
            setting.homeCurrencyTextEn = getString(dict, "HOMECURRENCYTEXT_en", setting.homeCurrencyTextEn);
            setting.homeCurrencyTextFr = getString(dict, "HOMECURRENCYTEXT_fr", setting.homeCurrencyTextFr);
            setting.storedValueConsumerDescriptionEn = getString(dict, "STOREDVALUECONSUMERDESCRIPTION_en", setting.storedValueConsumerDescriptionEn);
            setting.storedValueConsumerDescriptionFr = getString(dict, "STOREDVALUECONSUMERDESCRIPTION_fr", setting.storedValueConsumerDescriptionFr);
            String requireCvv2 = getString(dict, "REQUIRECVV2FORMANUALCREDITAUTHORIZATION", "false");
            String requireZip = getString(dict, "REQUIREZIPFORMANUALCREDITAUTHORIZATION", "false");
            // Case-insensitive match on "true": "TRUE" or "True" gives true, while "yes", "1" or
            // the missing-key fallback "false" give false. Locale.ENGLISH keeps lower-casing
            // independent of the device locale.
            setting.requireCvv2ForManualCreditAuthorization = requireCvv2.toLowerCase(Locale.ENGLISH).equals("true");
            setting.requireZipForManualCreditAuthorization = requireZip.toLowerCase(Locale.ENGLISH).equals("true");
            setting.homeCurrencySymbol = getString(dict, "HOMECURRENCYSYMBOL", setting.homeCurrencySymbol);
        }
        return setting;
    }

    public String getHomeCurrencyText()
    {
        return homeCurrencyTextEn;
    }

    public String getStoredValueConsumerDescription()
    {
        return storedValueConsumerDescriptionEn;
    }

    public boolean isRequireCvv2ForManualCreditAuthorization()
    {
        return requireCvv2ForManualCreditAuthorization;
    }

    public boolean isRequireZipForManualCreditAuthorization()
    {
        return requireZipForManualCreditAuthorization;
    }

    public String getHomeCurrencySymbol()
    {
        return homeCurrencySymbol;
    }

    @Override
    public void detach()
    {
    }
}
