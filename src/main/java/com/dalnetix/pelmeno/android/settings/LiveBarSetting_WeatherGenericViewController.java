/*
 * Weather live bar setting that adds no fields of its own: init only fills the base state and
 * returns this typed as the subclass.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class LiveBarSetting_WeatherGenericViewController extends LiveBarSetting
        implements Serializable {

    private static final long serialVersionUID = 7669172536057937255L;

    @Override
    public String toString() {
        // The empty extra block keeps the output in the same shape as settings that list their own
        // fields.
        String rval = super.toString() + " extra {";
        rval += "\n}";
        return rval;
    }

    /**
     * Construct a LiveBarSetting_WeatherGenericViewController from the supplied dictionary
     *
     * @param dict
     * @return LiveBarSetting_WeatherGenericViewController
     */
    @Override
    public LiveBarSetting_WeatherGenericViewController init(Dict dict) {
        super.init(dict);
        return this;
    }
}
