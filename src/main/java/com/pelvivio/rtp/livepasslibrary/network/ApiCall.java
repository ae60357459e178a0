/*
 * Base for network calls, holding the context, the URL and a tag that is passed back to the
 * listener so that one listener can tell calls apart.
 */
package com.pelvivio.rtp.livepasslibrary.network;

import android.content.Context;

public abstract class ApiCall {
	
	protected Context ctx;
	protected String url;
	protected int callTag;
	
	protected ApiCallListener listener;
	
	public ApiCall(Context ctx, String url, int callTag) {
		this.ctx = ctx;
		this.url = url;
		this.callTag = callTag;
	}
	
}
