/*
 * Decides whether to show cached snow, grooming, lift and webcam reports or fetch fresh ones, and
 * passes each result to a listener supplied by the view. loadResources checks a timestamp shared
 * through MainApp. If that timestamp is missing, is ten or more minutes old, or no cached feed
 * holds data, reloadResources queues one Volley GET per enabled feed. Every response and every
 * error restamps the shared time and calls the matching listener, with null on error. All requests
 * carry one tag, so onDestroy can cancel them together.
 */
package com.dalnetix.pelmeno.android.snowreport;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.pelvivio.rtp.livepasslibrary.settings.cache.LiftsReportFeed;
import com.pelvivio.rtp.livepasslibrary.settings.cache.RunsReportFeed;
import com.pelvivio.rtp.livepasslibrary.settings.cache.SnowReportFeed;
import com.pelvivio.rtp.livepasslibrary.settings.cache.WebCamFeed;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnetix.pelmeno.android.livebar.factory.SnowReportGenericViewController;
import com.dalnetix.pelmeno.android.snowreport.api.GroomingReportRequest;
import com.dalnetix.pelmeno.android.snowreport.api.LiftReportRequest;
import com.dalnetix.pelmeno.android.snowreport.api.SnowReportRequest;
import com.dalnetix.pelmeno.android.snowreport.api.WebcamReportRequest;
import com.dalnetix.pelmeno.feeds.groomingReport.GroomingReportType;
import com.dalnetix.pelmeno.feeds.liftStatusReport.LiftStatusReportType;

import java.util.Date;
import java.util.List;

/**
 * Snow presenter. Loads the snow, grooming, lift and webcam reports for the snow report view.
 *  
 * Usage:
 * 1. Create presenter
 *    presenter = new SnowReportPresenter(this);
 * 2. load resources
 *    presenter.loadResources();
 * 3. Cancel all tagged requests
 *    presenter.onDestroy();
 * 
 */
public class SnowReportPresenter {
	
	private static final String LOGTAG = "SnowReportPresenter";
	/**
	 * 10*60*1000 = 600,000 ms, the age at which the last load counts as stale.
	 */
	private static final long TEM_MINUTES = 10*60*1000; 
	/**
	 * Static, so every presenter instance tags its requests with the same value and onDestroy's
	 * filter matches all of them.
	 */
	private static final String TAG_REQUEST_REPORT = LOGTAG + ".Request.Report";
	
	/**
	 * Time of the last load; null means this instance must fetch. It is seeded from MainApp so
	 * that a new presenter inherits a recent fetch.
	 */
	private Date updateDate = null;
	private ISnowReportView view;
	
	public SnowReportPresenter(ISnowReportView view) {
		this.view = view;
		updateDate = MainApp.getUniqueInstance().getSnowUpdateDate();
		Log.d (LOGTAG, "SnowReportPresenter SnowReportPresenter constructor");
	}
	
	public void loadResources() {
		Date currDate = new Date();
		// An update 599,000 ms old is under 600,000, so the cache is used; at exactly 600,000 ms
		// the feeds reload.
		if (updateDate == null || currDate.getTime() - updateDate.getTime() >= TEM_MINUTES) {
			// cached data is missing or stale
			reloadResources();
			return;
		}
		// Each cached feed is delivered on its own, so a partly filled cache still shows what it
		// has.
		boolean resourcesLoaded = false;
		// load from cache snow report
		SnowReportFeed snowReportFeed = loadCachedSnowFeed();
		if (snowReportFeed != null && snowReportFeed.getSnowReport() != null) {
			view.getSnowReportListener().onResponse(snowReportFeed.getSnowReport());
			resourcesLoaded = true;
		}
		// load from cache groomingReport
		RunsReportFeed runsReportFeed = loadCachedGroomingFeed();
		if (runsReportFeed != null && runsReportFeed.getReport() != null) {
			view.getGroomingListener().onResponse(runsReportFeed.getReport());
			resourcesLoaded = true;
		}
		// load from cache liftStatus
		LiftsReportFeed liftsReportFeed = loadCachedLiftFeed();
		if (liftsReportFeed != null && liftsReportFeed.getReport() != null) {
			view.getLiftListener().onResponse(liftsReportFeed.getReport());
			resourcesLoaded = true;
		}
		// load from cache webcams
		WebCamFeed webCamFeed = loadCachedWebcamFeed();
		if (webCamFeed != null && webCamFeed.getAlbumList() != null) {
			view.getWebcamListener().onResponse(webCamFeed.getAlbumList());
			resourcesLoaded = true;
		}
		// A network fetch starts here only when none of the four cached feeds had data; while any
		// one was delivered, the empty ones are not requested.
		if (resourcesLoaded == false) {
			reloadResources();
		}
	}
	
