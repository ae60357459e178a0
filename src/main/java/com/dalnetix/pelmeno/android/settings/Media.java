/*
 * Base for media entries made of link text, URL and body text, each read as a language-dependent
 * string from a plist Dict. Subclasses create an instance in their own static load and fill it
 * through _load; detach has nothing to release.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class Media extends SettingBase implements Serializable {

  private static final long serialVersionUID = 2584609097193285739L;

  public static final String LINK_TEXT = "linkText";
  public static final String URL = "url";
  public static final String TEXT = "text";

  String linkText;
  String url;
  String text;

  /**
   * Protected so subclass loaders can fill the three fields; each call overwrites any earlier
   * values.
   */
  protected void _load(Dict dict) {
    this.linkText = getLanguageDependantString(dict, LINK_TEXT);
    this.url = getLanguageDependantString(dict, URL);
    this.text = getLanguageDependantString(dict, TEXT);
  }

  public String getLinkText() {
    return linkText;
  }

  public String getUrl() {
    return url;
  }

  public String getText() {
    return text;
  }

  @Override
  public String toString() {
    String rval = this.getClass().getSimpleName() + "{";

    rval += "\nlinkText =" + this.linkText;
    rval += "\nurl =" + this.url;
    rval += "\ntext =" + this.text;

    return rval + "\n}";
  }
  public void detach(){
    
  }

}
