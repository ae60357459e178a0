/*
 * Builds a TrailGroomingReport from the attributes of RUN start tags, grouping runs under
 * mountains and zones that are found or created by name.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for trail grooming
 */

public class TrailGroomingReportHandler extends DefaultHandler {

	private TrailGroomingReport report;
	private StringBuilder builder;

	public TrailGroomingReport getReport() {
		return report;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (report != null) {
			if (localName.equalsIgnoreCase("RUN")) {
				String mountainName = attributes.getValue("mountain");
				// A mountain is reused when getMountain finds one by that name and is created and
				// appended otherwise, so mountains keep the order of their first RUN. Zones follow
				// the same rule within a mountain.
				Mountain mountain = report.getMountain(mountainName);
				if(mountain == null) {
					mountain = new Mountain(mountainName);
					report.mountains.add(mountain);
				}
				
				String zoneName = attributes.getValue("zone");
				Zone zone = mountain.getZone(zoneName);
				if(zone == null) {
					zone = new Zone(zoneName);
					mountain.zones.add(zone);
				}
				String status = attributes.getValue("status");
				// Status is compared case-insensitively, and a missing status counts as not
				// closed. A closed run is dropped after its mountain and zone were already
				// created, so a zone can end up with no runs.
				if (!"Closed".equalsIgnoreCase(status))
				{
					zone.runs.add(
							new Run(
									attributes.getValue("name"), 
									attributes.getValue("ability"), 
									attributes.getValue("status"),
									zoneName,
									mountainName
							)
					);
				}
			}
			builder.setLength(0);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		report = new TrailGroomingReport();
		builder = new StringBuilder();
	}

}
