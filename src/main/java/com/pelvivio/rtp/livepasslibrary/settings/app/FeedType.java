package com.pelvivio.rtp.livepasslibrary.settings.app;

/**
 * This enumerator represents different types of data that are retrieved.
 *
 */
public enum FeedType {
	/**
	 * The kinds of feed data that are retrieved.
	 */
	FeedType_Weather,
	FeedType_Snow,
	FeedType_Lift,
	FeedType_Run,
	FeedType_WebCam

}
