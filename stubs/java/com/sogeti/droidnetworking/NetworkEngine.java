/* Stand-in for the DroidNetworking library by Sogeti (not served by any registry): runs GET operations on a background pool and calls their listeners on the main thread, with a small in-memory cache. */
package com.sogeti.droidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkEngine {
	private static final String TAG = "NetworkEngine";
	private static final int CACHE_SIZE = 32;

	private static NetworkEngine instance;

	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Last successful result per URL, used when a reload is not forced. */
	private final Map<String, NetworkOperation> cache = Collections.synchronizedMap(
			new LinkedHashMap<String, NetworkOperation>(16, 0.75f, true) {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, NetworkOperation> eldest) {
					return size() > CACHE_SIZE;
				}
			});
	private Context context;

	public static synchronized NetworkEngine getInstance() {
		if (instance == null) {
			instance = new NetworkEngine();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public NetworkOperation createOperationWithURLString(String urlString) {
		return new NetworkOperation(urlString);
	}

	/**
	 * Runs the operation in the background. Without forceReload a cached result for the same
	 * URL is delivered instead of a new request. The listener runs on the main thread.
	 */
	public void enqueueOperation(final NetworkOperation operation, boolean forceReload) {
		if (context == null) {
			Log.w(TAG, "enqueueOperation before init(Context)");
		}
		final String url = operation.getUrlString();
		NetworkOperation cached = forceReload ? null : cache.get(url);
		if (cached != null) {
			operation.copyResultFrom(cached);
			deliver(operation);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				operation.execute();
				if (operation.isSuccessful()) {
					cache.put(url, operation);
				}
				deliver(operation);
			}
		});
	}

	private void deliver(final NetworkOperation operation) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				NetworkOperation.OperationListener listener = operation.getListener();
				if (listener == null) {
					return;
				}
				if (operation.isSuccessful()) {
					listener.onCompletion(operation);
				} else {
					listener.onError(operation);
				}
			}
		});
	}
}
