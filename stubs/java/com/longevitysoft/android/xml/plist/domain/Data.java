/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): a plist <data>, kept as its base64 text. */
package com.longevitysoft.android.xml.plist.domain;

public class Data extends PListObject {
	private static final long serialVersionUID = -3101592260075687323L;

	private java.lang.String value;

	public Data() {
		super(PListObjectType.DATA);
	}

	/** The base64 text, whitespace removed. */
	public java.lang.String getValue() {
		return value;
	}

	public void setValue(java.lang.String base64) {
		this.value = base64.replaceAll("\\s", "");
	}
}
