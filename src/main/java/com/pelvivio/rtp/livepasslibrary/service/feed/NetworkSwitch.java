package com.pelvivio.rtp.livepasslibrary.service.feed;

/**
 * Read at the start of each retrieval, so a change affects the next one.
 */
public class NetworkSwitch {
    /**
     * When true, feeds are retrieved over the network.
     * When false, feeds are read from the bundled assets under network/feeds.
     */
    public static boolean NETWORK = true;
}
