/*
 * Adds nothing to LiveFeedSettings; its decode still builds the base class.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

public class RunFeed extends LiveFeedSettings {

}
