/*
 * Callbacks for a finished or failed call, each receiving the HTTP status code and the call's tag.
 */
package com.pelvivio.rtp.livepasslibrary.network;

public interface ApiCallListener {
	public void callCompeleted(String response, int statusCode, int callTag);
	public void callError(int statusCode, int callTag);
}
