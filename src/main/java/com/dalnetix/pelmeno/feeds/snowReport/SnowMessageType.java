package com.dalnetix.pelmeno.feeds.snowReport;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps one <snowMessage lang="en" title="..." message="..."/> of a <mountain>. The message may
 * also come as the element text instead of the attribute.
 */
@Root(name = "snowMessage", strict = false)
public class SnowMessageType {

	@Attribute(required = false)
	protected String lang;
	@Attribute(required = false)
	protected String title;
	@Attribute(name = "message", required = false)
	protected String messageAttribute;
	@Text(required = false)
	protected String messageText;

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [lang=" + lang + ", title=" + title
				+ ", message=" + getMessage() + "]\n";
	}

	public String getLang() {
		return lang;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return messageAttribute != null ? messageAttribute : messageText;
	}
}
