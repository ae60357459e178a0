/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): a parsed property list, holding its root value. */
package com.longevitysoft.android.xml.plist.domain;

import java.io.Serializable;

public class PList implements Serializable {
	private static final long serialVersionUID = 6614361584282340215L;

	private PListObject rootElement;

	public PListObject getRootElement() {
		return rootElement;
	}

	public void setRootElement(PListObject rootElement) {
		this.rootElement = rootElement;
	}
}
