/*
 * Builds a tree of ksoap2 serializable request nodes. Subclasses add children, and leaf nodes
 * carry a string value. The envelope walks the tree through getPropertyCount, getProperty and
 * getPropertyInfo. register adds a mapping to the envelope for the class of every node in the
 * tree, recursively.
 */
package com.dalnetix.pelmeno.android.ksoap;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class BaseSoapRequest implements KvmSerializable{

	public final static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	public static final String DEFAULT_DATE_FORMAT_TXT = "yyyy-MM-dd'T'HH:mm:ss";
	
	protected PropertyInfo propertyInfo = new PropertyInfo();
	private Vector<BaseSoapRequest> properties = new Vector<BaseSoapRequest>();
	
	String value;
	
	public BaseSoapRequest() {
		// Each node reports its own runtime class as its type.
		propertyInfo.type = getClass();
	}
	
	protected void add(BaseSoapRequest property) {
		properties.add(property);
	}
	
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(propertyInfo.namespace, propertyInfo.name, getClass());
		
		for(BaseSoapRequest property : properties)
			property.register(envelope);
	}
	
	/** Returning internal properties */
	public Object getProperty(int index) {
		BaseSoapRequest p = properties.elementAt(index);
		// A child with no children is written as its plain value. Otherwise the child node itself
		// is returned, so the envelope recurses into it.
		return p.getPropertyCount() == 0 ? p.value : p;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	/** Deserialization is not supported */
	@Override
	public void setProperty(int arg0, Object value) {
		throw new UnsupportedOperationException(String.valueOf(getClass()) + " deserializer is not impleted");
		
	}

	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		PropertyInfo i = properties.elementAt(index).propertyInfo;
		
		info.name = i.name;
		info.type = i.type;
		info.namespace = i.namespace;
	}
}
