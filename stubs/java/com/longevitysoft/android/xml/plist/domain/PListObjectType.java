/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): the plist value kinds. */
package com.longevitysoft.android.xml.plist.domain;

public enum PListObjectType {
	ARRAY, DATA, DATE, DICT, REAL, INTEGER, STRING, TRUE, FALSE
}
