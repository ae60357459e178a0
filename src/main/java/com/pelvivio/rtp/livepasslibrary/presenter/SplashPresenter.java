/*
 * Drives the splash screen. It posts a settings load to a Handler, sets up the analytics provider
 * named in the loaded settings, keeps the splash up for at least 1400 ms in total, then tells the
 * view to move on to the menu.
 */
package com.pelvivio.rtp.livepasslibrary.presenter;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelvivio.rtp.android.analytics.AnalyticsFactory;
import com.pelvivio.rtp.android.analytics.IAnalyticsProvider;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.iview.ISplashView;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

public class SplashPresenter {
	
	private static final String TAG = "SplashPresenter";
	
	/**
	 * Minimum time in milliseconds between starting the load and leaving the splash screen.
	 */
	private static final long SPLASH_TIMEOUT = 1400;
	
	private ISplashView view;
	private Handler mTaskHandler = null;
	
	public SplashPresenter(ISplashView view) {
		this.view = view;
		
		// Bound to the looper of the constructing thread, so startLoading runs the load on that
		// thread.
		mTaskHandler = new Handler();
	}
	
	public void startLoading() {
		Log.d(TAG, "startLoading PelmeNoManager.sharedManager().loadAppSettings()");
		mTaskHandler.post(new Runnable() {
			
			@Override
			public void run() {
				loadAppSettings();
			}
		});
	}
	
	/**
	 * Moves straight to the menu view, with no minimum hold.
	 */
	public void getCMSDone() {
		view.processToMenuView();
	}

	public void loadAppSettings() {
		// Captured before loading starts, so the hold time includes the load itself.
		final long startLoadTime = System.currentTimeMillis();
		
		PelmeNoCache.sharedCache().loadAppSettings(new PelmeNoCache.AppSettingsLoadListener() {
			
			@Override
			public void onAppSettingsLoadFinished(ApplicationSettings appSettings) {
				
				String analyticsProviderFactoryClazz = appSettings.getAnalyticsProviderFactory();
				Log.d(TAG, "ApplicationSettingsTask get analyticsProviderFactory=" + analyticsProviderFactoryClazz);
				
				IAnalyticsProvider provider = null;
				if (analyticsProviderFactoryClazz != null) {
					AnalyticsFactory factory = null;
					try {
						// The configured name is appended to a fixed package prefix, and the class
						// is created by reflection through its no-argument constructor.
						Class<?> clazzObj =  Class.forName("com.pelvivio.rtp.android.analytics.flurry." + analyticsProviderFactoryClazz);
						factory = (AnalyticsFactory)clazzObj.newInstance();
						provider = factory.createAnalyticsProviderWithSettings(appSettings);
					} catch (ClassNotFoundException e) {
						Log.e(TAG, "ClassNotFoundException: " + e);
					} catch (InstantiationException e) {
						Log.e(TAG, "InstantiationException: " + e);
					} catch (IllegalAccessException e) {
						Log.e(TAG, "IllegalAccessException: " + e);
					}

					MainApp.getUniqueInstance().setAnalyticsProvider(provider);
				} else {
					MainApp.getUniqueInstance().setAnalyticsProvider(null);
				}
				
				long finishLoadTime = System.currentTimeMillis();
				long useTime = finishLoadTime - startLoadTime;
				Log.d(TAG, "ApplicationSettingsTask finished, using time " + useTime + "ms");
				Log.d(TAG, "FlurryAnalyticsProvider register with " + MainApp.getUniqueInstance().getAnalyticsProvider());
				
				// keep the splash visible for at least SPLASH_TIMEOUT
				if (useTime < SPLASH_TIMEOUT) {
					try {
						// Sleeps only for the remainder; e.g. a 400 ms load sleeps 1000 ms, and a
						// 1600 ms load does not sleep at all. An interruption cuts the wait short
						// and the code carries on.
						Thread.sleep(SPLASH_TIMEOUT - useTime);
					} catch (InterruptedException e) {
					}
				}

				view.processToMenuView();
			}
		});
	}

	/**
	 * Loading path that calls startup with this presenter, then sleeps for the full timeout no
	 * matter how long the load took.
	 */
	private class SplashOldTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			PelmeNoCache.sharedCache().startup(SplashPresenter.this);
			
			try {
				Thread.sleep(SPLASH_TIMEOUT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return true;

		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
		
		
	}
}
