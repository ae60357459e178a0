/*
 * Application subclass created once per process: onCreate publishes this instance as the static
 * context, configures the shared image loader and its display options, and queries the shared
 * environment message. A message passed to sharedMessageWasReceivedAsynchronously is what
 * getPlistType then reports. Other methods read version data from the package manager, remember
 * the last seen version in preferences, and map a Locale onto the availableLanguages list.
 * getContext() and the static context field stay null until onCreate runs.
 */
package com.dalnetix.pelmeno.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.dalnetix.pelmeno.android.settings.AvailableLanguage;
import com.dalnetix.pelmeno.android.util.AsyncImageLoader;
import com.dalnetix.pelmeno.shared.settings.RemoteMessageServiceServiceConnection;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application class registered in the manifest; sets up the image
 * loader and queries the shared environment message on creation.
 */
public class MainApp extends Application {

	
	protected static final String TAG = "MainApp";
	public static final String DYNAMIC_SETTINGS_FILE_NAME = "RTPDynamicSettings";
	private static final String RTPCONFIG_FILENAME = "RTPConfigSettings";
	private static final String RTPUSER_FILENAME = "UserPelmeNo";
	public static final int TIMEOUT_VALUE = 10000;
	
	
	/**
	 * Public and not final; getAppVersionCode and getAppVersionName look up whichever package this
	 * names.
	 */
	public static String PACKAGE_NAME  = "com.dalnetix.pelmeno.android";
	AsyncImageLoader asyncImageLoader;
	
	ImageLoader imageLoader;
	DisplayImageOptions options;
	
	/**
	 * Null until sharedMessageWasReceivedAsynchronously stores a message; getPlistType falls back
	 * to the environment string meanwhile.
	 */
	private String plistType = null;

	/**
	 * Context for the entire application
	 */
	public static MainApp context;
	
	boolean hasVersionChanged = false;
	
	/**
	 * Starts empty, so until setAvailableLanguages supplies a list every lookup returns the
	 * default "en" or "en-US".
	 */
	ArrayList<AvailableLanguage> availableLanguages = new ArrayList<AvailableLanguage>();

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public DisplayImageOptions getImageOptions() {
		return options;
	}
	

	
	
    public MainApp() {
		asyncImageLoader = new AsyncImageLoader();	 	
	}

	public String getAppName(){
       return context.getString(R.string.app_name);
    }
	
    public static boolean isEmulator(){
    	Log.d(TAG, "Build.FINGERPRINT=" + Build.FINGERPRINT);
    	return Build.FINGERPRINT.startsWith("generic");
    }
    
    /**
     * Multiplies by the display density and truncates toward zero: at density 1.5, scale 10 gives
     * 15 and scale 3 gives 4.
     */
    public int getPixels(int scale){

    	Resources resources = getResources();
    	DisplayMetrics metrics = resources.getDisplayMetrics();
    	return (int) (metrics.density * scale);
    }
    
