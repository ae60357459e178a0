package com.dalnetix.pelmeno.android.util;

/**
 * ISO 8601 date parsing for the feed parsers of this package tree. The work is done by the
 * livepass library class; this name only keeps the older imports working, e.g.
 * DateParser.parseIsoDate("2014-01-31T08:00:00-07:00").
 */
public class DateParser extends com.pelvivio.rtp.livepasslibrary.util.DateParser {
}
