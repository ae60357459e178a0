/*
 * Holds app-wide state as one lazily created singleton: the application settings, the current
 * user, the authentication service, the analytics tracker, a Volley request queue and a menu icon
 * map. startup() picks a source for settings: the serialized file in private storage if it exists,
 * otherwise the bundled plist read by an asynchronous task. Both the asset task and the CMS task
 * report back through done(). done() keeps the local metric flag, proximity flag and latest
 * username on the new settings, saves them, notifies Observers and starts the theme download
 * service. An asset result then triggers a CMS request, and only a CMS result (or an error)
 * releases the splash presenter. The AppSettingsIO-based methods do a similar download-and-merge
 * with listeners, and DownloadFaceTask fetches the user's photo using the session cookies.
 */
package com.pelvivio.rtp.livepasslibrary.settings;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvivio.rtp.android.io.AppSettingsIO;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.presenter.SplashPresenter;
import com.pelvivio.rtp.livepasslibrary.settings.app.PelmeNoPlistUrl;
import com.pelvivio.rtp.livepasslibrary.tasks.appsettings.AppSettingsAPIDelegate;
import com.pelvivio.rtp.livepasslibrary.tasks.appsettings.AppSettingsAssetFileAPI;
import com.pelvivio.rtp.livepasslibrary.tasks.appsettings.AppSettingsGetAPI;
import com.pelvivio.rtp.livepasslibrary.tasks.appsettings.AppSettingsResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.theme.ThemeDownloadService;
import com.pelvivio.rtp.livepasslibrary.theme.ThemeDownloadServiceReceiver;
import com.pelvivio.rtp.livepasslibrary.theme.ThemeManager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelmeno.ecommerce.application.ProductData;
import com.pelmeno.ecommerce.application.ProductHistoryData;
import com.pelmeno.ecommerce.application.RfidProductData;
import com.dalnetix.pelmeno.android.NotificationControllerInterface;
import com.dalnetix.pelmeno.android.analytics.Tracker;
import com.dalnetix.pelmeno.android.settings.GeneralSettings;
import com.dalnetix.pelmeno.android.settings.RTPConfigSettings;
import com.dalnetix.pelmeno.android.util.ImageLoader;
import com.dalnetix.pelmeno.user.AuthenticateInterface;
import com.dalnetix.pelmeno.user.LoginPelmeNo;
import com.dalnetix.pelmeno.user.User;
import com.dalnetix.pelmeno.user.UserPelmeNo;
import com.ralnevan.sdk.api.RalnevanSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.apache.http.cookie.Cookie;

/**
 * Observers receive either the current ApplicationSettings object or a CacheNotification
 * describing an error or null result, so they must check the argument type.
 */
public class PelmeNoCache extends Observable implements AppSettingsAPIDelegate {

	/**
	 * Plist in the app assets, parsed only when no saved settings file exists yet or the saved one
	 * could not be read.
	 */
	public final static String ASSETS_SETTINGS_FILE_NAME = "applicationSettings.plist";
	/**
	 * Private-storage file holding the serialized ApplicationSettings; its presence alone decides
	 * which path startup() takes, and done() rewrites it after every successful load.
	 */
	public final static String DYNAMIC_SETTINGS_FILE_NAME = "RTPDynamicV2Settings";
	/**
	 * Older file holding a serialized GeneralSettings; upgradeSettings copies its metric and
	 * proximity values once and then deletes it.
	 */
	public final static String DYNAMIC_OLD_SETTINGS_FILE_NAME = "RTPDynamicSettings";
	public final static String USER_FACE_FILE = "face";

	private static final String LOGTAG = PelmeNoCache.class.getSimpleName();

	/**
	 * Created once in the constructor from the application context, so every caller of
	 * getRequestQueue() shares the same queue.
	 */
	private RequestQueue requestQueue = null;

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

    public boolean isShowMyPhoto = false;


	private ApplicationSettings  appSettings;

	/**
	 * Handles to the running load tasks, kept so cancel() can abort them; each is set to null once
	 * cancelled.
	 */
	private AppSettingsAssetFileAPI apiAppSettingsFromAsset = null;
	private AppSettingsGetAPI apiAppSettingsFromCMS = null;
	/**
	 * Read by loadAppSettingsFromUrl(), so it must be assigned before that method is called.
	 */
	private String appSettingsUrl = "";
	private LocationManager mLocationManager;

	private boolean isRunTrackerRunning = false;

