/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): a plist <dict>, keys kept in document order. */
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {
	private static final long serialVersionUID = -3212489012937622342L;

	private final Map<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

	public Dict() {
		super(PListObjectType.DICT);
	}

	public Map<java.lang.String, PListObject> getConfigMap() {
		return configMap;
	}

	/** The value for key, or null when absent; a value of another type throws ClassCastException. */
	@SuppressWarnings("unchecked")
	public <E extends PListObject> E getConfigurationObject(java.lang.String key) {
		return (E) configMap.get(key);
	}

	public String getConfiguration(java.lang.String key) {
		return (String) configMap.get(key);
	}

	public Integer getConfigurationInteger(java.lang.String key) {
		return (Integer) configMap.get(key);
	}

	public Array getConfigurationArray(java.lang.String key) {
		return (Array) configMap.get(key);
	}
}
