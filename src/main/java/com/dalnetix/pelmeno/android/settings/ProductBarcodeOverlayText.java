/*
 * Holds a single language-dependent text read from a plist Dict under the text key, exposed
 * through getText and printed by toString; detach has nothing to release.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class ProductBarcodeOverlayText extends SettingBase implements
    Serializable {

  private static final long serialVersionUID = -9106852489744600141L;

  public static final String TEXT = "text";

  String text;

  public static ProductBarcodeOverlayText load(Dict dict) {
    ProductBarcodeOverlayText settings = new ProductBarcodeOverlayText();

    settings.text = getLanguageDependantString(dict, TEXT);

    return settings;
  }

  @Override
  public String toString() {
    String rval = this.getClass().getSimpleName() + "{";

    rval += "\ntext =" + this.text;

    return rval + "\n}";
  }

  public String getText() {
    return text;
  }
  
  public void detach(){
    
  }

}