	/**
	 * Initialization-on-demand holder: class initialization runs once, so the constructor runs
	 * only on the first sharedCache() call.
	 */
	private static class LazyHolder {
		public static final PelmeNoCache INSTANCE = new PelmeNoCache();
	}

	private SplashPresenter splashPresenter;

	/**
	 * Needs MainApp.getUniqueInstance() to be ready, since the request queue, the menu map and the
	 * saved user are all set up here.
	 */
	private PelmeNoCache() {
		requestQueue = Volley.newRequestQueue(MainApp.getUniqueInstance());
		init();
		initUser();
	}

	public static PelmeNoCache sharedCache() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * The result of HomeFragmentActivity.getCurrentInstance() is used without a null check, so a
	 * live activity must exist when this is called.
	 */
	public void setRunTrackerRunning(boolean isRunTrackerRunning) {
		Log.d(LOGTAG, "RunTracker Status " + isRunTrackerRunning);
		this.isRunTrackerRunning = isRunTrackerRunning;

		if (isRunTrackerRunning)
			HomeFragmentActivity.getCurrentInstance().onStartRunTracker();
		else
			HomeFragmentActivity.getCurrentInstance().onStopRunTracker();
	}

	public boolean isRunTrackerRunning() {
		return isRunTrackerRunning;
	}

	/**
	 * Keeps the presenter until notifySplashPresenter() runs, which happens after a CMS result or
	 * any error, not after an asset result.
	 */
	public void startup(SplashPresenter splashPresenter) {

		this.splashPresenter = splashPresenter;

		File file = MainApp.getUniqueInstance().getFileStreamPath(
				DYNAMIC_SETTINGS_FILE_NAME);

		if (file.exists()) {

			loadFromStorage();
			Log.d(LOGTAG, "AppSettings load from storage");

		} else {

			apiAppSettingsFromAsset = new AppSettingsAssetFileAPI(this);
			apiAppSettingsFromAsset.execute(ASSETS_SETTINGS_FILE_NAME);

			Log.d(LOGTAG, "AppSettings load from asset");

		}

	}

	/**
	 * Returns null when the old file is absent or cannot be read or cast; the stream is closed in
	 * finally either way.
	 */
	private GeneralSettings loadGeneralSettings() {

		File file = MainApp.getUniqueInstance().getFileStreamPath(
				DYNAMIC_OLD_SETTINGS_FILE_NAME);

		GeneralSettings settings = null;

		if (file.exists()) {
			try {
				FileInputStream fis = MainApp.getUniqueInstance().openFileInput(
						DYNAMIC_OLD_SETTINGS_FILE_NAME);

				try {
					ObjectInputStream ois = new ObjectInputStream(fis);
					settings = (GeneralSettings) ois.readObject();
				} finally {
					fis.close();
				}

			} catch (Exception ex) {

				Log.e(LOGTAG, "Exception", ex);
			}
		}

		return settings;
	}

	/**
	 * Held only in memory for the life of this singleton; nothing here persists them.
	 */
	private String username, userword;

	public void setUsername(String name) {
		username = name;
	}

	public void setUserword(String word) {
		userword = word;
	}

	public String getUsername() {
		return username;
	}

	public String getUserword() {
		return userword;
	}

	private String storeIconUrl;

	public String getStoreIconUrl() {
		return storeIconUrl;
	}

	public void setStoreIconUrl(String url) {
		storeIconUrl = url;
	}

	/**
	 * Joins cookies into one Cookie header, e.g. "a=1" and "b=2" become "a=1; b=2".
	 */
	private static final String SET_COOKIE_SEPARATOR = "; ";

	/**
	 * Called by the constructor; an existing user is left in place, so a later call does not
	 * replace a logged-in user.
	 */
	public void initUser() {

		if (user == null) {
			user = UserPelmeNo.load();
		}
	}

	private Tracker tracker;

	/**
	 * Created lazily, so startNewSession runs only on the first call and later calls reuse the
	 * same session.
	 */
	public Tracker getTracker() {
		if (tracker == null) {
			// Start the tracking session
			tracker = new Tracker();

			// Send launch session to analytics server
			tracker.startNewSession(MainApp.getContext());
		}
		return tracker;
	}

	private Map<String, String> menuIconMap = new HashMap<String, String>();

	public Map<String, String> getMenuIconMap() {
		return menuIconMap;
	}

