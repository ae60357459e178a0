/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): a plist <false/>. */
package com.longevitysoft.android.xml.plist.domain;

public class False extends PListObject {
	private static final long serialVersionUID = 174161641324463L;

	public False() {
		super(PListObjectType.FALSE);
	}
}
