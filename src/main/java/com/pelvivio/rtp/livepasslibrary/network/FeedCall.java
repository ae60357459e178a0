/*
 * Uses the same request flow as AppSettingsCall, but is tagged 1002 by default and logs each
 * stage: it builds the operation, sets the callbacks, enqueues it, then reports completion or
 * error to the attached listener.
 */
package com.pelvivio.rtp.livepasslibrary.network;

import android.content.Context;
import android.util.Log;

import com.sogeti.droidnetworking.NetworkEngine;
import com.sogeti.droidnetworking.NetworkOperation;

public class FeedCall extends ApiCall {

	public static final int NetworkTAG = 1002;
	
	private static final String TAG = "FeedCall";
	
	public FeedCall(Context ctx, String url) {
		this(ctx, url, NetworkTAG);
	}
	
	public FeedCall(Context ctx, String url, int callTag) {
		super(ctx, url, callTag);

		// Initialises the shared engine with this context so that asyncRequest can create
		// operations.
		NetworkEngine.getInstance().init(ctx);
	}
	
	public void asyncRequest() {
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(url);
		operation.setListener(new NetworkOperation.OperationListener() {
			
			@Override
			public void onError(NetworkOperation operation) {
				Log.d(TAG, "FeedUpdate onError");
				// If no listener is attached by the time this callback runs, the error is only
				// logged.
				if (listener != null)
					listener.callError(operation.getHttpStatusCode(), callTag);
			}
			
			@Override
			public void onCompletion(NetworkOperation operation) {
				Log.d(TAG, "FeedUpdate onCompletion");
				// The response string and HTTP status go to callCompeleted together with callTag,
				// or are only logged when no listener is set.
				if (listener != null)
					listener.callCompeleted(operation.getResponseString(), 
											operation.getHttpStatusCode(), 
											callTag);
			}
			
		});
		
		Log.d(TAG, "FeedUpdate asyncRequest");
		NetworkEngine.getInstance().enqueueOperation(operation, true);
	}

	public void attachListener(ApiCallListener listener) {
		this.listener = listener;
	}
	
}
