/*
 * Parses a run report XML string into a RunReportType with the Simple XML Persister, logging and
 * returning null instead of throwing when the text cannot be read; parseString only delegates to
 * parseLiveString.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed.runs;

import android.util.Log;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RunsReportParser {

    private static final String TAG = "TrailGroomingReportParser";

    public RunReportType parseString(String str) {
        return parseLiveString(str);
    }

    public RunReportType parseLiveString(String str) {
        String pat = "\\s*\\<\\?";
        // Drops whitespace before the first "<?".
        str = str.replaceFirst(pat, "<?");			//remove leading spaces

        RunReportType report = null;
        Serializer ser = new Persister();

        try {
            report = ser.read(RunReportType.class, str);
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse grooming report.", e);
        }

        return report;
    }
}
