/*
 * Parses lift XML into a LiftReport through LiftReportHandler after removing whitespace before the
 * prolog. Any parse error is rethrown wrapped in a RuntimeException instead of returning null.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import android.util.Xml;

public class LiftReportParser {

  public LiftReportParser() {
  }

  public LiftReport parseString(String stringData) {
    // remove unpredictable bits before prolog '<?'
    String cleanData = stringData.replaceFirst("\\s*\\<\\?", "<?");

    LiftReportHandler parser = new LiftReportHandler();
    try {
      Xml.parse(cleanData, parser);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    return parser.getReport();
  }
}
