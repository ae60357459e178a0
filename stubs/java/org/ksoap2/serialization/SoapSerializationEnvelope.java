/*
 * Stand-in for the ksoap2 library (not served by any registry): writes bodyOut (a SoapObject or
 * KvmSerializable tree, with vectors and Marshals) into the SOAP body and reads the response body
 * back into the classes registered with addMapping, or into generic SoapObjects.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ANY_TYPE = "anyType";
	/** xsd type names of the simple types written as text, and their classes. */
	private static final Object[][] XSD_TYPES = {
		{"string", String.class}, {"int", Integer.class}, {"long", Long.class},
		{"boolean", Boolean.class}, {"double", Double.class}, {"float", Float.class},
		{"short", Short.class}, {"byte", Byte.class},
	};

	/** .NET style: the body element declares its namespace as the default one, so unqualified properties fall into it. */
	public boolean dotNet;
	/** When true, xsi:type is only written where a value's class differs from its declared type. */
	public boolean implicitTypes;
	/** Writes id and root attributes on the body element. */
	protected boolean addAdornments = true;
	/** Handed to KvmSerializable.getPropertyInfo. */
	protected Hashtable properties = new Hashtable();
	/** "{namespace}name" to Class or Marshal. */
	protected Hashtable qNameToClass = new Hashtable();
	/** Class name to {namespace, name, Marshal or null}. */
	protected Hashtable classToQName = new Hashtable();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setAddAdornments(boolean addAdornments) {
		this.addAdornments = addAdornments;
	}

	public void addMapping(String namespace, String name, Class clazz) {
		addMapping(namespace, name, clazz, null);
	}

	/** Elements of that qualified name, or properties of that class, are read by the marshal when given, else as new instances of clazz. */
	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		qNameToClass.put(key(namespace, name), marshal == null ? (Object) clazz : marshal);
		classToQName.put(clazz.getName(), new Object[] {namespace, name, marshal});
	}

	/**
	 * The result of the call: the single property of the response element, a Vector of them when
	 * there are several, null when none. Throws the fault when the body was a Fault.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		if (!(bodyIn instanceof KvmSerializable))
			return bodyIn;
		KvmSerializable ks = (KvmSerializable) bodyIn;
		int count = ks.getPropertyCount();
		if (count == 0)
			return null;
		if (count == 1)
			return ks.getProperty(0);
		Vector all = new Vector();
		for (int i = 0; i < count; i++)
			all.addElement(ks.getProperty(i));
		return all;
	}

	private static String key(String namespace, String name) {
		return "{" + (namespace == null ? "" : namespace) + "}" + name;
	}

	private static String xsdName(Class c) {
		for (Object[] t : XSD_TYPES)
			if (t[1] == c)
				return (String) t[0];
		return null;
	}

	private boolean isXsd(String namespace) {
		return xsd.equals(namespace) || XSD.equals(namespace) || XSD1999.equals(namespace);
	}

	/** {namespace, type name, Marshal or null} of a value to write. */
	private Object[] getInfo(Object value) {
		if (value instanceof SoapObject)
			return new Object[] {((SoapObject) value).getNamespace(), ((SoapObject) value).getName(), null};
		Object[] q = (Object[]) classToQName.get(value.getClass().getName());
		if (q != null)
			return q;
		String simple = xsdName(value.getClass());
		return new Object[] {xsd, simple != null ? simple : ANY_TYPE, null};
	}

	// ------------------------------------------------------------------ writing

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		if (bodyOut == null)
			return;
		Object[] q = getInfo(bodyOut);
		String namespace = (String) q[0];
		String name = (String) q[1];
		if (dotNet)
			writer.setPrefix("", namespace);
		writer.startTag(namespace, name);
		if (addAdornments) {
			writer.attribute(null, "id", "o0");
			writer.attribute(enc, "root", "1");
		}
		writeElement(writer, bodyOut, null, (Marshal) q[2]);
		writer.endTag(namespace, name);
	}

	/** Writes the content of an element whose start tag is already written. */
	protected void writeElement(XmlSerializer writer, Object element, PropertyInfo type, Marshal marshal) throws IOException {
		if (marshal != null)
			marshal.writeInstance(writer, element);
		else if (element instanceof KvmSerializable)
			writeObjectBody(writer, (KvmSerializable) element);
		else if (element instanceof Vector)
			writeVectorBody(writer, (Vector) element, type == null ? null : type.elementType);
		else if (xsdName(element.getClass()) != null)
			writer.text(element.toString());
		else
			throw new RuntimeException("Cannot serialize: " + element);
	}

	/** One child element per property, named by getPropertyInfo. */
	public void writeObjectBody(XmlSerializer writer, KvmSerializable obj) throws IOException {
		int count = obj.getPropertyCount();
		for (int i = 0; i < count; i++) {
			Object value = obj.getProperty(i);
			PropertyInfo info = new PropertyInfo();
			obj.getPropertyInfo(i, properties, info);
			writer.startTag(info.namespace, info.name);
			writeProperty(writer, value, info);
			writer.endTag(info.namespace, info.name);
		}
	}

	/** One element per item, named after the element type (or "item"). */
	protected void writeVectorBody(XmlSerializer writer, Vector vector, PropertyInfo elementType) throws IOException {
		String namespace = null;
		String name = "item";
		if (elementType == null)
			elementType = PropertyInfo.OBJECT_TYPE;
		else if (elementType.name != null) {
			namespace = elementType.namespace;
			name = elementType.name;
		}
		for (int i = 0; i < vector.size(); i++) {
			writer.startTag(namespace, name);
			writeProperty(writer, vector.elementAt(i), elementType);
			writer.endTag(namespace, name);
		}
	}

	/** Writes nil for null, an xsi:type when needed, then the value. */
	protected void writeProperty(XmlSerializer writer, Object value, PropertyInfo type) throws IOException {
		if (value == null) {
			writer.attribute(xsi, XSI1999.equals(xsi) ? "null" : "nil", "true");
			return;
		}
		Object[] q = getInfo(value);
		boolean known = !(ANY_TYPE.equals(q[1]) && xsd.equals(q[0]));
		if (known && (!implicitTypes || value.getClass() != type.type)) {
			String prefix = writer.getPrefix((String) q[0], true);
			writer.attribute(xsi, "type", prefix == null || prefix.length() == 0 ? (String) q[1] : prefix + ":" + q[1]);
		}
		writeElement(writer, value, type, (Marshal) q[2]);
	}

	// ------------------------------------------------------------------ reading

	@Override
	protected Object readBodyElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		return read(parser, parser.getNamespace(), parser.getName(), PropertyInfo.OBJECT_TYPE);
	}

	private String xsiAttribute(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(xsi, name);
		if (value == null)
			value = parser.getAttributeValue(XSI, name);
		if (value == null)
			value = parser.getAttributeValue(XSI1999, name);
		return value;
	}

	/**
	 * Reads the element the parser is on, up to its end tag. The class comes from xsi:type, else
	 * from the element's own name (body elements: namespace and name given), else from the
	 * expected type; what is not mapped becomes a SoapObject, or a String for plain text.
	 */
	protected Object read(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		String nil = xsiAttribute(parser, "nil");
		if (nil == null)
			nil = xsiAttribute(parser, "null");
		if ("true".equals(nil) || "1".equals(nil)) {
			skip(parser);
			return null;
		}
		Class expectedClass = expected != null && expected.type instanceof Class ? (Class) expected.type : null;
		if (expectedClass != null && xsdName(expectedClass) != null)
			return readSimple(parser, expectedClass);

		String type = xsiAttribute(parser, "type");
		if (type != null) {
			int cut = type.indexOf(':');
			name = type.substring(cut + 1);
			namespace = parser.getNamespace(cut == -1 ? "" : type.substring(0, cut));
		}
		Object mapped = name == null ? null : qNameToClass.get(key(namespace, name));
		if (mapped == null && type != null && isXsd(namespace)) {
			for (Object[] t : XSD_TYPES)
				if (t[0].equals(name))
					return readSimple(parser, (Class) t[1]);
		}
		if (mapped == null && expectedClass != null && expectedClass != Object.class) {
			Object[] q = (Object[]) classToQName.get(expectedClass.getName());
			if (q != null) {
				namespace = (String) q[0];
				name = (String) q[1];
				mapped = q[2] != null ? q[2] : expectedClass;
			} else if (isReadable(expectedClass)) {
				mapped = expectedClass;
			}
		}
		if (mapped != null)
			return readInstance(parser, namespace, name, expected, mapped);
		if (name == null) {
			namespace = xsd;
			name = ANY_TYPE;
		}
		SoapObject so = new SoapObject(namespace, name);
		String text = readSoapObject(parser, so);
		return text != null ? text : so;
	}

	/** An unmapped class that can still be read: a concrete KvmSerializable, Vector or Marshal with a no-argument constructor. */
	private static boolean isReadable(Class c) {
		if (c.isInterface() || java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
			return false;
		return KvmSerializable.class.isAssignableFrom(c) || Vector.class.isAssignableFrom(c)
				|| Marshal.class.isAssignableFrom(c);
	}

	protected Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected, Object mapped)
			throws IOException, XmlPullParserException {
		if (mapped instanceof Marshal)
			return ((Marshal) mapped).readInstance(parser, namespace, name, expected);
		Class c = (Class) mapped;
		Object obj;
		if (c == SoapObject.class) {
			obj = new SoapObject(namespace, name);
		} else {
			try {
				java.lang.reflect.Constructor constructor = c.getDeclaredConstructor();
				constructor.setAccessible(true);
				obj = constructor.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("Cannot create " + c.getName() + ": " + e);
			}
		}
		if (obj instanceof Marshal)
			return ((Marshal) obj).readInstance(parser, namespace, name, expected);
		if (obj instanceof SoapObject)
			readSoapObject(parser, (SoapObject) obj);
		else if (obj instanceof KvmSerializable)
			readSerializable(parser, (KvmSerializable) obj);
		else if (obj instanceof Vector)
			readVector(parser, (Vector) obj, expected == null ? null : expected.elementType);
		else
			throw new RuntimeException("no deserializer for " + c.getName());
		return obj;
	}

	/**
	 * Each child element goes to the property of the same name (same namespace preferred, any
	 * namespace accepted), read as that property's type. Unknown children are skipped.
	 */
	protected void readSerializable(XmlPullParser parser, KvmSerializable obj) throws IOException, XmlPullParserException {
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			String name = parser.getName();
			String namespace = parser.getNamespace();
			int index = -1;
			PropertyInfo found = null;
			int count = obj.getPropertyCount();
			for (int i = 0; i < count; i++) {
				PropertyInfo info = new PropertyInfo();
				obj.getPropertyInfo(i, properties, info);
				if (!name.equals(info.name))
					continue;
				boolean sameNamespace = info.namespace == null || info.namespace.equals(namespace);
				if (found == null || sameNamespace) {
					index = i;
					found = info;
				}
				if (sameNamespace)
					break;
			}
			if (found == null)
				skip(parser);
			else
				obj.setProperty(index, read(parser, null, null, found));
		}
	}

	/** Each child element becomes an item, read as elementType (any type when null). */
	protected void readVector(XmlPullParser parser, Vector v, PropertyInfo elementType) throws IOException, XmlPullParserException {
		if (elementType == null)
			elementType = PropertyInfo.OBJECT_TYPE;
		while (parser.nextTag() != XmlPullParser.END_TAG)
			v.addElement(read(parser, null, null, elementType));
	}

	/** Adds each child element as a property; returns the text instead when there are no children but some text. */
	private String readSoapObject(XmlPullParser parser, SoapObject so) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String namespace = parser.getNamespace();
				String name = parser.getName();
				so.addProperty(namespace, name, read(parser, null, null, PropertyInfo.OBJECT_TYPE));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of document", parser, null);
			}
		}
		return so.getPropertyCount() == 0 && text.length() > 0 ? text.toString() : null;
	}

	private Object readSimple(XmlPullParser parser, Class c) throws IOException, XmlPullParserException {
		String text = parser.nextText();
		if (c == String.class)
			return text;
		text = text.trim();
		if (text.length() == 0)
			return null;
		try {
			if (c == Integer.class)
				return Integer.valueOf(text);
			if (c == Long.class)
				return Long.valueOf(text);
			if (c == Boolean.class)
				return Boolean.valueOf("true".equalsIgnoreCase(text) || "1".equals(text));
			if (c == Double.class)
				return Double.valueOf(text);
			if (c == Float.class)
				return Float.valueOf(text);
			if (c == Short.class)
				return Short.valueOf(text);
			return Byte.valueOf(text);
		} catch (NumberFormatException e) {
			throw new XmlPullParserException("Bad " + xsdName(c) + " value '" + text + "'", parser, e);
		}
	}

	/** Skips the element the parser is on, up to its end tag. */
	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG)
				depth++;
			else if (event == XmlPullParser.END_TAG)
				depth--;
			else if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("Unexpected end of document", parser, null);
		}
	}
}
