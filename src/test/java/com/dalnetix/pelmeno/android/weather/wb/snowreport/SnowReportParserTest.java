package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The WB snow report, as the server stand-in serves it, read through the app's SAX parser
 * (android.util.Xml) into the values the snow bar shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SnowReportParserTest {

	@Test
	public void readsServedReportIntoShownValues() throws Exception {
		String feed = new String(Files.readAllBytes(Paths.get("stubs/server/data/feeds/wbsnowreport.xml")),
				StandardCharsets.UTF_8);
		SnowReport report = new SnowReportParser().parseString("\n  " + feed);

		assertEquals("Updated Dec 17, 7:00 AM", report.updatedTimeString);
		assertEquals("150", report.snow.getBase(true));
		assertEquals("59", report.snow.getBase(false));
		assertEquals("-5.0\u00B0C", report.temp.getMidTemp(true));
		assertEquals("23.0\u00B0F", report.temp.getMidTemp(false));
		// MID inside WIND belongs to the wind, not to the temperatures
		assertEquals("Light", report.wind.mid);
		assertEquals("25 km/h NW", report.wind.livePeak);
		assertEquals(2, report.runsOfTheDay.size());
		assertEquals("LOWER", report.runsOfTheDay.get(1).resort);
		assertEquals("Valley Trail", report.runsOfTheDay.get(1).run);
		assertEquals("Torch light parade at 6 PM. Live music at the base.", report.events);
	}
}
