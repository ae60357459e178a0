package com.pelvivio.rtp.livepasslibrary.service.feed.observable;

// payload passed to observers when a feed value changes

public class FeedResult {

    /**
     * One of "openliftcount", "openruncount" or "weather".
     */
    public String clazz;	//key of the changed value
    /**
     * An Integer count or a MountainWeather, which may be null.
     */
    public Object value;
}
