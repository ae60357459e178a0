/*
 * Media subclass whose static load creates an instance and fills its link text, URL and text from
 * the given Dict through the inherited _load.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class PassMedia extends Media implements Serializable {

  private static final long serialVersionUID = 8452570729470996836L;

  public static PassMedia load(Dict dict) {
    PassMedia settings = new PassMedia();

    settings._load(dict);

    return settings;
  }

}