	/**
	 * Keys are view controller names and values are icon names; several keys share one icon, e.g.
	 * both weather controllers map to "weather".
	 */
	private void init() {

		menuIconMap.put("UserAccountGenericViewController", "user_account");
		menuIconMap.put("WeatherGenericViewController", "weather");
		menuIconMap.put("SnowBarViewController", "weather");
		menuIconMap.put("SnowReportGenericViewController", "conditions");
		menuIconMap.put("ResortBarViewController", "conditions");
		menuIconMap.put("FacebookPageViewController", "facebook");
		menuIconMap.put("TwitterRSSViewController", "twitter");
		menuIconMap.put("vertTrackViewController", "run_tracking");
		menuIconMap.put("RalnevanLiveBarViewController", "message");
		menuIconMap.put("LocationBarViewController", "gps_trail_map");
		menuIconMap.put("ProductBarViewController", "cart");
		menuIconMap.put("GuestProductBarViewController", "cart");
		menuIconMap.put("PhotoLightTableBarViewController", "photos");
		menuIconMap.put("AdBarViewController", "ad_bar");

	}

	/**
	 * Deserializes the stored settings, applies any old-format values, and then requests fresh
	 * settings from the CMS URL stored in them. If reading fails, appSettings keeps its previous
	 * value and the bundled asset file is read instead, as in startup().
	 */
	private void loadFromStorage() {

		// Stays false when the file is missing, unreadable or deserializes to null, which sends
		// control to the asset fallback below.
		boolean loaded = false;

		try {
			FileInputStream fis = MainApp.getUniqueInstance().openFileInput(
					DYNAMIC_SETTINGS_FILE_NAME);

			try {
				ObjectInputStream ois = new ObjectInputStream(fis);

				appSettings = (ApplicationSettings )ois.readObject();
			} finally {
				fis.close();
			}

			if (appSettings != null)
				Log.d(LOGTAG, "RTPMOB-947 load from storage " + appSettings.isUseMetric() );

			if (appSettings != null) {

				// Values from the old-format file override the metric and proximity flags just
				// read, and the old file is removed so this happens once.
				GeneralSettings oldSettings = loadGeneralSettings();
				upgradeSettings(oldSettings);
				PelmeNoPlistUrl pelmeNoPlistUrl = appSettings
						.getPelmeNoPlistUrl();

				String updatedCMSUrl = pelmeNoPlistUrl
						.getUrlBaseOnEnvironment();

				// The CMS URL comes from the stored settings and must be set here because
				// loadAppSettingsFromUrl() reads this field.
				appSettingsUrl = updatedCMSUrl;

				loadAppSettingsFromUrl();

				loaded = true;

			}

		} catch (FileNotFoundException ex1) {
			Log.e(LOGTAG, "FileNotFoundException", ex1);

		} catch (StreamCorruptedException ex2) {
			Log.e(LOGTAG, "StreamCorruptedException", ex2);

		} catch (IOException ex3) {
			Log.e(LOGTAG, "IOException", ex3);

		} catch (ClassNotFoundException ex4) {
			Log.e(LOGTAG, "ClassNotFoundException", ex4);
		}

		// Same asset path as startup(); its result reaches done() with a non-CMS tag and in turn
		// starts a CMS request.
		if (!loaded) {
			apiAppSettingsFromAsset = new AppSettingsAssetFileAPI(this);
			apiAppSettingsFromAsset.execute(ASSETS_SETTINGS_FILE_NAME);
		}

		Log.d(LOGTAG, "Load AppSettings from Storage: " + appSettings);

	}

	public ApplicationSettings getAppSettings() {

		// Retries the disk read only while appSettings is null; if that fails too the method
		// returns null, so callers must handle null.
		if (appSettings == null) {
			try {
				Log.e(LOGTAG, "PelmeNoCache getAppSettings()=null, retry to get from local");
				FileInputStream fis = MainApp.getUniqueInstance()
						.openFileInput(DYNAMIC_SETTINGS_FILE_NAME);

				try {
					ObjectInputStream ois = new ObjectInputStream(fis);

					appSettings = (ApplicationSettings) ois.readObject();
				} finally {
					fis.close();
				}
			} catch (Exception e) {
				Log.e(LOGTAG, "NullException when PelmeNoCache getAppSettings()");
			}
		}
		return appSettings;
	}

	AuthenticateInterface authenticateService;
	NotificationControllerInterface notificationsController;

	public void setLocationManager(LocationManager mLocationManager) {
		this.mLocationManager = mLocationManager;
	}

	public LocationManager getLocationManager() {
		return mLocationManager;
	}

	/**
	 * The reference is cleared after the call, so the presenter is told at most once per startup
	 * and later results do not reach it.
	 */
	private void notifySplashPresenter() {

		if (this.splashPresenter != null) {
			this.splashPresenter.getCMSDone();
		}

		this.splashPresenter = null;

	}

