package com.dalnetix.pelmeno.feeds.liftStatusReport;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps one <liftNotes lang="en">text</liftNotes> entry of a <lift>. A note without a lang
 * attribute applies to every language.
 */
@Root(name = "liftNotes", strict = false)
public class LiftNotes implements Serializable {

	private static final long serialVersionUID = 5012367442017745981L;

	@Attribute(required = false)
	protected String lang;

	@Text(required = false)
	protected String value;

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [lang=" + lang + ", value=" + value + "]";
	}

	public String getLang() {
		return lang;
	}

	public String getValue() {
		return value;
	}
}
