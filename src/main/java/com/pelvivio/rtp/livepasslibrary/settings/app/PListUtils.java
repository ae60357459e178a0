/*
 * Every getter looks the key up with getConfigurationObject and, when nothing is found, returns a
 * default instead of null or an exception. Each two-argument overload delegates with a fixed
 * default: null for String and Date, false, 0, 0.0 or 0.0f. getConfigurationArray and
 * getConfigurationDict return new empty containers instead. A key that is present but holds a
 * different plist type is cast directly, so it throws ClassCastException. The dict argument must
 * be non-null everywhere.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.Real;

import java.util.Date;

/**
 * <p>
 * This has utility methods for retrieving items from the configuration dict
 * that handle null validation automatically.
 * </p>
 * 
 */
public class PListUtils
{

    public static Date getDate(Dict dict, String key)
    {
        return getDate(dict, key, null);
    }

    public static Date getDate(
        Dict dict, String key, Date defaultValue)
    {
        Date rval;
        if (dict.getConfigurationObject(key) != null)
        {
            // Fully qualified because java.util.Date is imported too; the plist Date wrapper is
            // unwrapped to its value.
            rval =
                ((com.longevitysoft.android.xml.plist.domain.Date) dict
                    .getConfigurationObject(key)).getValue();
        }
        else
        {
            rval = defaultValue;
        }
        return rval;
    }

    public static String getString(Dict dict, String key)
    {
        return getString(dict, key, null);
    }

    public static String getString(
        Dict dict, String key, String defaultValue)
    {
        final String rval;
        if (dict.getConfigurationObject(key) != null)
        {
            // Trims leading and trailing whitespace, so " abc " comes back as "abc"; the default
            // value is returned untrimmed.
            rval = dict.getConfiguration(key).getValue().trim();
        }
        else
        {
            rval = defaultValue;
        }
        return rval;
    }

    public static boolean getBoolean(final Dict dict, final String key)
    {
        return getBoolean(dict, key, false);
    }

    public static boolean getBoolean(
        final Dict dict, final String key, final boolean defaultValue)
    {
        final boolean rval;
        if (dict.getConfigurationObject(key) != null)
        {
            // Only an entry of type TRUE gives true. Any other type, including a string holding
            // "true", gives false.
            rval =
                dict.getConfigurationObject(key).getType() == PListObjectType.TRUE;
        }
        else
        {
            rval = defaultValue;
        }
        return rval;
    }

    public static int getInt(Dict dict, String key)
    {
        return getInt(dict, key, 0);
    }

    public static int getInt(Dict dict, String key, int defaultValue)
    {
        final int rval;
        if (dict.getConfigurationObject(key) != null)
        {
            // The integer wrapper's value is narrowed with intValue.
            rval = dict.getConfigurationInteger(key).getValue().intValue();
        }
        else
        {
            rval = defaultValue;
        }
        return rval;
    }

    public static double getDouble(Dict dict, String key)
    {
        return getDouble(dict, key, 0.0);
    }

    public static double getDouble(
        Dict dict, String key, double defaultValue)
    {
        final double rval;
        if (dict.getConfigurationObject(key) != null)
        {
            // Requires a Real entry; an integer-typed entry fails the cast.
            rval =
                ((Real) dict.getConfigurationObject(key)).getValue()
                    .doubleValue();
        }
        else
        {
            rval = defaultValue;
        }
        return rval;
    }

    public static float getFloat(Dict dict, String key)
    {
        return getFloat(dict, key, 0.0f);
    }

    public static float getFloat(
        Dict dict, String key, float defaultValue)
    {
        final float rval;
        if (dict.getConfigurationObject(key) != null)
        {
            // Same lookup as getDouble, then narrowed to float with possible loss of precision.
            rval =
                ((Real) dict.getConfigurationObject(key)).getValue()
                    .floatValue();
        }
        else
        {
            rval = defaultValue;
        }
        return rval;
    }

    public static Array getConfigurationArray(Dict dict, String key)
    {
        final Array rval;
        if (dict.getConfigurationObject(key) == null)
        {
            // A new empty Array lets callers loop without a null check; LiveFeedSetting.decode
            // relies on this.
            rval = new Array();
        }
        else
        {
            rval = dict.getConfigurationArray(key);
        }
        return rval;
    }

    protected static Dict getConfigurationDict(Dict dict, String key)
    {
        final Dict rval;
        if (dict.getConfigurationObject(key) == null)
        {
            // An empty Dict means lookups on the result fall back to their defaults instead of
            // failing on null.
            rval = new Dict();
        }
        else
        {
            rval = (Dict) dict.getConfigurationObject(key);
        }
        return rval;
    }

    protected static boolean exists(Dict dict, String key)
    {
        return (dict.getConfigurationObject(key) != null);
    }
}
