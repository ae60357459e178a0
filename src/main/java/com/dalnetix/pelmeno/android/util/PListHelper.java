/*
 * Serializes a plist tree to Apple XML property-list text. toString writes the XML declaration,
 * the DOCTYPE and the plist wrapper, then hands the root element to writePListValue.
 * writePListValue picks a writer by the value's class and recurses through writePListDict and
 * writePListArray for nested containers. The helper only reads the PList given to its constructor,
 * so each toString call renders the tree as it stands at that moment. A static helper also turns a
 * throwable's stack trace into a string.
 */
package com.dalnetix.pelmeno.android.util;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Data;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.Real;
import com.longevitysoft.android.xml.plist.domain.True;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PListHelper {
	PList plist;

	public PListHelper(PList list) {
		this.plist = list;
	}

	/**
	 * Prints the stack trace into an in-memory writer and returns its text, for example for
	 * logging; the throwable must not be null.
	 */
	public static final String getStackTrace(final Throwable aThrowable) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	@Override
	public String toString() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		xml.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r\n");
		xml.append("<plist version=\"1.0\">\r\n");
		// The root element must be non-null, because writePListValue calls getClass on it.
		writePListValue(xml, plist.getRootElement());
		xml.append("\r\n</plist>");
		return xml.toString();
	}

	private void writePListDict(StringBuffer xml, Dict dict) {
		xml.append("<dict>\r\n");
		Map<String, PListObject> configMap = dict.getConfigMap();
		Set<String> keys = configMap.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			// Keys are appended XML-escaped, in the iteration order of the dict's map.
			xml.append("<key>" + key.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</key>\r\n");
			writePListValue(xml, configMap.get(key));
		}
		xml.append("</dict>\r\n");
	}

	private void writePListArray(StringBuffer xml, Array array) {
		xml.append("<array>\r\n");
		for (int i = 0; i < array.size(); i++) {
			writePListValue(xml, array.get(i));
		}
		xml.append("</array>\r\n");
	}

	/**
	 * Branches on the exact runtime class with equals, not instanceof. An object whose class is a
	 * subclass of a listed type, or an unlisted type, falls through every branch and writes
	 * nothing. Only strings and dict keys are escaped; integer, real and data values are appended
	 * in their string form.
	 */
	private void writePListValue(StringBuffer xml, PListObject value) {
		Class<? extends PListObject> valueClass = value.getClass();
		if (valueClass.equals(Dict.class)) {
			writePListDict(xml, (Dict) value);
		} else if (valueClass.equals(Array.class)) {
			writePListArray(xml, (Array) value);
		} else if (valueClass.equals(com.longevitysoft.android.xml.plist.domain.String.class)) {
			// Ampersands and angle brackets are replaced, so "a&b" is written as <string>a&amp;b</string>.
			xml.append("<string>"
							+ ((com.longevitysoft.android.xml.plist.domain.String) value)
									.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
							+ "</string>\r\n");
		} else if (valueClass.equals(com.longevitysoft.android.xml.plist.domain.Integer.class)) {
			xml.append("<integer>" + ((com.longevitysoft.android.xml.plist.domain.Integer) value).getValue()
					+ "</integer>\r\n");
		} else if (valueClass.equals(False.class)) {
			xml.append("<false/>\r\n");
		} else if (valueClass.equals(True.class)) {
			xml.append("<true/>\r\n");
		} else if (valueClass.equals(Data.class)) {
			xml.append("<data>" + ((Data) value).getValue() + "</data>\r\n");
		} else if (valueClass.equals(Real.class)) {
			xml.append("<real>" + ((Real) value).getValue() + "</real>\r\n");
		}
	}
}
