/* Stand-in for the ksoap2 library (not served by any registry): an object written and read property by property. */
package org.ksoap2.serialization;

import java.util.Hashtable;

@SuppressWarnings("rawtypes")
public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	/** Fills info with the name, namespace and type of property index. */
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
