/*
 * SAX handler that builds a LiftReport. startDocument creates a fresh report and text buffer. Each
 * LIFT element, matched case-insensitively, adds its mountain and lift from the mountain, name,
 * status and waitstatusid attributes.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LiftReportHandler extends DefaultHandler {

  private final String TAG = getClass().getSimpleName();

  private LiftReport report;

  private StringBuilder builder;

  public LiftReport getReport() {
    return this.report;
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    super.characters(ch, start, length);
    builder.append(ch, start, length);
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
    super.startElement(uri, localName, name, attributes);

    if (this.report != null) {
      if (localName.equalsIgnoreCase("LIFT")) {

        // Check if we have already started processing this mountain
        String mountainName = attributes.getValue("mountain");
        // Mountain names compare case-sensitively through MountainReport.getMountain, so a name
        // differing only in case creates a second mountain.
        Mountain mountain = report.getMountain(mountainName);
        if (mountain == null) {
          mountain = new Mountain(mountainName);
          report.mountains.add(mountain);
        }
        
        // Check if we have already started processing this lift
        String liftName = attributes.getValue("name");
        // A lift already listed under this mountain keeps its first status and wait code, and the
        // repeat is skipped.
        Lift lift = mountain.getLift(liftName);
        if (lift == null) {
          Lift mainReportLift = new Lift(liftName, attributes.getValue("status"), attributes.getValue("waitstatusid"));
          mountain.lifts.add(mainReportLift);
        }
      }
      // The text buffer is cleared at every element start, not only at LIFT.
      this.builder.setLength(0);
    }
  }

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
    this.report = new LiftReport();
    this.builder = new StringBuilder();
  }

}
