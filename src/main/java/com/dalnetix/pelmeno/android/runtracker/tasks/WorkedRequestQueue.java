package com.dalnetix.pelmeno.android.runtracker.tasks;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A Volley queue that remembers the requests added to it until Volley reports them finished
 * (answered, failed or cancelled), so SynchronizedManager can wait for the sync requests still in
 * flight after a stop.
 */
public class WorkedRequestQueue extends RequestQueue {

    private final Set<Request<?>> workedRequests = new HashSet<Request<?>>();

    public WorkedRequestQueue(Cache cache, Network network) {
        super(cache, network);
        addRequestFinishedListener(new RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                synchronized (workedRequests) {
                    workedRequests.remove(request);
                }
            }
        });
    }

    /**
     * Like Volley.newRequestQueue(Context): a disk cache in the app's cache dir, an
     * HttpURLConnection network, already started.
     */
    public static WorkedRequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        WorkedRequestQueue queue = new WorkedRequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }

    @Override
    public <T> Request<T> add(Request<T> request) {
        synchronized (workedRequests) {
            workedRequests.add(request);
        }
        return super.add(request);
    }

    /**
     * True while some added request has not finished yet.
     */
    public boolean hasWorkedRequests() {
        synchronized (workedRequests) {
            return !workedRequests.isEmpty();
        }
    }
}
