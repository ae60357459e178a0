package com.pelvivio.rtp.livepasslibrary.settings.app;

/**
 * This enumerator represents different formats of the retrieved data.
 *
 */

public enum FeedDataFormat {
	/**
	 * The formats a retrieved feed can arrive in.
	 */
	FeedDataFormat_XML,
	FeedDataFormat_JSON,
	FeedDataFormat_image,
	FeedDataFormat_HTML

}
