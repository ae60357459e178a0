/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): a plist <true/>. */
package com.longevitysoft.android.xml.plist.domain;

public class True extends PListObject {
	private static final long serialVersionUID = 32091667024852L;

	public True() {
		super(PListObjectType.TRUE);
	}
}
