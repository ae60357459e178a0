package com.pelmeno.ecommerce.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Subclasses fill in the element PropertyInfo so each element read with no given type is parsed as
 * T.
 */
public abstract class KsoapVector<T> extends Vector<T> {
    private static final long serialVersionUID = 0L;

    // this function is called by the deserialization method
    // whenever a vector without a defined element type is read.
    abstract public void setElementPropertyInfo(PropertyInfo pi);
}
