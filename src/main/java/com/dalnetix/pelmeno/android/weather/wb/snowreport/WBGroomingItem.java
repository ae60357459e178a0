/*
 * Maps one Run element's attributes to a serializable grooming entry through Simple XML
 * annotations and derives open and groomed states from its status text.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import java.io.Serializable;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Run")
public class WBGroomingItem implements Serializable {

	private static final long serialVersionUID = -9133762856450515510L;

	/**
	 * Simple XML attributes are required by default, so a Run lacking any of these five fails
	 * deserialization.
	 */
	@Attribute(name = "ability")
	private String ability;

	@Attribute(name = "mountain")
	private String monuntainName;

	@Attribute(name = "name")
	private String name;

	@Attribute(name = "status")
	private String statusName;

	@Attribute(name = "zone")
	private String zoneName;

	public String getMonuntainName() {
		return monuntainName;
	}

	public String getZoneName() {
		return zoneName;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getName() {
		return name;
	}

	public String getAbility() {
		return ability;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("WBGroomingItem").append("{\n")
				.append("name=").append(name).append(", ")
				.append("mountain=").append(monuntainName).append(", ")
				.append("zone=").append(zoneName).append(", ")
				.append("status=").append(statusName).append(", ")
				.append("ability=").append(ability).append(", ")
				.append("\n}");
		return sb.toString();
	}

	/**
	 * Case-insensitive; this is true only for status groomed and false when status is null.
	 */
	public boolean isGroomed() {
		return statusName != null ? "groomed".equalsIgnoreCase(statusName
				.toLowerCase()) : false;
	}

	/**
	 * Counts both open and groomed as open, so "Groomed" makes isOpen and isGroomed both true; a
	 * null status gives false.
	 */
	public boolean isOpen() {
		return statusName != null ? ("open".equalsIgnoreCase(statusName
				.toLowerCase(Locale.ENGLISH))
				|| "groomed".equalsIgnoreCase(statusName
						.toLowerCase(Locale.ENGLISH))) : false;
	}
}
