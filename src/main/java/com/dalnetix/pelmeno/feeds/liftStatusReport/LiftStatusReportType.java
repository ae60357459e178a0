/*
 * Maps the root of the lift status XML: a list of areas, a required updated timestamp string and
 * an optional displayByArea flag. getAreas creates an empty list on first use, so callers get a
 * list even when the XML had no areas. getUpdated passes the raw string to DateParser.parseIsoDate
 * on every call rather than caching the result.
 */
package com.dalnetix.pelmeno.feeds.liftStatusReport;

import com.dalnetix.pelmeno.android.util.DateParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class LiftStatusReportType implements Serializable {

	private static final long serialVersionUID = 433871823992877965L;
	@ElementList(inline = true)
	protected List<AreaLifts> area;
	@Attribute(required = true)
	protected String updated;
	@Attribute(required = false)
	String noNamespaceSchemaLocation;
	@Attribute(required = false)
	protected String displayByArea;

	@Override
	public String toString() {
		String s = this.getClass().getSimpleName() + " [area=";
		s += this.area + ", updated=" + this.updated + ", " + "noNamespaceSchemaLocation=" + this.noNamespaceSchemaLocation;
		s += ", displayByArea=" + this.displayByArea + "]\n";
		return s;
	}

	/**
	 * the AreaLifts
	 */
	public List<AreaLifts> getAreas() {
		if (this.area == null) {
			this.area = new ArrayList<AreaLifts>();
		}
		return this.area;
	}

	/**
	 * the last updated time
	 */
	public Date getUpdated() {
		return DateParser.parseIsoDate(this.updated);
	}

	/**
	 * whether to group by Area by default
	 */
	public boolean isDisplayByArea() {
		// An absent attribute gives false. Only "true", in any case, gives true.
		return parseBoolean(this.displayByArea);
	}

	private boolean parseBoolean(String s) {
		return (s == null) ? false : Boolean.parseBoolean(s.toLowerCase());
	}

}
