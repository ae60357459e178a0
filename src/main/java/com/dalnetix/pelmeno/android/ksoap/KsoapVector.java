/*
 * A Vector that fills in a PropertyInfo describing its own element type when asked.
 */
package com.dalnetix.pelmeno.android.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;

public abstract class KsoapVector<T> extends Vector<T> {

	private static final long serialVersionUID = 0L;

	public abstract void setElementPropertyInfo(PropertyInfo propertyInfo);

}
