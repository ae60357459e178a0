/*
 * Reads account bar texts from a plist dictionary: a guest title, a user title, and the texts of
 * an active and an inactive button, each stored under an _en key and an _fr key. init stores all
 * eight strings, and each getter returns the _en value of its pair.
 */
package com.dalnetix.pelmeno.android.settings;

import com.pelvivio.rtp.livepasslibrary.settings.app.PListUtils;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class LiveBarSetting_UserAccountGenericViewController extends LiveBarSetting
        implements Serializable {

    private static final long serialVersionUID = 7885178412460503798L;

    private String guestTitleEn;
    private String guestTitleFr;
    private String userTitleEn;
    private String userTitleFr;
    private String activeButtonTextEn;
    private String activeButtonTextFr;
    private String inactiveButtonTextEn;
    private String inactiveButtonTextFr;

    /**
     * Returns the value read from guestTitle_en whatever the locale; the same holds for the three
     * getters below.
     */
    public String getGuestTitle() {
        return guestTitleEn;
    }

    public String getUserTitle() {
        return userTitleEn;
    }

    public String getActiveButtonText() {
        return activeButtonTextEn;
    }

    public String getInactiveButtonText() {
        return inactiveButtonTextEn;
    }

    /**
     * Construct a LiveBarSetting_UserAccountGenericViewController from the supplied dictionary
     *
     * @param dict
     * @return LiveBarSetting_UserAccountGenericViewController
     */
    @Override
    public LiveBarSetting_UserAccountGenericViewController init(Dict dict) {
        super.init(dict);
        // Read through the static PListUtils helper with literal keys, not through inherited key
        // constants.
        guestTitleEn = PListUtils.getString(dict, "guestTitle_en");
        guestTitleFr = PListUtils.getString(dict, "guestTitle_fr");
        userTitleEn = PListUtils.getString(dict, "userTitle_en");
        userTitleFr = PListUtils.getString(dict, "userTitle_fr");
        activeButtonTextEn = PListUtils.getString(dict, "activeButtonText_en");
        activeButtonTextFr = PListUtils.getString(dict, "activeButtonText_fr");
        inactiveButtonTextEn = PListUtils.getString(dict, "inactiveButtonText_en");
        inactiveButtonTextFr = PListUtils.getString(dict, "inactiveButtonText_fr");
        return this;
    }
}
