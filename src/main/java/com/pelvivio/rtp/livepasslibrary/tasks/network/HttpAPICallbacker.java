/*
 * Receives the response of a finished HTTP request; HttpGetAPI may pass null.
 */
package com.pelvivio.rtp.livepasslibrary.tasks.network;

public interface HttpAPICallbacker {
	public void done( HttpAPIResponse response );
}
