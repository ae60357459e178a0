/*
 * Describes one notification choice read from a plist Dict: a tag ID, a localized display name and
 * description, and an optional list of NotificationGroupSetting entries. load builds the group
 * list from the groupSettings array, loading each Dict through NotificationGroupSetting.load.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.Serializable;
import java.util.ArrayList;

public class Notification extends SettingBase implements Serializable {
  private static final long serialVersionUID = -7137584267321955988L;

  public static final String TAGID = "tagID";
  public static final String DISPLAY_NAME = "displayName";
  public static final String DESCRIPTION = "description";
  public static final String GROUP_SETTINGS = "groupSettings";

  String tagID;
  String displayName;
  String description;
  /**
   * Null rather than an empty list when the plist has no entries, so callers of getGroupSettings
   * must check for null.
   */
  ArrayList<NotificationGroupSetting> groupSettings;

  public void detach() {

  }

  @Override
  public String toString() {
    StringBuffer rval = new StringBuffer();

    rval.append(getClass().getSimpleName());
    rval.append("{");

    rval.append("\ndisplayName=" + this.displayName);
    rval.append("\ndescription=" + this.description);
    rval.append("\ngroupSettings=" + this.groupSettings);
    rval.append("\n}");

    return rval.toString();
  }

  public static Notification load(Dict dict) {
    Notification rval = new Notification();

    rval.tagID = getString(dict, TAGID);
    rval.displayName = getLanguageDependantString(dict, DISPLAY_NAME);
    rval.description = getLanguageDependantString(dict, DESCRIPTION);

    Array array = getConfigurationArray(dict, GROUP_SETTINGS);

    // A missing array and an empty one are treated the same, and both leave groupSettings null.
    if (array == null || array.isEmpty()) {
      rval.groupSettings = null;

    }
    else {
      ArrayList<NotificationGroupSetting> l = new ArrayList<NotificationGroupSetting>();

      // Each entry is cast to Dict; a different plist type throws ClassCastException.
      for (PListObject opn : array) {
        l.add(NotificationGroupSetting.load((Dict) opn));
      }

      rval.groupSettings = l;
    }

    return rval;
  }

  public String getTagID() {
    return tagID;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }

  public ArrayList<NotificationGroupSetting> getGroupSettings() {
    return groupSettings;
  }
}
