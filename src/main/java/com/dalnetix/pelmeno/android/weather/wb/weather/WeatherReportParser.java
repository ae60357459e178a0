package com.dalnetix.pelmeno.android.weather.wb.weather;

import android.util.Log;
import android.util.Xml;

public class WeatherReportParser {
	/*
	 * True if parsing an alpine weather report, false otherwise.
	 */
	private boolean mAlpineFlag;
	
	
    public WeatherReportParser(boolean alpineFlag){
    	mAlpineFlag = alpineFlag;
    }

    /**
     * Any parse failure is rethrown unchecked, with the original as its cause.
     */
    public WeatherReport parseString(String data){
    	
        // Strip any whitespace before the XML declaration.
        String cleanedXml = data.replaceFirst("\\s*\\<\\?", "<?");

        WeatherReportHandler handler = new WeatherReportHandler(mAlpineFlag);
        try {
            Xml.parse(cleanedXml, handler);
            // The document is logged only after a successful parse.
            Log.d("RTP", cleanedXml);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return handler.getReport();
    }
}
