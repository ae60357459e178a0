/*
 * Adds no fields of its own: init runs the parent's reads and returns this typed as this subclass
 * so calls can chain.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class LiveBarSetting_FacebookPageViewController extends LiveBarSetting_SocialViewControllerInterface implements Serializable {
    private static final long serialVersionUID = -6104632362652112462L;

    @Override
    public LiveBarSetting_FacebookPageViewController init(Dict dict) {
	super.init(dict);
	return this;
    }
}
