/*
 * Holds the icon legends for lifts and runs, loaded from a plist dictionary. init reads the base
 * fields, then builds one IconKeys from each of the liftIconKeys and runIconKeys sub-dictionaries.
 * Each IconKeys reads a language-dependent header and turns every element of its keys array into a
 * Key. A Key holds a language-dependent name and detail and a plain image name. detach walks the
 * same tree and clears both key lists before the base detach runs.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * SnowReportGenericViewController
 */
public class LiveBarSetting_SnowReportGenericViewController extends LiveBarSetting
        implements Serializable {

    public static class Key extends SettingBase implements Serializable {
        private static final long serialVersionUID = -3217523013985046870L;

        /** display name of one icon key */
        String keyDisplayName;
        private static final String KEY_DISPLAY_NAME = "keyDisplayName";

        String keyDetail;
        private static final String KEY_DETAIL = "keyDetail";

        String imageName;
        private static final String IMAGE_NAME = "imageName";

        @Override
        public void detach() {
        }

        @Override
        public String toString() {
            String rval = getClass().getSimpleName() + " {";
            rval += "\nkeyDisplayName =" + keyDisplayName;
            rval += "\nkeyDetail =" + keyDetail;
            rval += "\nimageName =" + imageName;
            rval += "\n}";
            return rval;
        }

        /**
         * construct
         *
         * @param dict
         */
        public Key(Dict dict) {
            // Display name and detail go through the language-dependent lookup, while the image
            // name on the next line is read as one value for all languages.
            keyDisplayName = getLanguageDependantString(dict, KEY_DISPLAY_NAME);
            keyDetail = getLanguageDependantString(dict, KEY_DETAIL);
            imageName = getString(dict, IMAGE_NAME);
        }

        /**
         * @return the keyDisplayName
         */
        public String getKeyDisplayName() {
            return keyDisplayName;
        }

        /**
         * @return the keyDetail
         */
        public String getKeyDetail() {
            return keyDetail;
        }

        /**
         * @return the imageName
         */
        public String getImageName() {
            return imageName;
        }
    }

    /**
     * inner class IconKeys
     */
    public static class IconKeys extends SettingBase implements Serializable {
        /** string: The title to be displayed for this key . The key is language-dependent */
        String header;
        private static final String HEADER = "header";

        private static final long serialVersionUID = -8883046572959778458L;

        /** array of keys available for this type */
        ArrayList<Key> keys = new ArrayList<Key>();
        private static final String KEYS = "keys";

        @Override
        public String toString() {
            String rval = getClass().getSimpleName() + " {";
            rval += "\nheader =" + header;
            rval += "\nkeys =" + keys;
            rval += "\n}";
            return rval;
        }

        @Override
        public void detach() {
            keys.clear();
        }

        /**
         * construct
         *
         * @param dict
         */
        public IconKeys(Dict dict) {
            header = getLanguageDependantString(dict, HEADER);

            Array keyArray = getConfigurationArray(dict, KEYS);
            // Every element of the keys array must be a Dict, or the cast throws
            // ClassCastException and the constructor fails.
            for (PListObject keyObject : keyArray) {
                keys.add(new Key((Dict) keyObject));
            }
        }

        /**
         * @return the header
         */
        public String getHeader() {
            return header;
        }

        /**
         * @return the keys
         */
        public ArrayList<Key> getKeys() {
            return keys;
        }
    }

    private static final long serialVersionUID = 6532676374320065360L;

    /** liftIconKeys */
    IconKeys liftIconKeys;
    /**
     * Null until init runs, then set from the liftIconKeys sub-dictionary; runIconKeys below
     * follows the same rule.
     */
    private static final String LIFT_ICON_KEYS = "liftIconKeys";

    /** runIconKeys */
    IconKeys runIconKeys;
    private static final String RUN_ICON_KEYS = "runIconKeys";

    @Override
    public String toString() {
        String rval = super.toString() + " extra {";
        rval += "\nliftIconKeys =" + liftIconKeys;
        rval += "\nrunIconKeys =" + runIconKeys;
        rval += "\n}";
        return rval;
    }

    /**
     * Construct a LiveBarSetting_SnowReportGenericViewController from the supplied dictionary
     *
     * @param dict
     * @return LiveBarSetting_SnowReportGenericViewController
     */
    @Override
    public LiveBarSetting_SnowReportGenericViewController init(Dict dict) {
        super.init(dict);
        // Both legends are built on every init, lift before run; a failure in either constructor
        // propagates out of init.
        liftIconKeys = new IconKeys(getConfigurationDict(dict, LIFT_ICON_KEYS));
        runIconKeys = new IconKeys(getConfigurationDict(dict, RUN_ICON_KEYS));
        return this;
    }

    @Override
    public void detach() {
        // Requires init to have run, since both fields are dereferenced; the children are cleared
        // before the base state is detached.
        liftIconKeys.detach();
        runIconKeys.detach();
        super.detach();
    }

    /**
     * @return the liftIconKeys
     */
    public IconKeys getLiftIconKeys() {
        return liftIconKeys;
    }

    /**
     * @return the runIconKeys
     */
    public IconKeys getRunIconKeys() {
        return runIconKeys;
    }
}
