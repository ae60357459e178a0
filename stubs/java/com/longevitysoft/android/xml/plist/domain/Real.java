/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): a plist <real>. */
package com.longevitysoft.android.xml.plist.domain;

public class Real extends PListObject {
	private static final long serialVersionUID = -4204214862534504729L;

	private Float value;

	public Real() {
		super(PListObjectType.REAL);
	}

	public Float getValue() {
		return value;
	}

	public void setValue(Float value) {
		this.value = value;
	}

	public void setValue(java.lang.String text) {
		value = Float.valueOf(text.trim());
	}
}
