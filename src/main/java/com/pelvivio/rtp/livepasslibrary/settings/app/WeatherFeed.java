/*
 * Adds nothing to LiveFeedSetting; LiveFeedSetting.decode creates base instances only.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

public class WeatherFeed
    extends LiveFeedSetting
{
}