	@Override
	public void done(AppSettingsResponse result) {

		Log.d(LOGTAG, "AppSettings response get settings finished " + result.getRequestTag());

		// A failed task sends observers a CacheNotification with code 1 and the load_data_error
		// string, then releases the splash presenter.
		if (result.getException() != null) {

			Log.e(LOGTAG,
					"AppSettings NullException for appSettings when PelmeNoCore Done",
					result.getException());

			String msg = MainApp.getUniqueInstance().getString(
					R.string.load_data_error);

			// java.util.Observable delivers nothing unless setChanged() is called first.
			this.setChanged();
			notifyObservers(new CacheNotification(CacheNotification.NOTIFICATION_CODE_ERROR,
					msg));

			notifySplashPresenter();

		} else {

			ApplicationSettings urlAppSettings = result.getAppSettings();

			String tag = result.getRequestTag();

			Log.d(LOGTAG, "AppSettings check the CMSAppSettings " + urlAppSettings);

			if ( appSettings != null )
			    Log.d(LOGTAG, "RTPMOB-947 fileAppSettings " + appSettings.isUseMetric() );

			if ( urlAppSettings != null )
			    Log.d(LOGTAG, "RTPMOB-947 urlAppSettings " + urlAppSettings.isUseMetric() );

			if (urlAppSettings != null) {

				Log.d(LOGTAG, "AppSettings check the CMSAppSettings != null, requestTag = " + tag);

				// Defaults used when nothing was loaded before: no latest username and proximity
				// off.
				String latestUsername = null;
				boolean localUseMetricConfig = false;
				boolean isProximitySensorOn = false;

				if (appSettings != null) {

					latestUsername = appSettings.getLatestUsername();

				}

				if ( appSettings != null ) {

					localUseMetricConfig = appSettings.isUseMetric();
					isProximitySensorOn = appSettings.isProximitySensorOn();

				}

                Log.d(LOGTAG, "RTPMOB-947 AppSettings hasUseMetricPrefrence "  + ApplicationSettings.hasUseMetricPrefrence() );

				// user changed the use metric on Setting page.
				if ( ApplicationSettings.hasUseMetricPrefrence() && appSettings != null ) {

				    localUseMetricConfig = appSettings.isUseMetric();


				} else {

				    if (appSettings != null )
					    localUseMetricConfig = appSettings.isUseMetric();
				    else
					    localUseMetricConfig = urlAppSettings.isUseMetric();

				}

				// The downloaded object replaces the cached one, and the three local values are
				// copied onto it before anything else reads it.
				appSettings = urlAppSettings;
				appSettings.setUseMetric(localUseMetricConfig);
				appSettings.setProximitySensor(isProximitySensorOn);
				appSettings.setLatestUsername(latestUsername);

				PelmeNoPlistUrl pelmeNoPlistUrl = appSettings
						.getPelmeNoPlistUrl();

				String updatedCMSUrl = pelmeNoPlistUrl
						.getUrlBaseOnEnvironment();

				// A CMS result sets up the Ralnevan environment; any other tag means the data came
				// from the asset file, so a CMS request is started and done() will run again with
				// its result.
				if (tag != null && tag.equals("CMSAppSettings")) {

					if (tag != null && tag.equals("CMSAppSettings")) {
						Log.d(LOGTAG, "AppSettings save appsetting from response");

						Log.d(LOGTAG, "RalnevanSDK call for initial the global ralnevan envrionment xid = "
										+ RalnevanSDK.getXidKey(MainApp.getUniqueInstance()));

						MainApp.getUniqueInstance().initRalnevan();
					}

				} else {
					// Settings came from the asset file, continue to load from CMS
					appSettingsUrl = updatedCMSUrl;

					Log.d(LOGTAG, "AppSettings start load from CMS task");

					loadAppSettingsFromUrl();

					Log.d(LOGTAG, "AppSettings start load from url");

				}

				// Runs after the merge, so values from an old-format file override the merged
				// metric and proximity flags.
				GeneralSettings oldSettings = loadGeneralSettings();
				upgradeSettings(oldSettings);

				Log.d(LOGTAG, "RTPMOB-947 final " + appSettings.isUseMetric() );

				// Saving here makes the next startup() take the loadFromStorage() path.
				appSettings.saveToStorage(DYNAMIC_SETTINGS_FILE_NAME);

				this.setChanged();
				// Observers get the ApplicationSettings object itself rather than a
				// CacheNotification.
				notifyObservers(appSettings);

				// Config Setting
				RTPConfigSettings.getInstance();
				ThemeManager.defaultManager().updateCurrentThemeName(
						appSettings.getActivateTheme());

				Intent intent = new Intent(MainApp.getUniqueInstance()
						.getApplicationContext(),
						ThemeDownloadService.class);

				// The theme service is started on every successful result, but the receiver below
				// is registered only while themeReceiver is still null.
				MainApp.getUniqueInstance().getApplicationContext()
						.startService(intent);

				IntentFilter filter = new IntentFilter(
						"ThemeDownloadServiceReceiver");

				filter.addCategory(Intent.CATEGORY_DEFAULT);

				if (themeReceiver == null) {
					themeReceiver = new ThemeDownloadServiceReceiver();

					MainApp.getUniqueInstance().registerReceiver(themeReceiver,
							filter);
				}


				Log.d(LOGTAG, "AppSettings save " + getAppSettings());
				
				// Only the CMS result releases the splash presenter, so an asset result alone
				// keeps the splash waiting for the follow-up request.
				if (tag != null && tag.equals("CMSAppSettings")) {
					notifySplashPresenter();
				}
				
			} else {

				// A non-failing task with no settings sends a CacheNotification with code 2 and
				// the load_data_null string.
				String msg = MainApp.getUniqueInstance().getString(
						R.string.load_data_null);

				this.setChanged();
				notifyObservers(new CacheNotification(CacheNotification.NOTIFICATION_CODE_NULL,
						msg));

				notifySplashPresenter();
			}

		}

	}

