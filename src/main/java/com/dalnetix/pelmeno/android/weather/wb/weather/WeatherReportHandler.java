/*
 * Builds a WeatherReport from SAX events. startDocument creates the report and text buffer. Start
 * tags set section flags and clear the buffer. End tags read the buffered text into the current
 * period. The end of a PERIOD tag opens a new period. The end of a FORECAST tag appends the
 * current period. A SYNOPSIS tag makes its own period, whose text becomes the forecast.
 */
package com.dalnetix.pelmeno.android.weather.wb.weather;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a weather report XML feed.
 */

public class WeatherReportHandler extends DefaultHandler {


    private final String TAG = getClass().getSimpleName();

    public static final String SYNOPSIS = "SYNOPSIS";

    /**
     * Holds text seen since the last start or end tag. For an element with children, it keeps only
     * the text after its last child.
     */
    private StringBuilder builder;

    private WeatherReport report;

    private boolean inForecast = false;
    private boolean inCloudPrecip = false;
    private boolean inAccumulations;
    private boolean inTemperatures;
    private boolean inFzlvl;
    private boolean inWind;
    private boolean mAlpineFlag;

    private TimePeriod currentPeriod;

    public WeatherReportHandler(boolean isAlpine) {
    	mAlpineFlag = isAlpine;
    }

    public WeatherReport getReport() {
        return report;
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        super.characters(ch, start, length);
        // SAX can deliver one text node in several chunks, so each chunk is appended rather than
        // assigned.
        builder.append(ch, start, length);
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
     *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {

        super.startElement(uri, localName, name, attributes);
        // The report is null until startDocument runs, so earlier events are ignored.
        if (report != null) {
            if (localName.equalsIgnoreCase(SYNOPSIS)) {
                currentPeriod = new TimePeriod(SYNOPSIS, "");
            } else if (localName.equalsIgnoreCase("FORECAST")) {
                inForecast = true;
            } else if (localName.equalsIgnoreCase("cloudPrecip")){
	             inCloudPrecip = true;	
			} else if (localName.equalsIgnoreCase("accumulations")){
	             inAccumulations = true;	
			} else if (localName.equalsIgnoreCase("temperatures")){
	             inTemperatures = true;	
			} else if (localName.equalsIgnoreCase("fzlvl")){
	             inFzlvl = true;	
			} else if (localName.equalsIgnoreCase("wind")){
	             inWind = true;	
			}
            
            builder.setLength(0);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        if (report != null) {
            String data = builder.toString().trim();
            if (inForecast) {
            	// A TEXTSUMMARY end goes to the first set flag, checked in this order. Flags are
            	// cleared only by the matching section end tag.
            	if (inCloudPrecip && localName.equalsIgnoreCase("TEXTSUMMARY")) {
            		currentPeriod.cloudPrecip = data;
            	} else if (inAccumulations && localName.equalsIgnoreCase("TEXTSUMMARY")) {
            		currentPeriod.accumulations = data;
            	} else if (inTemperatures && localName.equalsIgnoreCase("TEXTSUMMARY")) {
            		currentPeriod.temperatures = data;
            	} else if (inFzlvl && localName.equalsIgnoreCase("TEXTSUMMARY")) {
            		currentPeriod.fzlvl = data;
            	} else if (inWind && localName.equalsIgnoreCase("TEXTSUMMARY")) {
            		currentPeriod.wind = data;
            	}

            	if (localName.equalsIgnoreCase("PERIOD")) {
                    // The PERIOD text becomes the name. PERIOD must end before ICONCODE or
                    // TEXTSUMMARY in a forecast. Otherwise those values go to the previous period,
                    // or throw NullPointerException when there is none.
                    currentPeriod = new TimePeriod(data, "");
                } else if (localName.equalsIgnoreCase("ICONCODE")) {
                	// Text that is not a number throws NumberFormatException out of the parse.
                	currentPeriod.iconCode = Integer.parseInt(data);                	
                } else if (localName.equalsIgnoreCase("FORECAST")) {
                	// With no current period, nothing is added and inForecast stays true.
                	if(currentPeriod != null) {
                		report.timePeriods.add(currentPeriod);                 
                		inForecast = false;
                	}
                } else if (localName.equalsIgnoreCase("cloudPrecip")){
                	inCloudPrecip = false;	
                } else if (localName.equalsIgnoreCase("accumulations")){
                	inAccumulations = false;	
                } else if (localName.equalsIgnoreCase("temperatures")){
                	inTemperatures = false;	
                } else if (localName.equalsIgnoreCase("fzlvl")){
                	inFzlvl = false;	
                } else if (localName.equalsIgnoreCase("wind")){
                	inWind = false;	
                }

            } else if (localName.equalsIgnoreCase(SYNOPSIS)) {
                if (currentPeriod != null) {
                    // The SYNOPSIS text becomes the forecast of the period made at its start tag.
                    currentPeriod.forecast = data;

                    report.timePeriods.add(currentPeriod);
                }
            }
            builder.setLength(0);
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    @Override
    public void startDocument() throws SAXException {

        super.startDocument();
        // A fresh report on each document keeps one parse from adding to another's periods.
        report = new WeatherReport();
        builder = new StringBuilder();
    }

}
