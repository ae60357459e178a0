package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class LiveBarSetting_TwitterRSSViewController extends LiveBarSetting_SocialViewControllerInterface
        implements Serializable {

    private static final long serialVersionUID = 5855308305981597892L;

    /**
     * obtain the LiveBarSetting for TwitterRSSViewController from the supplied array
     * of PListObject setup
     *
     * @param dict
     * @return LiveBarSetting_TwitterRSSViewController
     */
    @Override
    public LiveBarSetting_TwitterRSSViewController init(Dict dict) {
        // Adds nothing to the social parsing. The override only narrows the return type so that
        // callers need no cast.
        super.init(dict);
        return this;
    }
}
