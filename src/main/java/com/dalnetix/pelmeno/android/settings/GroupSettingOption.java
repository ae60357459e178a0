/*
 * Holds one option of a group setting, read from a plist dictionary: a tag id, a display name
 * taken in the current language, and a flag marking the default option.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

/**
 * A selectable option of a group setting.
 */
public class GroupSettingOption extends SettingBase implements Serializable {

    private static final long serialVersionUID = 5694961105178146564L;

    public static final String TAGID = "tagID";
    public static final String DISPLAY_NAME = "displayName";
    public static final String DEFAULT = "default";
    
    String tagID;
    String displayName;
    boolean isDefault;
    
    /**
     * Has nothing to release, because the option holds no nested settings or observers.
     */
    @Override
    public void detach() {
    }
    
    public String getTagID() {
        return tagID;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public boolean isDefault() {
        return isDefault;
    }
    
    /**
     * The display name is read with getLanguageDependantString rather than as a plain string,
     * unlike tagID.
     */
    public static GroupSettingOption load(Dict dict) {
        GroupSettingOption option = new GroupSettingOption();
        option.tagID = getString(dict, TAGID);
        option.displayName = getLanguageDependantString(dict, DISPLAY_NAME);
        option.isDefault = getBoolean(dict, DEFAULT);
        return option;
    }
    
    @Override
    public String toString() {
        StringBuffer rval = new StringBuffer();
        rval.append(this.getClass().getSimpleName());
        rval.append("{");
        rval.append("\ntagID=" + tagID);
        rval.append("\ndisplayName=" + displayName);
        rval.append("\ndefault=" + isDefault);
        rval.append("\n}");
        return rval.toString();
    }
    
}
