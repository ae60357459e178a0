/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): a plist <string> (also used for <key>). */
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {
	private static final long serialVersionUID = -8134261357175236382L;

	private java.lang.String value;

	public String() {
		super(PListObjectType.STRING);
	}

	public java.lang.String getValue() {
		return value;
	}

	public void setValue(java.lang.String value) {
		this.value = value;
	}
}
