/*
 * Maps a Grooming root element to its optional updated attributes and to the list of Run children,
 * which Simple XML reads as WBGroomingItem objects.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Grooming")
public class WBGroomingReport implements Serializable {

	private static final long serialVersionUID = 4344228768408926827L;

	/**
	 * Inline means Run elements sit directly under Grooming with no wrapper. The list is optional,
	 * so report stays null when no Run appears and callers must handle that.
	 */
	@ElementList(inline = true, name="Run", required = false)
	private List<WBGroomingItem> report;

	@Attribute(name="friendlyupdated", required = false)
	private String friendlyupdated;

	@Attribute(name="updated", required = false)
	private String updatedDateText;

	public List<WBGroomingItem> getReport() {
		return report;
	}

	public String getUpdatedDateText() {
		return updatedDateText;
	}

	public String getFriendLyupdated() {
		return friendlyupdated;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("WBGroomingReport ").append("{\n");
		if (report != null) {
			for (WBGroomingItem item : report) {
				sb.append(item).append("\n");
			}
		}
		sb.append("\n}");
		return sb.toString();
	}

}
