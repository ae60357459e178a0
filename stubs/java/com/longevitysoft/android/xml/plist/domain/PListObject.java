/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): base of every plist value. */
package com.longevitysoft.android.xml.plist.domain;

import java.io.Serializable;

public abstract class PListObject implements Serializable {
	private static final long serialVersionUID = -5258056855425643835L;

	private final PListObjectType type;

	protected PListObject(PListObjectType type) {
		this.type = type;
	}

	public PListObjectType getType() {
		return type;
	}
}
