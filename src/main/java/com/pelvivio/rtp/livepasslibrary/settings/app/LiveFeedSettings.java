/*
 * Wraps the full set of live feed settings decoded from a plist array, one LiveFeedSetting per
 * dict in array order. decode is the only place that fills the array, and it returns null rather
 * than an instance for a missing or empty input. findSetting then looks up a feed by its name.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;
import java.util.Arrays;

public class LiveFeedSettings
    implements
    Serializable
{

    private static final long serialVersionUID = 6271528174401539659L;

    public static final String LIVE_FEED_SETTINGS_UPDATED =
        "LiveFeedSettingsUpdated";

    public static final String NAME = "name";

    /**
     * Assigned only in decode; an instance made with the default constructor keeps null here.
     */
    private LiveFeedSetting[] settings;

    @Override
    public String toString()
    {
        String rval = this.getClass().getSimpleName() + "{";
        rval += "\nsettings =" + Arrays.toString(this.settings);
        return rval + "\n}";
    }

    /**
     * <p>
     * Decodes an array of feed dicts into {@link LiveFeedSetting} instances.
     * Returns null for a null or empty array.
     * </p>
     */
    public static LiveFeedSettings decode(Array plistArray)
    {
        final LiveFeedSettings rval;
        if ((plistArray == null) || (plistArray.size() == 0))
        {
            rval = null;
        }
        else
        {
            // do the settings array
            final LiveFeedSetting[] settings =
                new LiveFeedSetting[plistArray.size()];
            for (int i = 0; i < plistArray.size(); i++)
            {
                // Each element must be a dict; any other type throws ClassCastException.
                final Dict feedDict = (Dict) plistArray.get(i);

                settings[i] = LiveFeedSetting.decode(feedDict);
            }

            rval = new LiveFeedSettings();
            rval.settings = settings;
        }
        return rval;
    }

    public LiveFeedSetting[] getSettings()
    {
        return this.settings;
    }

    /**
     * Linear scan that returns the first feed whose name equals the argument, or null if none
     * match. A null name throws NullPointerException, and so does a null settings array.
     */
    public LiveFeedSetting findSetting(final String name)
    {
        LiveFeedSetting rval = null;
        for (final LiveFeedSetting element : this.settings)
        {
            if (name.equals(element.getName()))
            {
                rval = element;
                break;
            }
        }
        return rval;
    }
}
