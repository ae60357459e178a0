/*
 * Callback base receiving each fetch's JSON text, error message and class name.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed;

public abstract class FeedUpdateListener {

    public abstract void onFeedUpdated(String json, String errorMsg, String feedClass);

}
