/*
 * A plist integer that can be built straight from an int or an Integer and read back as a
 * primitive int through intValue.
 */
package com.dalnetix.pelmeno.android.util;

public class XInteger extends com.longevitysoft.android.xml.plist.domain.Integer {
	private static final long serialVersionUID = 2171992001332766339L;

	public XInteger(int i){
		super();
		setValue(new java.lang.Integer(i));
	}

	public XInteger(java.lang.Integer i) {
		super();
		setValue(i);
	}

	public int intValue() {
		return getValue().intValue();
	}
}