	public void reloadResources() {
	    Log.d(LOGTAG, "SnowReportPresenter loadResources");
	    // The index order must match the switch cases in reloadResourceAtIndex; any index beyond 3
	    // falls through to the default case and loads nothing.
	    for (int i=0; i<SnowReportGenericViewController.POSSIBLE_FEED_LIST.length; i++) {
	        reloadResourceAtIndex(i);
	    }
		// Stamps only this instance, as soon as the requests are queued; the shared MainApp date
		// changes only once callbacks arrive, through updateDate().
		updateDate = new Date();
	}
	
	/**
	 * Each loader casts whatever the shared FeedCache returns for its key, so the cache must store
	 * that type under that name.
	 */
	public SnowReportFeed loadCachedSnowFeed() {
	    return (SnowReportFeed) FeedCache.sharedCache().getFeedsFromCache("SnowReportFeed", 1);
	}
	
    public RunsReportFeed loadCachedGroomingFeed() {
        return (RunsReportFeed) FeedCache.sharedCache().getFeedsFromCache("RunsReportFeed", 1);
    }
    
    public LiftsReportFeed loadCachedLiftFeed() {
        return (LiftsReportFeed) FeedCache.sharedCache().getFeedsFromCache("LiftsReportFeed", 1);
    }
    
    public WebCamFeed loadCachedWebcamFeed() {
        return (WebCamFeed) FeedCache.sharedCache().getFeedsFromCache("WebCamFeed", 1);
    }
	/**
	 * A feed whose name has no setting, or whose setting is off, is skipped silently; otherwise
	 * the index picks which report to request from the setting's URL.
	 */
	public void reloadResourceAtIndex(int idx) {
		String feedString = SnowReportGenericViewController.POSSIBLE_FEED_LIST[idx];
		LiveFeedSetting feedSetting = PelmeNoCache.sharedCache().getAppSettings().getFeedSettings().findSetting(feedString);
		if (feedSetting == null || !feedSetting.isOn()) {
			return;
		}
		switch (idx) {
		case 0: // weather
			reloadSnowReport(feedSetting.getUrl(), view.getSnowReportListener());
			break;
		case 1: // trail grooming
			reloadGroomingReport(feedSetting.getUrl(), view.getGroomingListener());
			break;
		case 2: // lift status
			reloadLiftReport(feedSetting.getUrl(), view.getLiftListener());
			break;
		case 3: // webcams
		    reloadWebcamReport(feedSetting.getUrl(), view.getWebcamListener());
		    break;
		default:
		    break;
		}
	}
	
