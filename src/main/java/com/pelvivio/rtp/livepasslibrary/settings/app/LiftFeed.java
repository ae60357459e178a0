package com.pelvivio.rtp.livepasslibrary.settings.app;

/**
 * This class represents a set of Live Feed settings.
 *
 */
public class LiftFeed extends LiveFeedSetting {
	

}
