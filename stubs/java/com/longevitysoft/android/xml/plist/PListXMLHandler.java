/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): SAX handler that builds a PList tree from Apple XML plist events. */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Data;
import com.longevitysoft.android.xml.plist.domain.Date;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.Real;
import com.longevitysoft.android.xml.plist.domain.True;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

public class PListXMLHandler extends DefaultHandler {

	private PList plist;
	/** Open dicts and arrays, innermost first. */
	private final Deque<PListObject> containers = new ArrayDeque<PListObject>();
	/** Keys awaiting their value, one per open dict. */
	private final Deque<java.lang.String> keys = new ArrayDeque<java.lang.String>();
	private java.lang.String pendingKey;
	private final StringBuilder text = new StringBuilder();

	/** The parsed list, or null before a successful parse. */
	public PList getPlist() {
		return plist;
	}

	@Override
	public void startDocument() {
		reset();
	}

	/** Drops any partial result. */
	void reset() {
		plist = null;
		containers.clear();
		keys.clear();
		pendingKey = null;
	}

	/** Never fetch the Apple DTD named in the DOCTYPE. */
	@Override
	public InputSource resolveEntity(java.lang.String publicId, java.lang.String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName,
			Attributes attributes) throws SAXException {
		java.lang.String name = name(localName, qName);
		text.setLength(0);
		if ("plist".equals(name)) {
			plist = new PList();
		} else if ("dict".equals(name) || "array".equals(name)) {
			PListObject container = "dict".equals(name) ? new Dict() : new Array();
			attach(container);
			containers.push(container);
			keys.push(pendingKey == null ? "" : pendingKey);
			pendingKey = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName)
			throws SAXException {
		java.lang.String name = name(localName, qName);
		java.lang.String value = text.toString();
		text.setLength(0);
		try {
			if ("key".equals(name)) {
				pendingKey = value;
			} else if ("dict".equals(name) || "array".equals(name)) {
				containers.pop();
				keys.pop();
				pendingKey = null;
			} else if ("string".equals(name)) {
				com.longevitysoft.android.xml.plist.domain.String s = new com.longevitysoft.android.xml.plist.domain.String();
				s.setValue(value);
				attach(s);
			} else if ("integer".equals(name)) {
				com.longevitysoft.android.xml.plist.domain.Integer i = new com.longevitysoft.android.xml.plist.domain.Integer();
				i.setValue(value);
				attach(i);
			} else if ("real".equals(name)) {
				Real r = new Real();
				r.setValue(value);
				attach(r);
			} else if ("date".equals(name)) {
				Date d = new Date();
				d.setValue(value);
				attach(d);
			} else if ("data".equals(name)) {
				Data d = new Data();
				d.setValue(value);
				attach(d);
			} else if ("true".equals(name)) {
				attach(new True());
			} else if ("false".equals(name)) {
				attach(new False());
			}
		} catch (IllegalArgumentException e) {
			// NumberFormatException included
			throw new SAXException("Bad <" + name + "> value: " + value, e);
		}
	}

	/** Puts a value into the open container, or makes it the root. */
	private void attach(PListObject value) throws SAXException {
		PListObject parent = containers.peek();
		if (parent == null) {
			if (plist == null) {
				plist = new PList();
			}
			plist.setRootElement(value);
		} else if (parent instanceof Dict) {
			if (pendingKey == null) {
				throw new SAXException("Dict value without a <key>");
			}
			((Dict) parent).getConfigMap().put(pendingKey, value);
			pendingKey = null;
		} else {
			((Array) parent).add(value);
		}
	}

	private static java.lang.String name(java.lang.String localName, java.lang.String qName) {
		return (localName == null || localName.length() == 0) ? qName : localName;
	}
}
