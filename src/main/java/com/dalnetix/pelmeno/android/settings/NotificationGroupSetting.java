/*
 * Holds one group inside a notification: localized display name, description, exclusive-order text
 * and data, an exclusive flag, and an optional list of GroupSettingOption entries. load reads
 * everything from a plist Dict and builds each option through GroupSettingOption.load. detach has
 * nothing to release.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationGroupSetting extends SettingBase implements
    Serializable {

  private static final long serialVersionUID = -2531315718778784373L;

  public static final String DISPLAY_NAME = "displayName";
  public static final String DESCRIPTION = "description";
  public static final String EXCLUSIVE = "exclusive";
  public static final String EXCLUSIVE_ORDER = "exclusiveOrder";
  public static final String DATA = "data";
  public static final String OPTIONS = "options";

  String displayName;
  String description;
  boolean exclusive;
  String exclusiveOrder;
  String data;
  /**
   * Null when the plist lists no options, so getOptions callers must check for null.
   */
  ArrayList<GroupSettingOption> options;

  public void detach() {

  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }

  public boolean isExclusive() {
    return exclusive;
  }

  public String getExclusiveOrder() {
    return exclusiveOrder;
  }

  public String getData() {
    return data;
  }

  public ArrayList<GroupSettingOption> getOptions() {
    return options;
  }

  public static NotificationGroupSetting load(Dict dict) {
    NotificationGroupSetting rval = new NotificationGroupSetting();
    rval.displayName = getLanguageDependantString(dict, DISPLAY_NAME);
    rval.description = getLanguageDependantString(dict, DESCRIPTION);
    // Read with the two-argument getBoolean, so no explicit default is passed, unlike the on flags
    // read elsewhere with true.
    rval.exclusive = getBoolean(dict, EXCLUSIVE);
    // exclusiveOrder and data go through the same language-dependent lookup as the display
    // strings.
    rval.exclusiveOrder = getLanguageDependantString(dict, EXCLUSIVE_ORDER);
    rval.data = getLanguageDependantString(dict, DATA);

    Array array = getConfigurationArray(dict, OPTIONS);

    // An absent or empty array leaves options null rather than an empty list; each entry below
    // must be a Dict or the cast throws.
    if (array == null || array.isEmpty()) {
      rval.options = null;

    }
    else {
      ArrayList<GroupSettingOption> l = new ArrayList<GroupSettingOption>();

      for (PListObject opn : array) {
        l.add(GroupSettingOption.load((Dict) opn));
      }

      rval.options = l;
    }
    return rval;
  }

  /**
   * Only displayName and description are printed; the exclusive flag, exclusiveOrder, data and
   * options are left out.
   */
  @Override
  public String toString() {
    StringBuffer rval = new StringBuffer();

    rval.append(getClass().getSimpleName());
    rval.append("{");

    rval.append("\ndisplayName=" + this.displayName);
    rval.append("\ndescription=" + this.description);

    rval.append("\n}");

    return rval.toString();
  }
}
