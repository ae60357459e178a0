/* Stand-in for the ksoap2 library (not served by any registry): name, namespace and type of one property. */
package org.ksoap2.serialization;

import java.util.Vector;

public class PropertyInfo {
	public static final Class<?> OBJECT_CLASS = Object.class;
	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> INTEGER_CLASS = Integer.class;
	public static final Class<?> LONG_CLASS = Long.class;
	public static final Class<?> BOOLEAN_CLASS = Boolean.class;
	public static final Class<?> VECTOR_CLASS = Vector.class;
	/** Any type; never modify it. */
	public static final PropertyInfo OBJECT_TYPE = new PropertyInfo();

	public String name;
	public String namespace;
	/** Usually a Class: a primitive wrapper, a mapped class, a Marshal or a Vector subclass. */
	public Object type = OBJECT_CLASS;
	/** The type of the elements when type is a Vector. */
	public PropertyInfo elementType;
	public Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + " : " + value;
	}
}
