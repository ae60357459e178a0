/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): a plist <integer>. Not final: the app subclasses it. */
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {
	private static final long serialVersionUID = 7457452950585313433L;

	private java.lang.Integer value;

	public Integer() {
		super(PListObjectType.INTEGER);
	}

	public java.lang.Integer getValue() {
		return value;
	}

	public void setValue(java.lang.Integer value) {
		this.value = value;
	}

	/** Parses the element text; values beyond the int range are narrowed. */
	public void setValue(java.lang.String text) {
		java.lang.String s = text.trim();
		try {
			value = java.lang.Integer.valueOf(s);
		} catch (NumberFormatException e) {
			value = java.lang.Integer.valueOf((int) Long.parseLong(s));
		}
	}
}
