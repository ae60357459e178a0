/*
 * Sets up and holds app-wide state for an Android application built on a base app class. On start
 * it creates a Volley request queue, publishes itself as a static instance, configures Universal
 * Image Loader, and computes tile sizes from the display. The static accessors and initScreen
 * depend on mUniqueInstance, so onCreate must publish it before initScreen runs. Before onCreate
 * they return null. Other code can read and update the connectivity flag, which notifies
 * registered observers. The class also offers a culture lookup over the available languages, dp/px
 * and iOS-width conversions, a black-and-white bitmap filter, and string preferences.
 */
package com.pelvivio.rtp.livepasslibrary.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.pelvivio.rtp.android.analytics.IAnalyticsProvider;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.PendingFragment;
import com.pelvivio.rtp.livepasslibrary.service.feed.weather.MountainWeather;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dalnetix.pelmeno.android.notifications.ralnevan.NotificationController;
import com.dalnetix.pelmeno.android.settings.AvailableLanguage;
import com.dalnetix.pelmeno.android.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class MainApp extends com.dalnetix.pelmeno.android.MainApp
{
  private static final String TAG = "MainApp";
  /**
   * Reference width that convertIosPxToAndroidPx divides by, so iOS-sized pixel values are scaled
   * to this device's screen width.
   */
  public static final int IOS_SCREEN_WIDTH = 640;
  private IAnalyticsProvider analyticsProvider;
  private Date snowUpdateDate;
  private boolean isLoadAppSettingsFromCMS = false;
  private boolean isLoadingAppSettingsFromCMS = false;

  /**
   * Both counts start at -1 until something assigns them.
   */
  public int openLiftCount = -1;
  public int openRunsCount = -1;
  public MountainWeather weatherReport = null;

  private PendingFragment parentFragment;

  public Date getSnowUpdateDate()
  {
    return this.snowUpdateDate;
  }
  public void setSnowUpdateDate(Date snowUpdateDate) {
    this.snowUpdateDate = snowUpdateDate;
  }

  public IAnalyticsProvider getAnalyticsProvider() {
    return this.analyticsProvider;
  }
  public void setAnalyticsProvider(IAnalyticsProvider analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Always returns "en", regardless of the device locale or of getSessionCulture.
   */
  public String getCurrentLanguage()
  {
    return "en";
  }

  /**
   * Clears both CMS settings flags; nothing else in this class sets them.
   */
  public void onInitialAppSettings()
  {
    this.isLoadAppSettingsFromCMS = false;
    this.isLoadingAppSettingsFromCMS = false;
  }

  private RequestQueue requestQueue;
  /**
   * Assigned in onCreate; getContext and getUniqueInstance return null before that.
   */
  public static MainApp mUniqueInstance = null;
  /**
   * Built by initImageLoader and shared by every caller that displays images with these options.
   */
  public static DisplayImageOptions imgOptions;
  public static final int TIMEOUT_VALUE = 10000;
  AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
  public static String PACKAGE_NAME = "com.dalnetix.pelmeno.android.resortx";
  public static String APP_NAME = "ResortX";
  ArrayList<AvailableLanguage> availableLanguages = new ArrayList();

  public static boolean isEmulator()
  {
    Log.d("MainApp", "Build.FINGERPRINT=" + Build.FINGERPRINT);
    // True only when the build fingerprint begins with "generic".
    return Build.FINGERPRINT.startsWith("generic");
  }

  public void onCreate()
  {
    Log.d("MainApp", "Application onCreate");
    super.onCreate();
    requestQueue = Volley.newRequestQueue(this);

    // Must come before initScreen, which reads mUniqueInstance and getUniqueInstance.
    mUniqueInstance = this;

    PelmeNoCache.sharedCache();

    initImageLoader(getApplicationContext());

    initScreen();
  }

  public void onTerminate()
  {
    Log.d("MainApp", "Application onTerminate");
    // Cancels the shared cache before the base class tears down.
    PelmeNoCache.sharedCache().cancel();
    super.onTerminate();
  }

  public void onResume() {
    Log.d("MainApp", "Application onResume");
  }

  public void onStop() {
    Log.d("MainApp", "Application onStop");
  }

  /**
   * Not called from onCreate, so a caller must invoke it to attach the notification controller to
   * the shared cache.
   */
  public void initRalnevan()
  {
    Log.d("MainApp", "RalnevanSDK initial the global ralnevan envrionment");
    NotificationController helper = NotificationController.getInstance();
    helper.initialize(this);
    PelmeNoCache.sharedCache().setNotificationsController(helper);
  }

  public static String getDeviceId(Context context)
  {
    return Settings.Secure.getString(context.getContentResolver(), "android_id");
  }

  public String getEnvironemnt() {
    return getString(R.string.environment);
  }

  public static Context getContext() {
    return mUniqueInstance;
  }

  public static MainApp getUniqueInstance() {
    return mUniqueInstance;
  }

  private static int mScreenWidth;
  private static int mScreenHeight;
  public static int TILE_SINGLE_WIDTH;
  public static int TILE_DOUBLE_WIDTH;
  public static int TILE_TITLE_FONT_PX;
  public static int TILE_CONTENT_TITLE_FONT_PX;
  public static int TILE_TITLE_MARGIN_VERTICAL;
  public static int TILE_TITLE_MARGIN;
  public static int TILE_VERTICAL_MARGIN;

  private static void initScreen()
  {
    WindowManager wm = (WindowManager)mUniqueInstance.getSystemService("window");
    Display display = wm.getDefaultDisplay();
    mScreenWidth = display.getWidth();
    mScreenHeight = display.getHeight();

    // Uses the shorter side, so tile sizes come out the same in portrait and landscape.
    int width = Math.min(display.getWidth(), display.getHeight());

    Resources r = mUniqueInstance.getResources();

    // Each resource dimension is truncated to int, then passed through getPixels, which multiplies
    // by density and rounds.
    int marginSides = getUniqueInstance().getPixels((int)r.getDimension(R.dimen.home_tile_margin_sides));
    int marginSpace = getUniqueInstance().getPixels((int)r.getDimension(R.dimen.home_tile_margin_space));
    TILE_TITLE_MARGIN_VERTICAL = getUniqueInstance().getPixels((int)r.getDimension(R.dimen.home_tile_title_margin_vertical));
    TILE_TITLE_MARGIN = getUniqueInstance().getPixels((int)r.getDimension(R.dimen.home_tile_title_margin));
    TILE_VERTICAL_MARGIN = getUniqueInstance().getPixels((int)r.getDimension(R.dimen.home_tile_margin));
    // Two tiles share the row between side margins and one gap; e.g. width 1080, marginSides 40,
    // marginSpace 20 gives (1080-80-20)/2 = 490 single and 1000 double.
    TILE_SINGLE_WIDTH = (int)((width - marginSides * 2 - marginSpace) / 2.0F);
    TILE_DOUBLE_WIDTH = width - marginSides * 2;
    TILE_TITLE_FONT_PX = getUniqueInstance().getPixels((int)r.getDimension(R.dimen.home_tile_title_font));
    TILE_CONTENT_TITLE_FONT_PX = getUniqueInstance().getPixels((int)r.getDimension(R.dimen.home_tile_content_title_font));

    Log.d("MainApp", "ScreenWidth=" + display.getWidth() + ", ScreenHeight=" + display.getHeight());
  }

  public static void initImageLoader(Context context)
  {
    // One eighth of the maximum heap, e.g. a 256 MB heap gives a 32 MB image memory cache.
    int memoryCacheSize = (int)(Runtime.getRuntime().maxMemory() / 8L);
    MemoryCacheAware memoryCache;
    // Chooses the memory cache implementation by SDK level: LruMemoryCache on Gingerbread and
    // later, LRULimitedMemoryCache below it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
    {
      memoryCache = new LruMemoryCache(memoryCacheSize);
    }
    else
    {
      memoryCache = new LRULimitedMemoryCache(memoryCacheSize);
    }

    // Keeps one decoded size per image in memory, names disk cache files by MD5, and processes the
    // newest requested tasks first (LIFO).
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).memoryCache(memoryCache).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging().build();

    ImageLoader.getInstance().init(config);

    // RGB_565 stores no alpha and uses two bytes per pixel, halving bitmap memory compared with
    // ARGB_8888.
    imgOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
  }

  /**
   * False until the first onNetworkConnectivityChanged call reports a connection.
   */
  private boolean mNetworkConnected;
  /**
   * java.util.Observable only notifies after setChanged, so this override marks it changed on
   * every call and every notifyObservers reaches the observers.
   */
  private Observable mNetworkChangeObservable = new Observable() {
    @Override
    public void notifyObservers(Object arg) {
      setChanged();
      super.notifyObservers(arg);
    }
  };

  public boolean isNetworkConnected()
  {
    return this.mNetworkConnected;
  }

  public void onNetworkConnectivityChanged(boolean connected)
  {
    // Repeated reports of the same state are only logged; observers hear only actual transitions.
    if (this.mNetworkConnected == connected) {
      Log.v("MainApp", "onNetworkConnectivityChanged no change: " + connected);
    }
    else {
      Log.i("MainApp", "onNetworkConnectivityChanged " + connected);

      this.mNetworkConnected = connected;

      // Observers receive the new state as a Boolean argument.
      this.mNetworkChangeObservable.notifyObservers(Boolean.valueOf(this.mNetworkConnected));
    }
  }

  public void registerNetworkChanges(Observer obs)
  {
    this.mNetworkChangeObservable.addObserver(obs);
  }

  public void unregisterNetworkChanges(Observer obs) {
    this.mNetworkChangeObservable.deleteObserver(obs);
  }

  public String getThemePathShouldRemove() {
    return getApplicationContext().getFilesDir().getAbsolutePath();
  }

  public int getAppVersionCode() {
    if (mUniqueInstance != null)
      try {
        // Looks up PACKAGE_NAME rather than the running package name; if the instance is null or
        // that package is not found, the method returns 1.
        return mUniqueInstance.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
      }
    return 1;
  }

  public AsyncImageLoader getAsyncImageLoader() {
    return this.asyncImageLoader;
  }

  public float getDensity() {
    return getResources().getDisplayMetrics().density;
  }

  public int getPixels(int dp) {
    final float scale = getResources().getDisplayMetrics().density;
    // Adds 0.5 before truncating to round to nearest; e.g. density 2.0 and 15 dp gives 30.5, which
    // becomes 30.
    return (int)(dp * scale + 0.5F);
  }

  public int getDp(int px)
  {
    final float scale = getResources().getDisplayMetrics().density;
    // Subtracts 0.5 before dividing, so it is not an exact inverse of getPixels: 30 px at density
    // 2.0 gives 14.75, truncated to 14.
    return (int)((px - 0.5F) / scale);
  }

  public int convertIosPxToAndroidPx(int px)
  {
    if (mScreenWidth > 0) {
      // Integer scaling, e.g. a 1080-wide screen and 100 px gives 108000/640 = 168; before
      // initScreen sets the width, px comes back unchanged.
      return mScreenWidth * px / IOS_SCREEN_WIDTH;
    }
    return px;
  }

  public String getSessionCulture()
  {
    Locale loc = getResources().getConfiguration().locale;
    return findSessionCulture(loc);
  }

  public String findSessionCulture(Locale locale)
  {
    // Returns "en-US" for a null locale or when no available language has the locale's language
    // code.
    if (locale != null)
    {
      AvailableLanguage bestLang = null;
      for (AvailableLanguage l : this.availableLanguages) {
        if (l.getCode().equals(locale.getLanguage()))
        {
          bestLang = l;
          // The loop stops early only when this equality holds; otherwise the last language with a
          // matching code wins.
          if (l.equals(locale))
          {
            break;
          }
        }
      }
      if (bestLang != null)
      {
        return bestLang.getRtpCode();
      }
    }
    return "en-US";
  }

  public ArrayList<AvailableLanguage> getAvailableLanguages()
  {
    return this.availableLanguages; } 
  public void setAvailableLanguages(ArrayList<AvailableLanguage> availables) {
    this.availableLanguages = availables;
  }

  public PendingFragment getParentFragment()
  {
    return this.parentFragment; } 
  public void setParentFragment(PendingFragment parentFragment) {
    this.parentFragment = parentFragment;
  }

  public int getScreenWidth()
  {
    return mScreenWidth;
  }

  public int getScreenHeight()
  {
    return mScreenHeight;
  }

  public static Bitmap monochromeBitmap(Bitmap bmpOriginal)
  {
    int width = bmpOriginal.getWidth();
    int height = bmpOriginal.getHeight();
    Log.d("MainApp", "monochromeBitmap width=" + width + ", height=" + height);
    // The output uses the source bitmap's config and size, and is filled pixel by pixel.
    Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, bmpOriginal.getConfig());

    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++)
      {
        int pixel = bmpOriginal.getPixel(x, y);

        int A = Color.alpha(pixel);
        int R = Color.red(pixel);
        int G = Color.green(pixel);
        int B = Color.blue(pixel);
        // Weighted luminance, thresholded to pure white or black with alpha kept; e.g. R=G=B=200
        // gives about 200, which becomes white, while a gray of exactly 128 becomes black.
        int gray = (int)(0.2989D * R + 0.587D * G + 0.114D * B);
        if (gray > 128) {
          R = G = B = 255;
        }
        else {
          R = G = B = 0;
        }

        bmpGrayscale.setPixel(x, y, Color.argb(A, R, G, B));
      }

  }
    return bmpGrayscale;
  }
  public void savePreference(String key, String value) {
    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
    prefs.putString(key, value);
    // commit writes synchronously on the calling thread.
    prefs.commit();
  }
  /**
   * Returns null when the key has never been saved.
   */
  public String getPreference(String key) { return PreferenceManager.getDefaultSharedPreferences(this).getString(key, null); } 
  public RequestQueue getRequestQueue() {
    return this.requestQueue;
  }
}