	private ThemeDownloadServiceReceiver themeReceiver;

	/**
	 * Does nothing unless both objects exist; deleting the old file makes the migration run once.
	 */
	private void upgradeSettings(GeneralSettings oldSettings) {

		// upgrade settings.
		if (oldSettings != null && appSettings != null) {

			appSettings.setUseMetric(oldSettings.isMetric());
			appSettings.setProximitySensor(oldSettings
					.isProximitySensorOn());

			File file = MainApp.getUniqueInstance().getFileStreamPath(
					DYNAMIC_OLD_SETTINGS_FILE_NAME);

			if (file.exists())
				file.delete();
		}

	}

	/**
	 * Cancels any unfinished CMS task first, so at most one request started here runs at a time;
	 * the tag lets done() recognise the response.
	 */
	private void loadAppSettingsFromUrl() {

		cancelAppSettingsFromUrlTask();

		// load the settings from remote server
		apiAppSettingsFromCMS = new AppSettingsGetAPI(this);

		HttpAPIRequest request = new HttpAPIRequest();

		request.setRequestTag("CMSAppSettings");
		request.setUrl(appSettingsUrl);

		apiAppSettingsFromCMS.execute(request);

		Log.d(LOGTAG, "Load AppSettings from: " + appSettingsUrl);

	}


    /**
     * Start load app settings from server
     * and merge them into the current local app settings.
     */
    public void startLoadAppSettingsFromUrl() {

        // Needs settings to be available, since getAppSettings() may return null and its URL is
        // read without a check.
        final ApplicationSettings copiedLocalAppSettings = getAppSettings();
        String url = copiedLocalAppSettings
                .getPelmeNoPlistUrl().getUrlBaseOnEnvironment();

        AppSettingsIO appSettingsIO = new AppSettingsIO();

        appSettingsIO.downloadAppSettings(url,
                new AppSettingsIO.DownloadListener() {

                    @Override
                    public void onDownloadFinished(
                            ApplicationSettings urlAppSettings) {

                        ApplicationSettings resultAppSettings = null;

                        // mergeAppSettings() reads the local values before it replaces
                        // appSettings; a null download falls back to the local object unchanged.
                        if (urlAppSettings != null) {

                            resultAppSettings = mergeAppSettings(copiedLocalAppSettings,
                                    urlAppSettings);

                        } else {

                            resultAppSettings = copiedLocalAppSettings;

                        }

                        // Saves the result and makes it the cached settings before observers,
                        // Ralnevan setup and the theme download see it.
                        appSettingsUpdated(resultAppSettings);

                        setChanged();
                        notifyObservers(appSettings);

                        MainApp.getUniqueInstance().initRalnevan();

                        RTPConfigSettings.getInstance();

                        notifyThemeDownload();

                    }

                });

	}

	/**
	 * Stops both kinds of settings load; tasks that already finished are left alone.
	 */
	public void cancel() {
		cancelAppSettingsFromAssetTask();
		cancelAppSettingsFromUrlTask();
	}

