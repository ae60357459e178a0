/*
 * Live bar setting with no fields beyond the base class; init delegates to the base and returns
 * this with the subclass type, so callers need no cast.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class LiveBarSetting_WeatherThredboViewController extends LiveBarSetting
        implements Serializable {

    private static final long serialVersionUID = 7669172536057937255L;

    @Override
    public String toString() {
        // Prints the base description followed by an empty extra block, matching the layout of
        // settings that do add fields.
        String rval = super.toString() + " extra {";
        rval += "\n}";
        return rval;
    }

    /**
     * Construct a LiveBarSetting_WeatherThredboViewController from the supplied dictionary
     *
     * @param dict
     * @return LiveBarSetting_WeatherThredboViewController
     */
    @Override
    public LiveBarSetting_WeatherThredboViewController init(Dict dict) {
        super.init(dict);
        return this;
    }
}
