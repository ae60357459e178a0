package com.dalnetix.pelmeno.feeds.snowReport;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets parsing skip elements and attributes this class does not map. Only units is
 * required; updated stays a raw string here, not a Date.
 */
@Root(strict = false)
public class SnowReportType {

	/**
	 * <mountain> elements sit directly under the root with no wrapper element.
	 */
	@ElementList(inline = true)
	protected List<MountainType> mountain;
	@Attribute(required = false)
	protected String updated;
	@Attribute(required = true)
	protected String units;
	@Attribute(required = false)
	String noNamespaceSchemaLocation;

	@Override
	public String toString() {
		String s = this.getClass().getSimpleName() + " [mountain=";
		s += mountain + ", updated=" + updated + ", " + "units=" + units + ", noNamespaceSchemaLocation=" + noNamespaceSchemaLocation + "]\n";
		return s;
	}

	/**
	 * Gets the value of the mountain property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside this
	 * object. This is why there is not a <CODE>set</CODE> method for the mountain property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getMountain().add(newItem);
	 * </pre>
	 * 
	 */
	public List<MountainType> getMountain() {
		// Created on first use and shared, so additions through the returned list persist in this
		// report.
		if (mountain == null)
			mountain = new ArrayList<MountainType>();
		return this.mountain;
	}

	/**
	 * Gets the value of the updated property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUpdated() {
		return updated;
	}

	/**
	 * Sets the value of the updated property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUpdated(String value) {
		this.updated = value;
	}

	/**
	 * Gets the value of the units property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * Sets the value of the units property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUnits(String value) {
		this.units = value;
	}
}
