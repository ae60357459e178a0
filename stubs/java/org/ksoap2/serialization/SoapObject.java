/* Stand-in for the ksoap2 library (not served by any registry): a generic SOAP element with named properties. */
package org.ksoap2.serialization;

import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("rawtypes")
public class SoapObject implements KvmSerializable {
	protected String namespace;
	protected String name;
	protected Vector<PropertyInfo> properties = new Vector<PropertyInfo>();

	public SoapObject() {
		this("", "");
	}

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public SoapObject addProperty(String name, Object value) {
		return addProperty(null, name, value);
	}

	public SoapObject addProperty(String namespace, String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.namespace = namespace;
		info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
		info.value = value;
		return addProperty(info);
	}

	public SoapObject addProperty(PropertyInfo info) {
		properties.addElement(info);
		return this;
	}

	public Object getProperty(int index) {
		return properties.elementAt(index).value;
	}

	/** Throws a RuntimeException when there is no property of that name. */
	public Object getProperty(String name) {
		for (PropertyInfo info : properties) {
			if (name.equals(info.name))
				return info.value;
		}
		throw new RuntimeException("illegal property: " + name);
	}

	/** The property's text; an empty element reads as "anyType{}", a nil one as null. */
	public String getPropertyAsString(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
		PropertyInfo p = properties.elementAt(index);
		info.name = p.name;
		info.namespace = p.namespace;
		info.type = p.type;
		info.elementType = p.elementType;
	}

	public void setProperty(int index, Object value) {
		properties.elementAt(index).value = value;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(String.valueOf(name)).append('{');
		for (PropertyInfo info : properties)
			sb.append(info.name).append('=').append(info.value).append("; ");
		return sb.append('}').toString();
	}
}