	private void cancelAppSettingsFromAssetTask() {

		// Only an unfinished task is aborted and cancelled with interruption; the field is then
		// cleared so a new task can be created.
		if (apiAppSettingsFromAsset != null
				&& apiAppSettingsFromAsset.getStatus() != AsyncTask.Status.FINISHED) {

			Log.d(LOGTAG, "Cancel apiAppSettingsFromAsset");

			apiAppSettingsFromAsset.abort();
			apiAppSettingsFromAsset.cancel(true);
			apiAppSettingsFromAsset = null;

		}

	}

	private void cancelAppSettingsFromUrlTask() {

		if (apiAppSettingsFromCMS != null
				&& apiAppSettingsFromCMS.getStatus() != AsyncTask.Status.FINISHED) {

			Log.d(LOGTAG, "Cancel apiAppSettingsFromCMS");

			apiAppSettingsFromCMS.abort();
			apiAppSettingsFromCMS.cancel(true);
			apiAppSettingsFromCMS = null;

		}

	}

	private User user;

	/**
	 * Falls back to a new LoginPelmeNo when no service has been set, so this never returns null.
	 */
	public AuthenticateInterface getAuthenticateService() {

		if (authenticateService == null)
			setAuthenticateService(new LoginPelmeNo());

		return authenticateService;

	}

	public void setAuthenticateService(AuthenticateInterface authenticateService) {
		this.authenticateService = authenticateService;
	}

	public NotificationControllerInterface getNotificationsController() {
		return notificationsController;
	}

	public void setNotificationsController(
			NotificationControllerInterface notificationsController) {
		this.notificationsController = notificationsController;
	}

	/**
	 * Logs out the current user, replaces it with whatever UserPelmeNo.load() returns, clears the
	 * product, RFID and history data and installs a fresh LoginPelmeNo.
	 */
	public void logOut() {

		Log.d(LOGTAG, "SignOutIssue, logOut");

		if (user != null)
			user.logOut();

		user = UserPelmeNo.load();

		ProductData.reset();
		RfidProductData.reset();
		ProductHistoryData.reset();

		setAuthenticateService(new LoginPelmeNo());
	}

	public User getCurrentUser() {
		return user;
	}

	public void loadGuestUser() {
		user = UserPelmeNo.load();
	}

	/**
	 * A null argument only clears the user; a non-null user is also saved through user.save().
	 */
	public void setCurrentUser(User u) {
		Log.d(LOGTAG, "RTPMOB-725, setCurrentUser " + u);
		if (u == null) {
			user = null;
		} else {
			user = u;
			user.save();
		}
	}

	/**
	 * True only when a user exists, has a user name and reports itself as authenticated.
	 */
	public boolean isLoggedIn() {
		return user != null && user.getUserName() != null
				&& user.isAuthenticatedUser();
	}

	/**
	 *
	 * Download User's face :
	 *
	 */
	public static interface DownloadFaceTaskDelegate {

		void updateUserFace(Drawable face);

	}

