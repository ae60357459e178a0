/*
 * Live bar setting that carries only the base class state; init fills that state and returns this
 * typed as the subclass.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class LiveBarSetting_vertTrackViewController extends LiveBarSetting
        implements Serializable {

    private static final long serialVersionUID = 4334561660997105848L;

    @Override
    public String toString() {
        // Empty extra block, so the text has the same layout as settings with fields of their own.
        String rval = super.toString() + " extra {";
        rval += "\n}";
        return rval;
    }

    /**
     * Construct a LiveBarSetting_vertTrackViewController from the supplied dictionary
     *
     * @param dict
     * @return LiveBarSetting_vertTrackViewController
     */
    @Override
    public LiveBarSetting_vertTrackViewController init(Dict dict) {
        super.init(dict);
        return this;
    }
}
