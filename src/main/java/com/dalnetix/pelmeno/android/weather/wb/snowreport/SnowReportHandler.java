/*
 * Builds a SnowReport from SAX events by collecting element text and assigning it when each
 * element closes. Container elements set a flag on their start tag and clear it on their own end
 * tag. These flags decide where a closing child's text goes, so the same MID or ALPINE tag lands
 * in temperatures or wind depending on its parent. Elements outside any container are matched
 * against the snow, visibility, forecast and freezing-level tags. The report is created in
 * startDocument and read through getSnowReport after parsing.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for the snow report
 */
public class SnowReportHandler extends DefaultHandler {

	private SnowReport snowReport;
	private StringBuilder builder;
	/**
	 * Only one flag is acted on per end tag, checked in the order temp, wind, run of the day,
	 * parks, events, so if two were open at once the earlier one in that order wins.
	 */
	private boolean inWind = false;
	private boolean inTemp = false;
	private boolean inRunOfTheDay = false;
	private boolean inParks = false;
	private boolean inEvents = false;

	public SnowReport getSnowReport() {
		return snowReport;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one text node in several chunks, so text is appended here and read only
		// at the end tag.
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, null);
		if (localName.equalsIgnoreCase("WIND")) {
			inWind = true;
		} else if(localName.equalsIgnoreCase("TEMP")) {
			inTemp = true;	
		} else if(localName.equalsIgnoreCase("RUNOFTHEDAY")) {
			inRunOfTheDay = true;
		} else if(localName.equalsIgnoreCase("PARK")) {
			inParks = true;
		} else if(localName.equalsIgnoreCase("EVENTS")) {
			inEvents = true;
		} else if (localName.equalsIgnoreCase("Conditions") && snowReport != null) {
			// Reads the second attribute by position, not by name, so the result depends on
			// attribute order in the Conditions tag.
			snowReport.updatedTimeString = attributes.getValue(1);
		}		
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if(snowReport != null) {
			// The buffer is cleared after every end tag, so data holds the trimmed text since the
			// previous end tag, including any text before this element's start tag.
			String data = builder.toString().trim();
			if (inTemp) {
				if (localName.equalsIgnoreCase("TEMP")) {
					inTemp = false;
				} else if (localName.equalsIgnoreCase("VALLEY")) {
					snowReport.temp.setValleyTemp(data);
				} else if(localName.equalsIgnoreCase("MID")) {
					snowReport.temp.setMidTemp(data);
				} else if(localName.equalsIgnoreCase("ALPINE")) {
					snowReport.temp.setAlpineTemp(data);
				}
			} else if (inWind) {
				if (localName.equalsIgnoreCase("WIND")) {
					inWind = false;
				} else if(localName.equalsIgnoreCase("LIVEPEAK")) {
					snowReport.wind.livePeak = data;
				} else if(localName.equalsIgnoreCase("LIVEMID")) {
					snowReport.wind.liveMid = data;
				} else if(localName.equalsIgnoreCase("MID")) {
					snowReport.wind.mid = data;
				} else if(localName.equalsIgnoreCase("ALPINE")) {
					snowReport.wind.alpine = data;
				}
			} else if (inRunOfTheDay) {
				if(localName.equalsIgnoreCase("RUNOFTHEDAY")) {
					inRunOfTheDay = false;
				} else {
					// Every child element that closes inside RUNOFTHEDAY adds one entry with its
					// tag name and text, and duplicates are kept.
					snowReport.runsOfTheDay.add(new RunOfTheDay(localName, data));
				}
			} else if (inParks) {
				if (localName.equalsIgnoreCase("PARK")) {
					inParks = false;
				} else {
					snowReport.parks.add(new Park(localName, data));
				}
			} else if (inEvents) {
				if (localName.equalsIgnoreCase("EVENTS")) {
					inEvents = false;
				} else if (localName.equalsIgnoreCase("EVENT")) {
						// Joins event texts with one space: events A then B give "A B". The first
						// event gets no leading space because events starts empty.
						snowReport.events = snowReport.events + (snowReport.events.length() != 0 ? " " : "") + data;
				}
			} else {
				if (localName.equalsIgnoreCase("BASE")) {
					snowReport.snow.setBase(data);
				} else if (localName.equalsIgnoreCase("LAST12HOURS")) {
					snowReport.snow.setLast12hrs(data);
				} else if (localName.equalsIgnoreCase("LAST24HOURS")) {
					snowReport.snow.setLast24hrs(data);
				} else if (localName.equalsIgnoreCase("LAST48HOURS")) {
					snowReport.snow.setLast48hrs(data);
				} else if (localName.equalsIgnoreCase("LAST7DAYS")) {
					snowReport.snow.setLast7days(data);
				} else if(localName.equalsIgnoreCase("VISIBLITY")) {
					snowReport.visibility = data;
				} else if (localName.equalsIgnoreCase("FORECAST")) {
					snowReport.forecast = data;
				} else if(localName.equalsIgnoreCase("FREEZINGLEVEL")) {
					snowReport.freezingLevel = data;
				} 			
			}
			builder.setLength(0);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		snowReport = new SnowReport();
		builder = new StringBuilder();
	}

}