	private void reloadSnowReport(String url, final SnowReportListener listener) {
		Log.d(LOGTAG, "SnowReportPresenter reloadSnowReport " + url);
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		Request<SnowReport> snowRequest = new SnowReportRequest(Request.Method.GET, url, null, 
				new Response.Listener<SnowReport>() {
					@Override
					public void onResponse(SnowReport response) {
						Log.d(LOGTAG, "SnowReportPresenter reloadSnowReport onResponse: " + response);
						updateDate();
						listener.onResponse(response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(LOGTAG, "SnowReportPresenter reloadSnowReport error: " + error);
						// Errors restamp the date too, so a failed fetch also postpones the next
						// reload for ten minutes; the listener receives null.
						updateDate();
						listener.onResponse(null);
					}
				});
		snowRequest.setTag(TAG_REQUEST_REPORT);
		// The request goes onto the app-wide queue; results reach this presenter only through the
		// two listeners above.
		MainApp.getUniqueInstance().getRequestQueue().add(snowRequest);
	}
	
	/**
	 * Follows the same pattern as reloadSnowReport: stamp the date, then call the listener with
	 * the report, or with null on error.
	 */
	private void reloadGroomingReport(String url, final GroomingReportListener listener) {
		Request<GroomingReportType> reportRequest = new GroomingReportRequest(Request.Method.GET, url, null, 
				new Response.Listener<GroomingReportType>() {
					@Override
					public void onResponse(GroomingReportType response) {
						Log.d(LOGTAG, "SnowReportPresenter reloadGroomingReport onResponse: " + response);
						updateDate();
						listener.onResponse(response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(LOGTAG, "SnowReportPresenter reloadGroomingReport error: " + error);
						updateDate();
						listener.onResponse(null);
					}
				});
		reportRequest.setTag(TAG_REQUEST_REPORT);
		MainApp.getUniqueInstance().getRequestQueue().add(reportRequest);
	}
	
	private void reloadLiftReport(String url, final LiftReportListener listener) {
		Request<LiftStatusReportType> reportRequest = new LiftReportRequest(Request.Method.GET, url, null, 
				new Response.Listener<LiftStatusReportType>() {
					@Override
					public void onResponse(LiftStatusReportType response) {
						Log.d(LOGTAG, "SnowReportPresenter reloadLiftReport onResponse: " + response);
						updateDate();
						listener.onResponse(response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(LOGTAG, "SnowReportPresenter reloadLiftReport error: " + error);
						updateDate();
						listener.onResponse(null);
					}
				});
		reportRequest.setTag(TAG_REQUEST_REPORT);
		MainApp.getUniqueInstance().getRequestQueue().add(reportRequest);
	}
	
	private void reloadWebcamReport(String url, final WebcamReportListener listener) {
        Request<List<Album>> reportRequest = new WebcamReportRequest(Request.Method.GET, url, null, 
                new Response.Listener<List<Album>>() {
                    @Override
                    public void onResponse(List<Album> response) {
                        Log.d(LOGTAG, "SnowReportPresenter reloadWebcamReport onResponse: " + response);
                        updateDate();
                        listener.onResponse(response);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(LOGTAG, "SnowReportPresenter reloadWebcamReport error: " + error);
                        updateDate();
                        listener.onResponse(null);
                    }
                });
        reportRequest.setTag(TAG_REQUEST_REPORT);
        MainApp.getUniqueInstance().getRequestQueue().add(reportRequest);
    }
	
	/**
	 * Writes both the field and the MainApp copy, so loadResources on later presenters sees the
	 * fetch.
	 */
	private void updateDate() {
		updateDate = new Date();
		MainApp.getUniqueInstance().setSnowUpdateDate(updateDate);
	}
	
	/**
	 * Cancels every request in the queue that carries the shared tag, whichever presenter queued
	 * it, and clears only this instance's date; the MainApp date is left as it was.
	 */
	public void onDestroy() {
		Log.d(LOGTAG, "SnowReportPresenter onDestroy");
		MainApp.getUniqueInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() { 
					@Override
					public boolean apply(Request<?> request) {
							// The null check keeps untagged requests from other screens out of the
							// cancel.
							return request.getTag() != null && request.getTag().equals(TAG_REQUEST_REPORT); } 
				} ); 
		updateDate = null;
	}
	
	public interface SnowReportListener {
		
		/** onResponse. Also corresponds to onErrorResponse; in case of an error the report is null. */
		public void onResponse(SnowReport report);
	}
	
	/**
	 * As with SnowReportListener, a null report signals a failed request.
	 */
	public interface GroomingReportListener {
		
		public void onResponse(GroomingReportType report);
	}
	
	public interface LiftReportListener {
		
		public void onResponse(LiftStatusReportType report);
	}
	/**
	 * Receives the webcam albums, or null when the request failed.
	 */
	public interface WebcamReportListener {
        
        public void onResponse(List<Album> albumList);
    }
	

}
