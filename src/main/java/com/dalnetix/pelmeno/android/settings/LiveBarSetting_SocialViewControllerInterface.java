package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base for social feed bars; TwitterRSSViewController reuses this parsing. The key constants are
 * public so that other code can read the same dict entries.
 */
public class LiveBarSetting_SocialViewControllerInterface extends LiveBarSetting
        implements Serializable {

    public static final String ACCOUNT = "account";
    public static final String ACCOUNT_DISPLAY_NAME = "accountDisplayName";
    public static final String ACCOUNT_IMAGE = "accountImage";
    public static final String REFRESH_DEFAULT_MINUTES_OR_NEGATIVE = "refreshDefaultMinutesOrNegative";
    public static final String REFRESH_MINUTES_OPTIONS = "refreshMinutesOptions";
    public static final String URL = "url";

    private static final long serialVersionUID = 4753627758233367077L;

    /** account name for the feed */
    String account;

    /** user visible account name, can contain spaces, mixed case, ... */
    String accountDisplayName;

    /** user visible accountImage that will appear on this portal. */
    String accountImage;

    /** the default number for refresh minutes, or a negative number if no refresh is allowed */
    int refreshDefaultMinutesOrNegative;

    /** array of refresh options (in minutes) */
    ArrayList<DisplayOptions> refreshMinutesOptions = new ArrayList<DisplayOptions>();

    /** url for the feed */
    String url;

    @Override
    public String toString() {
        String rval = super.toString() + " extra {";
        rval += "\naccount =" + account;
        rval += "\naccountDisplayName =" + accountDisplayName;
        rval += "\naccountImage =" + accountImage;
        rval += "\nrefreshDefaultMinutesOrNegative =" + refreshDefaultMinutesOrNegative;
        rval += "\nrefreshMinutesOptions =" + refreshMinutesOptions;
        rval += "\n}";
        return rval;
    }

    @Override
    public LiveBarSetting_SocialViewControllerInterface init(Dict dict) {
        super.init(dict);
        account = getString(dict, ACCOUNT);
        accountDisplayName = getString(dict, ACCOUNT_DISPLAY_NAME);
        accountImage = getString(dict, ACCOUNT_IMAGE);
        // A negative value means the feed allows no refresh. Otherwise it is the default interval
        // in minutes.
        refreshDefaultMinutesOrNegative = getInt(dict, REFRESH_DEFAULT_MINUTES_OR_NEGATIVE);
        url = getString(dict, URL);
        // Each option must be a Dict for DisplayOptions.load. Options are appended, so a second
        // init would duplicate them.
        Array refreshOptionsArray = getConfigurationArray(dict, REFRESH_MINUTES_OPTIONS);
        for (int i = 0; i < refreshOptionsArray.size(); i++) {
            refreshMinutesOptions.add(DisplayOptions.load((Dict) refreshOptionsArray.get(i)));
        }
        return this;
    }

    /**
     * @return the account
     */
    public String getAccount() {
        return account;
    }

    /**
     * @return the accountDisplayName
     */
    public String getAccountDisplayName() {
        return accountDisplayName;
    }

    /**
     * @return the accountImage
     */
    public String getAccountImage() {
        return accountImage;
    }

    /**
     * @return the refreshDefaultMinutesOrNegative
     */
    public int getRefreshDefaultMinutesOrNegative() {
        return refreshDefaultMinutesOrNegative;
    }

    /**
     * @return the refreshMinutesOptions
     */
    public ArrayList<DisplayOptions> getRefreshMinutesOptions() {
        return refreshMinutesOptions;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }
}