	/**
	 * Downloads the user's photo on a background thread, stores it as a file in the app files
	 * directory, decodes it with ImageLoader and passes the drawable to the delegate on the UI
	 * thread.
	 */
	public static class DownloadFaceTask extends
			AsyncTask<String, Void, Drawable> {

		private User user;

		private Context ctx;

		private DownloadFaceTaskDelegate delegate = null;

		public DownloadFaceTask(User user, Context ctx,
				DownloadFaceTaskDelegate delegate) {
			this.user = user;
			this.ctx = ctx;
			this.delegate = delegate;
		}

		@Override
		protected Drawable doInBackground(String... urls) {

			// Only the first URL is used; extra arguments are ignored.
			String url = urls[0];

			// Uses the authentication service's cookies so the request carries the current
			// session, and asks for the cache session type.
			InputStream stream = loadImageFromWebOperations(url, PelmeNoCache
					.sharedCache().getAuthenticateService().getCookies(),
					true);


			Drawable face = null;

			if (stream != null) {

				// Named from the customer id, e.g. id 42 gives "photo_42.jpeg"; the same name is
				// used to read the file back.
				String fileName = "photo_"
						+ user.getCustomerId() + ".jpeg";

				writeToFile(ctx, stream, fileName);


				try {
					stream.close();

				} catch (IOException e) {
					Log.e(LOGTAG, "IOException", e);
				}

				face = ImageLoader.getFaceFromPath(ctx, fileName);

			}

			return face;

		}

		@Override
		public void onPostExecute(Drawable face) {

			Log.d(LOGTAG, "Download user's face successful onPostExecute "
					+ face);

			// The delegate is called with null when the download or decoding failed, and not at
			// all when no delegate was given.
			if (face != null && delegate != null) {

				delegate.updateUserFace(face);

			} else if (delegate != null) {

				delegate.updateUserFace(null);
			}

		}

		/**
		 * Returns null on any exception or unless the content type is exactly "image/jpeg";
		 * "image/png", for example, yields null. Connect and read each time out after 10 seconds.
		 */
		private InputStream loadImageFromWebOperations(String urlString,
				Cookie[] cookies, boolean liveCached) {
			InputStream is = null;
			try {

				URL url = new URL(urlString);
				URLConnection conn = url.openConnection();
				int timeoutMillis = 10000; // 10 seconds

				conn.setConnectTimeout(timeoutMillis);
				conn.setReadTimeout(timeoutMillis);

				Log.d(LOGTAG, urlString);

				StringBuffer sb = null;

				if (cookies != null) {

					for (Cookie c : cookies) {

						// The first cookie starts the buffer and each later one is preceded by the
						// separator, so the header has no leading or trailing separator.
						if (sb == null) {

							sb = new StringBuffer();

						} else {

							sb.append(SET_COOKIE_SEPARATOR);
						}

						sb.append(c.getName()).append("=");
						sb.append(c.getValue());

					}

				}

				if (sb != null) {
					conn.setRequestProperty("Cookie", sb.toString());
				}

				// Adds the session type header only when asked; the call in doInBackground passes
				// true.
				if (liveCached) {
					conn.setRequestProperty("Rtp-Session-Type", "cache");
				}

				if (conn.getContentType() != null
						&& conn.getContentType().equals("image/jpeg")) {
					is = conn.getInputStream();

				}

			} catch (Exception e) {
				Log.e(LOGTAG, "Exception:" + e.getLocalizedMessage());
				e.printStackTrace();
			}
			return is;
		}

		/**
		 * Copies in 32 KiB chunks until read returns 0 or less, closes both streams, logs the byte
		 * total, and deletes the file if an IOException leaves it partly written.
		 */
		private void writeToFile(Context ctx, InputStream stream,
				String fileName) {

			File file = new File(ctx.getFilesDir(), fileName);

			try {

				FileOutputStream outputstream = new FileOutputStream(file);
				byte buffer[] = new byte[32 * 1024];
				int count;
				long total = 0;
				try {
					while ((count = stream.read(buffer)) > 0) {
						outputstream.write(buffer, 0, count);
						total += count;
					}
					stream.close();
				} finally {
					outputstream.close();
				}

				Log.d(LOGTAG, "total bytes:" + total);

			} catch (IOException ex) {
				System.err.println("Error Writing/Reading Streams.");
				file.delete();
			}
		}

	}

    /**
     * Load application settings from url
     * and merge remote and local appSettings.
     */
    public void loadAppSettings(final AppSettingsLoadListener listener) {

        Log.d(LOGTAG, "ApplicationSettingsTask start load");

        final AppSettingsIO appSettingsIO = new AppSettingsIO();
        // The local baseline is whatever AppSettingsIO.copyAppSettings() returns, and its URL is
        // read without a null check.
        final ApplicationSettings localAppSettings = appSettingsIO.copyAppSettings();

        String url = localAppSettings
                .getPelmeNoPlistUrl().getUrlBaseOnEnvironment();

        appSettingsIO.downloadAppSettings(url,
                new AppSettingsIO.DownloadListener() {

                    @Override
                    public void onDownloadFinished(
                            ApplicationSettings urlAppSettings) {

                        ApplicationSettings resultAppSettings = null;

                        if (urlAppSettings != null) {

                            resultAppSettings = mergeAppSettings(localAppSettings,
                                    urlAppSettings);

                        } else {

                            resultAppSettings = localAppSettings;

                        }

                        // The merged result, or the local baseline when the download returned
                        // null, is saved and cached before observers and the listener are told.
                        appSettingsUpdated(resultAppSettings);

                        setChanged();
                        notifyObservers(appSettings);

                        MainApp.getUniqueInstance().initRalnevan();

                        RTPConfigSettings.getInstance();

                        notifyThemeDownload();

                        // The listener must be non-null; it gets the same settings that were
                        // saved.
                        listener.onAppSettingsLoadFinished(resultAppSettings);

                    }

                });

    }

    public interface AppSettingsLoadListener {

