/*
 * Builds a SnowReport from snow report XML. Simple XML reads the string into a SnowReportType, and
 * the first mountain's amounts go into the report's Snow slots, converted to centimetres unless
 * the feed's units say metric. The mountain's messages are kept when they have no language or
 * match the app's current language. The feed's update time is parsed into lastUpdated.
 */
package com.dalnetix.pelmeno.android.snowreport;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.dalnetix.pelmeno.android.snowreport.SnowReport.Message;
import com.dalnetix.pelmeno.android.snowreport.SnowReport.SnowPeriod;
import com.dalnetix.pelmeno.android.util.DateParser;
import com.dalnetix.pelmeno.feeds.snowReport.MountainType;
import com.dalnetix.pelmeno.feeds.snowReport.SnowMessageType;
import com.dalnetix.pelmeno.feeds.snowReport.SnowReportType;

import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SnowReportParser {
	private static final String TAG = "SnowReportParser";

	public SnowReport parseString(String s) throws Exception {
		return parseLiveString(s);
	}

	public SnowReport parseLiveString(String s) throws Exception {

		// Removes whitespace just before the first "<?" so that the XML declaration reaches the
		// parser first.
		s = s.replaceFirst("\\s*\\<\\?", "<?");

		Serializer serializer = new Persister();
		SnowReportType snowReportType = serializer.read(SnowReportType.class,
				s);

		SnowReport snowReport = new SnowReport();
		
		snowReport.lastUpdated = DateParser.parseIsoDate( snowReportType.getUpdated() );
		
		// Assume that the feed has a single mountain type so that we only need
		// the first occurrence
		final boolean isSnowMetric = snowReportType.getUnits().equalsIgnoreCase("metric");		
		
		MountainType mountainType = snowReportType.getMountain().get(0);
		// Snow.set stores metric input as given and otherwise multiplies by 2.54, so 4 inches is
		// stored as 10.16. The 24-hour amount is optional: when it is absent, its slot stays null
		// and Snow.getString shows "-".
		if ( mountainType.getSnow24Hours() != null ) {
			Double snow24Hours = mountainType.getSnow24Hours().getAmount();
			snowReport.snow.set(SnowPeriod.LAST_24H, snow24Hours, isSnowMetric);
		}
		// For the one package name listed here, the 48-hour amount is skipped entirely, leaving
		// that slot null so it renders as "-".
		if ( "com.dalnetix.pelmeno.android.thredbo".equals(MainApp.PACKAGE_NAME) == false ) {
			if ( mountainType.getSnow48Hours() != null ) {
				Double snow48Hours = mountainType.getSnow48Hours().getAmount();
				snowReport.snow.set(SnowPeriod.LAST_48H, snow48Hours, isSnowMetric);
			}		
		}
		// The 72-hour, 7-day and base elements are read without null checks, so the feed must
		// carry them; if one is absent, a NullPointerException propagates out of this method.
		Double snow72Hours = mountainType.getSnow72Hours().getAmount();
		snowReport.snow.set(SnowPeriod.LAST_72H, snow72Hours, isSnowMetric);
		Double snow7Days = mountainType.getSnow7Days().getAmount();
		snowReport.snow.set(SnowPeriod.LAST_7DAY, snow7Days, isSnowMetric);
		Double snowBase = mountainType.getBase().getAmount();
		snowReport.snow.set(SnowPeriod.BASE, snowBase, isSnowMetric);
		
		// The season amount is optional, like the 24-hour amount.
		if ( mountainType.getSeason() != null ) {
			Double snowSeason = mountainType.getSeason().getAmount();
			snowReport.snow.set(SnowPeriod.SEASON, snowSeason, isSnowMetric);
		}

		List<SnowMessageType> snowMessages = mountainType.getSnowMessage();
		for (SnowMessageType snowMessageType : snowMessages) {
			String localLanguage = snowMessageType.getLang();
			// A message with no lang is kept for every language; one with a lang is kept only on
			// an exact, case-sensitive match with the current language, so lang "fr" is dropped
			// when the current language is "en".
			if ( localLanguage == null || ( localLanguage != null && localLanguage.equals( MainApp.getUniqueInstance().getCurrentLanguage() ) == true ) ) {
				snowReport.messages.add( new Message(snowMessageType.getTitle(), snowMessageType
						.getMessage()));
			}
		}
				
		return snowReport;
	}
	
	
}