    /**
     * Builds a JSON object describing the app.
     * 
     * @return
     * {
     *     "name" : "The App's Name",
     *     "version": "The App's Version",
     *     "platform" : "Android"
     * }
     */
    public JSONObject toJSON(){
    	// On a JSONException the trace is printed and the keys added before the failure are still
    	// returned.
    	JSONObject jsonObject = new JSONObject();
    	try {
			jsonObject.put("name", getAppName());
			jsonObject.put("version", getAppVersionName());
			jsonObject.put("platform", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return jsonObject;
    }

    @Override
	public void onCreate() {
		// Set before anything else so getContext() and PelmeNo's lazy getters can use it from
		// here on.
		context=this;
	    super.onCreate();
	    
	    // Configured before getInstance() is stored below, so imageLoader refers to an initialised
	    // loader.
	    initImageLoader(getApplicationContext());
	    
		  // Caches each image in memory and on disk and decodes it as RGB_565, two bytes per pixel
		  // instead of four.
		  options = new DisplayImageOptions.Builder()
		  .cacheInMemory()
		  .cacheOnDisc()
		  .bitmapConfig(Bitmap.Config.RGB_565)
		  .build();
		  
	    
		  imageLoader = ImageLoader.getInstance();
		
	    Log.d("MainApp", "onCreate()");
	    Log.d("MainApp", "onCreate():context="+this);
	    Log.d("MainApp", "onCreate():applicationContext="+getApplicationContext());
		
	    RemoteMessageServiceServiceConnection remoteServiceConnection = 
							new RemoteMessageServiceServiceConnection(context);
	    remoteServiceConnection.safelyQueryMessage();
		
	}

    @Override
	public void onLowMemory() {
	    String TAG = "MainApp";
	    Log.d(TAG, "onCreate()");
	    super.onLowMemory();
	}
    
    
    @Override
	public void onTerminate() {
	    String TAG = "MainApp";
	    
	    Log.d(TAG, "onTerminate()");
	    
	    
	    super.onTerminate();
	}
    
    public AsyncImageLoader getAsyncImageLoader(){
    	return asyncImageLoader;
    }
    /**
     * Compares the installed version name with the one saved under "version" in private
     * preferences named after this class, where a missing entry counts as "1.0". A change is saved
     * at once, so stored "1.0" and installed "2.3" give true and save "2.3", and the next call
     * gives false; a fresh install of version "1.0" reports no change.
     */
    public boolean hasVersionChanged(){
 	   
 	   String thisVersion =  getAppVersionName();
 	   String key = this.getClass().getSimpleName();
 	   SharedPreferences settings = getSharedPreferences(key, Context.MODE_PRIVATE);	
	   String lastVersion = settings.getString("version", "1.0"); 	  	      	   
 	   hasVersionChanged =  !thisVersion.equals(lastVersion);
 	   if( hasVersionChanged ){ //store the new version
 		   SharedPreferences.Editor editor = settings.edit();
 		   editor.putString("version",thisVersion);
 		   editor.commit();
 	   }
 	   return hasVersionChanged; 	   
    }
    
    //finds the 2 letter language code for a language, "en" if none matches
    	private String findLanguage( Locale locale , ArrayList<AvailableLanguage> languages ){
    		
    		// The returned code always equals locale.getLanguage(), so the list only decides
    		// whether that code is accepted: with "de" listed a de_DE locale gives "de", and with
    		// it absent, or for a null locale, the result is "en".
    		if( locale != null ){
	    				    		
    			for( AvailableLanguage l : languages ){
    				if( l.getCode().equals( locale.getLanguage() ) ){ //we have our language code.
    					return l.getCode();
    				}
    			}
	    		
    		}
    		
	      
    		//if not found we return the default value of en
    		return "en";
    	}
    	
    	public String findLanguage( Locale locale) {
    		return findLanguage(locale, availableLanguages);
		}
	
	/**
	 * A language-code match is remembered, and a list entry whose equals(locale) is true returns
	 * its RTP code at once. Without such a full match the last code match wins: fr_CA against two
	 * "fr" entries, neither fully matching, gives the second one's RTP code. A null locale or no
	 * code match gives "en-US".
	 */
	public String findSessionCulture( Locale locale ){
		
		if( locale != null ){
						
			
			AvailableLanguage defaultLang = null;
    		for( AvailableLanguage l : availableLanguages ){
    			if( l.getCode().equals( locale.getLanguage()) ){//found a language code that matches
    				defaultLang = l;
    				if( l.equals( locale )){ //totally found so we will stop there
    					return l.getRtpCode();
    				}    			
    			}
    		}
    		
    		if( defaultLang != null ){
    			return defaultLang.getRtpCode();
    		}
		}
		//no match, so fall back to en-US
		return "en-US";
	}
	
	public ArrayList<AvailableLanguage> getAvailableLanguages() {
		return availableLanguages;
	}

	public void setAvailableLanguages(ArrayList<AvailableLanguage> availableLanguages) {
		this.availableLanguages = availableLanguages;
	}
	
	public String getCurrentLanguage(){
		Locale currentLocale = context.getResources().getConfiguration().locale;
		return this.findLanguage(currentLocale);		
	}
	
	public static Context getContext(){
		return context;
	}
	
	/**
	 * Returns the current culture being used (e.g. en-GB)
	 */
	public String getSessionCulture(){		
		Locale locale = this.getResources().getConfiguration().locale;		
		return this.findSessionCulture(locale);
	}
	
	/**
	 * Returns 1 when the static context is null or the package named by PACKAGE_NAME is not found.
	 */
	public int getAppVersionCode(){
	   if( context != null ){
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME,0);
            return pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
	   }
       return 1;
	}
	
	/**
	 * The "1.0" fallback matches the default hasVersionChanged assumes for a stored version.
	 */
	public String getAppVersionName(){
       String versionName = "1.0";
		try {
			versionName = getPackageManager().getPackageInfo(PACKAGE_NAME,0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
    }
    
    /*
     * Deletes the config RTPConfigSettings and RTPDynamicSettings files.
     */
    public void deleteAllLocal() {
 	   this.deleteFile(MainApp.DYNAMIC_SETTINGS_FILE_NAME);
 	   this.deleteFile(RTPCONFIG_FILENAME);
    }
    
    /**
     * Resolves the name in the package named by the library MainApp's PACKAGE_NAME; an unknown
     * name yields identifier 0, for which getString throws Resources.NotFoundException.
     */
    public String getStringResourceByName(String aString) {
    	  int resId = getResources().getIdentifier(aString, "string",
    	          com.pelvivio.rtp.livepasslibrary.application.MainApp.PACKAGE_NAME);
    	  return getString(resId);
    }

	public void sharedMessageWasReceivedAsynchronously(String message) {
		plistType = message;
		Log.d(TAG, "sharedMessageWasReceivedAsynchronously:"+message);
	}
	
	/**
	 * PreferencesTab appends a DEV, QA or Staging value from here to its version text.
	 */
	public String getPlistType() {
		Log.d(TAG, "getPlistType:"+plistType);
		return plistType == null ? getString(R.string.environment) : plistType;
	}
	
	public static void initImageLoader(Context context) {
	    // Gives the memory cache one eighth of the maximum heap, e.g. 8 MB of a 64 MB heap; before
	    // API 9, LRULimitedMemoryCache is used instead.
	    int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
	    MemoryCacheAware<String, Bitmap> memoryCache;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	    	memoryCache = new LruMemoryCache(maxMemory);
	    } else {
	    	memoryCache = new LRULimitedMemoryCache(maxMemory);
	    }
	    // Three download threads at priority 3 (NORM_PRIORITY - 2), one cached size per image, 30
	    // s connect and 20 s read timeouts, MD5 disk file names, and LIFO so the newest requests
	    // load first.
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	        .threadPoolSize(3)
	        .threadPriority(Thread.NORM_PRIORITY - 2)
	        .memoryCache(memoryCache)
	        .denyCacheImageMultipleSizesInMemory()
	        .imageDownloader(new BaseImageDownloader(context, 30 * 1000, 20 * 1000))
	        .discCacheFileNameGenerator(new Md5FileNameGenerator())
	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	        .enableLogging()
	        .build();
	  // Initialize ImageLoader with configuration.
	  ImageLoader.getInstance().init(config);
	}
	
}
