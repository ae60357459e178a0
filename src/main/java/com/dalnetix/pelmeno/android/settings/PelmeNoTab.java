/*
 * Describes one tab read from a plist Dict: its ID, localized label, image name, view-controller
 * class and factory names, click method name, an on flag and an optional user property. load fills
 * every field, giving the on flag true as its default. isVisible decides whether the tab is shown,
 * consulting the current user when the user property asks for an RFID check.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.dalnetix.pelmeno.android.PelmeNo;

import java.io.Serializable;

public class PelmeNoTab extends SettingBase implements Serializable {

  private static final long serialVersionUID = -2967904231134269035L;

  public static final String ON = "on";
  public static final String ON_USER_PROPERTY = "onUserProperty";
  public static final String TABID = "tabID";
  public static final String TAB_TEXT = "tabText";
  public static final String VC_CLASS_NAME = "vcClassName";
  public static final String VC_FACTORY_NAME = "vcFactoryName";
  public static final String TAB_IMAGE_NAME = "tabImageName";
  public static final String ON_CLICK_METHOD = "onClickMethod";

  public static final String HAS_RFID_USER_PROPERTY = "hasRFID";

  String onUserProperty;
  String tabText;
  String vcClassName;
  String vcFactoryName;
  String tabImageName;
  String tabID;

  // tab on
  boolean on = true;
  String onClickMethod;

  @Override
  public String toString() {
    String rval = this.getClass().getSimpleName() + "{";

    rval += "\ntabID =" + this.tabID;
    rval += "\non =" + this.on;
    rval += "\nonUserProperty =" + this.onUserProperty;
    rval += "\ntabText =" + this.tabText;
    rval += "\nvcClassName =" + this.vcClassName;
    rval += "\ntabImageName =" + this.tabImageName;
    rval += "\nonClickMethod =" + this.onClickMethod;

    return rval + "\n}";
  }

  public static PelmeNoTab load(Dict dict) {
    PelmeNoTab settings = new PelmeNoTab();

    // true is passed as the default, matching the field initializer.
    settings.on = getBoolean(dict, ON, true);
    settings.tabID = getString(dict, TABID);
    settings.onUserProperty = getString(dict, ON_USER_PROPERTY);
    settings.tabText = getLanguageDependantString(dict, TAB_TEXT);
    settings.vcClassName = getString(dict, VC_CLASS_NAME);
    settings.vcFactoryName = getString(dict, VC_FACTORY_NAME);
    settings.tabImageName = getString(dict, TAB_IMAGE_NAME);
    settings.onClickMethod = getString(dict, ON_CLICK_METHOD);

    return settings;
  }

  /**
   * When onUserProperty is hasRFID in any letter case, the answer comes only from the current
   * user's hasRfid, and the on flag is ignored. For example, on=false with an RFID user still
   * returns true. Any other value, including null, falls back to on. The RFID branch needs PelmeNo
   * to have a current user when it is called.
   */
  public boolean isVisible() {
    if (HAS_RFID_USER_PROPERTY.equalsIgnoreCase(onUserProperty)) {
      return PelmeNo.getInstance().getCurrentUser().hasRfid();
    }
    return on;
  }

  /**
   * Returns the raw flag, without the user-property check that isVisible does.
   */
  public boolean isOn() {
    return this.on;
  }

  public String getOnUserProperty() {
    return this.onUserProperty;
  }

  public String getTabText() {
    return this.tabText;
  }

  public String getVcClassName() {
    return this.vcClassName;
  }

  public String getVcFactoryName() {
    return this.vcFactoryName;
  }

  public String getTabImageName() {
    return this.tabImageName;
  }

  public String getOnClickMethod() {
    return this.onClickMethod;
  }

  public String getTabID() {
    return this.tabID;
  }
  
  public void detach(){
  }
}