        public void onAppSettingsLoadFinished(ApplicationSettings applicationSettings);

    }

	public void downloadAppSettings(
			final AppSettingsLoadListener listener) {

		// With no cached settings nothing is downloaded and the listener is never called.
		if (appSettings != null) {

			String url = appSettings.getPelmeNoPlistUrl()
					.getUrlBaseOnEnvironment();

			AppSettingsIO appSettingsIO = new AppSettingsIO();

			appSettingsIO.downloadAppSettings(url,
					new AppSettingsIO.DownloadListener() {

						@Override
						public void onDownloadFinished(
								ApplicationSettings urlAppSettings) {

							ApplicationSettings resultAppSettings = null;

							// Only a successful download is merged and saved; on null the cached
							// settings are passed on unchanged and observers are not notified.
							if (urlAppSettings != null) {

								resultAppSettings = mergeAppSettings(appSettings,
										urlAppSettings);
								
								appSettingsUpdated(resultAppSettings);

							} else {

								resultAppSettings = appSettings;

							}

							notifyThemeDownload();

							listener.onAppSettingsLoadFinished(resultAppSettings);

						}

					});

		}
	}

	/**
	 * Has a side effect: appSettings becomes the downloaded object, which is then changed and
	 * returned. Proximity and latest username always come from the local object; the metric flag
	 * comes from local only when a metric preference exists, e.g. no preference, local true,
	 * downloaded false gives false.
	 */
	public ApplicationSettings mergeAppSettings(ApplicationSettings localAppSettings,
			ApplicationSettings urlAppSettings) {

		String latestUsername = localAppSettings.getLatestUsername();
		boolean localUseMetricConfig = localAppSettings.isUseMetric();
		boolean isProximitySensorOn = localAppSettings.isProximitySensorOn();

        Log.d(LOGTAG, "RTPMOB-947 AppSettings hasUseMetricPrefrence "  + ApplicationSettings.hasUseMetricPrefrence() );

		if ( ApplicationSettings.hasUseMetricPrefrence() ) {
		    localUseMetricConfig = localAppSettings.isUseMetric();
	    } else {

	        localUseMetricConfig = urlAppSettings.isUseMetric();

		}

		appSettings = urlAppSettings;
		appSettings.setUseMetric(localUseMetricConfig);
		appSettings.setProximitySensor(isProximitySensorOn);
		appSettings.setLatestUsername(latestUsername);

		return appSettings;
	}

	/**
	 * Replaces the cached settings and writes them to the dynamic settings file, so a null
	 * argument cannot be passed.
	 */
	private void appSettingsUpdated(ApplicationSettings applicationSettings ) {

		appSettings = applicationSettings;
		appSettings.saveToStorage(DYNAMIC_SETTINGS_FILE_NAME);

	}

	/**
	 * Uses the cached settings' active theme, so appSettings must be set first; the service starts
	 * every call while the receiver is registered once.
	 */
	private void notifyThemeDownload() {

		ThemeManager.defaultManager().updateCurrentThemeName(
				appSettings.getActivateTheme());

		Intent intent = new Intent(MainApp.getUniqueInstance()
				.getApplicationContext(), ThemeDownloadService.class);

		MainApp.getUniqueInstance().getApplicationContext()
				.startService(intent);

		IntentFilter filter = new IntentFilter(
				"ThemeDownloadServiceReceiver");

		filter.addCategory(Intent.CATEGORY_DEFAULT);

		if (themeReceiver == null) {
			themeReceiver = new ThemeDownloadServiceReceiver();

			MainApp.getUniqueInstance().registerReceiver(themeReceiver,
					filter);
		}

	}

	/**
	 * Lets other code push any object to observers; setChanged() is needed or Observable would
	 * skip the notification.
	 */
	public void transitNotifyObservers(Object object) {
		setChanged();
		notifyObservers(object);

	}

	/**
	 * A non-static inner class, so each instance needs an enclosing PelmeNoCache. Code 1 is a
	 * load error and code 2 is a null result.
	 */
	public class CacheNotification {

		public static final int NOTIFICATION_CODE_ERROR = 1;

		public static final int NOTIFICATION_CODE_NULL = 2;

		private int code;

		private String msg;

		public CacheNotification(int code, String msg) {

			this.code = code;
			this.msg = msg;

		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

	}

	/**
	 * Runs loadAppSettingsFromUrl() from doInBackground, so the CMS task is created and started
	 * off the UI thread; the returned string carries no information.
	 */
	private class LoadAppSettingTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			loadAppSettingsFromUrl();

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

	}

}
