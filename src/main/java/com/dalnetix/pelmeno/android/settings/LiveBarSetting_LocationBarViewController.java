/*
 * Live-bar setting with no fields of its own: init runs the base reads and returns this typed as
 * the subclass, and toString appends an empty extra block.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class LiveBarSetting_LocationBarViewController extends LiveBarSetting implements Serializable {
	private static final long serialVersionUID = -1355978407148799572L;

	@Override
	public String toString() {
		String rval = super.toString() + " extra {";
		rval += "\n}";
		return rval;
	}
	
	public LiveBarSetting_LocationBarViewController() {
	}

	@Override
	public LiveBarSetting_LocationBarViewController init(Dict dict) {
		super.init(dict);	
		return this;
	}
}
