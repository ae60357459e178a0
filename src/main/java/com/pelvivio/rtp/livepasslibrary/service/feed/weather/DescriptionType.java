package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import org.simpleframework.xml.Root;

/**
 * One <description lang="en">Sunny</description> of a forecast period; the mapping (lang
 * attribute, text) is shared with the older feeds class.
 */
@Root(name="description", strict = false)
public class DescriptionType extends com.dalnetix.pelmeno.feeds.weatherForecast.DescriptionType {
}
