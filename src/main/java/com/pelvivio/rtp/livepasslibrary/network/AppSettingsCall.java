/*
 * Fetches a URL through the shared NetworkEngine and reports the response or the error to an
 * attached listener, tagged 1001 unless another tag is given. Construct the call, attach a
 * listener, then call asyncRequest.
 */
package com.pelvivio.rtp.livepasslibrary.network;

import android.content.Context;

import com.sogeti.droidnetworking.NetworkEngine;
import com.sogeti.droidnetworking.NetworkOperation;

public class AppSettingsCall extends ApiCall {

	public static final int NetworkTAG = 1001;
	
	public AppSettingsCall(Context ctx, String url) {
		this(ctx, url, NetworkTAG);
	}
	
	public AppSettingsCall(Context ctx, String url, int callTag) {
		super(ctx, url, callTag);

		// Each construction initialises the shared engine with the given context before any
		// request is made.
		NetworkEngine.getInstance().init(ctx);
	}
	
	public void asyncRequest() {
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(url);
		operation.setListener(new NetworkOperation.OperationListener() {
			
			@Override
			public void onError(NetworkOperation operation) {
				// The listener field is read when the callback fires, so a listener attached after
				// asyncRequest still receives the result if it is set before then; with no
				// listener, the result is dropped.
				if (listener != null)
					listener.callError(operation.getHttpStatusCode(), callTag);
			}
			
			@Override
			public void onCompletion(NetworkOperation operation) {
				if (listener != null)
					listener.callCompeleted(operation.getResponseString(), 
											operation.getHttpStatusCode(), 
											callTag);
			}
		});
		
		NetworkEngine.getInstance().enqueueOperation(operation, true);
	}

	public void attachListener(ApiCallListener listener) {
		this.listener = listener;
	}
	
}
