/*
 * Shows a grid of photo thumbnails taken either from a web feed or from pictures the user shot
 * with the camera, with two radio buttons switching between them and the choice mirrored in a
 * shared cache flag. The feed source comes from the live bar settings: a Picasa JSON feed, a
 * Flickr XML feed read with a pull parser, or Facebook graph JSON decoded with Gson. Each fetch
 * runs in an AsyncTask that fills _photos and then puts a new ImageAdapter on the grid unless the
 * user's own photos are showing. Local photos are listed from the public Pictures directory by
 * file name, newest first. The photo limit and refresh rate are read from the "photoPreferences"
 * store in initialize and again in updateSettings, which onActivityResult calls at its end.
 */
package com.dalnetix.pelmeno.android.photogallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ShowPhotoFragment;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.google.gson.Gson;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarActivity;
import com.dalnetix.pelmeno.android.URLConnector;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_PhotoLightTableBarViewController;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Implements OnRefreshListener so the pull-to-refresh gesture on the feed grid reaches
 * onRefreshStarted, which refetches the feed.
 */
public class PhotoGalleryLiveBar extends LiveBar implements PullToRefreshAttacher.OnRefreshListener {
	private static final String TAG = "PhotoGalleryLiveBar";
	/**
	 * Request code sent with the camera intent and matched in onActivityResult to tell a finished
	 * capture apart from other results.
	 */
	public final static int IMAGE_CAPTURE_REQUEST_CODE = 0x0591;	
	/**
	 * Upper bound on how many photos a feed reader collects; read from preferences with the live
	 * bar setting as fallback.
	 */
	private int _maxPhotosToDisplay;
	/**
	 * Not used for scheduling here; startSettingsActivity writes it back so the settings screen
	 * starts from the current value.
	 */
	private int _refreshRateInMinutes;
	private PelmeNoGridView _imagegrid;
	private static final String UTF8_ENCODING = "UTF-8";
	private Uri _pictureFileUri;
	/**
	 * File the camera was told to write into, replaced on each camera tap; addCapturedImage reads
	 * it when the result arrives, so only the latest request is tracked.
	 */
	private File _pictureFile;
	/**
	 * Adapter now on the grid; each rebuild replaces it, so addCapturedImage adds to whichever
	 * list is showing.
	 */
	private ImageAdapter imageAdapter;
	private View _topToolbarLayout;
	private View _bottomToolbarLayout;
	/**
	 * True while the user's own photos are shown. It is mirrored in PelmeNoCache.isShowMyPhoto,
	 * and initialize reads the cache, so a new instance opens on the same choice.
	 */
	private boolean _isDisplayingMyPhotos;
	protected TextView mHeaderTitle;
	/**
	 * Set by updateSettings while My Photos is shown, so the next switch to the feed refetches
	 * with the new limit instead of reusing the cached list.
	 */
	private boolean mNumberOfPhotosChanged = false;
	private View cameraButton;

	// No initial value: the constructor's loadLayout may already have set it from the feed.
	private ArrayList<IPhotoUrl> _photos;

	public PhotoGalleryLiveBar(Context context, LiveBarSetting liveBarSettings, int resourceId,	HomeTile homeData) {
		super(context, liveBarSettings, resourceId, homeData);		
		Log.d(TAG, "PhotoGalleryLiveBar constructor");
	}

	/**
	 * The views are wired right after the base class inflates the layout, because initialize looks
	 * up the inflated children by id.
	 */
	@Override
	protected View loadLayout(Context context, int resourceId) {
		View view = super.loadLayout(context, resourceId);
		initialize();
		return view;
	}
	
    /**
     * 
     * <p>This gets called when given a call back via OnActivityResult;
     * adds the last captured picture to the grid when showing the user's photos.
     */
    public void addCapturedImage() {
    	// The LocalPhoto is built from the file chosen at tap time. While the feed is showing it
    	// is not added here, but the file sits in the scanned directory with a matching name, so
    	// getLocalPhotos lists it on the next switch to My Photos.
    	IPhotoUrl capturedPhoto = new LocalPhoto(_pictureFile);    	
    	if (_isDisplayingMyPhotos) {
    		imageAdapter.addPhoto(capturedPhoto);
    	}
    }

	/**
	 * One photo read from a Picasa JSON feed entry: the full-size url, the description text and
	 * the thumbnail url.
	 */
	public static class PicasaPhoto implements IPhotoUrl {
		public static final String URL_TAG = "url";
		public static final String FEED_TAG = "feed";
		public static final String ENTRY_TAG = "entry";
		/**
		 * An entry holds media$group, which holds the media$content and media$thumbnail arrays
		 * (each item carrying a url) and the media$description object whose text is under $t.
		 */
		public static final String MEDIA_GROUP_TAG = "media$group";
		public static final String MEDIA_DESCRIPTION_TAG = "media$description"; /* This is an attribute of media$group */
		public static final String MEDIA_DESCRIPTION_TEXT_TAG = "$t"; /* This is an attribute of media$description */
		public static final String MEDIA_THUMBNAIL_TAG = "media$thumbnail"; /* This is an attribute of media$group */
		public static final String MEDIA_CONTENT_TAG = "media$content"; /* This is an attribute of media$group */
		private static final long serialVersionUID = -6589253629446134609L;
		String url;
		String description;
		String thumbUrl;

		public PicasaPhoto() {
			super();
		}

		public String toString() {
			return this.getClass().getSimpleName()
					+ "{" + "url=" + url
					+ ", description=" + description
					+ ", thumbUrl=" + thumbUrl	
					+ "}";
		}

		/**
		 * Returns null when media$content is an empty array, and the caller skips such entries. A
		 * missing description or thumbnail array only leaves that field null. If media$group or
		 * media$content is missing, the outer catch logs and the object is returned with all
		 * fields null.
		 */
		public static PicasaPhoto parse(JSONObject entry) {
			PicasaPhoto rval = new PicasaPhoto();
			try {
				JSONObject mediaGroup = entry.getJSONObject(MEDIA_GROUP_TAG);
				// Create the picture URL
				JSONArray content = mediaGroup.getJSONArray(MEDIA_CONTENT_TAG);
				if ( content.length() < 1 ) {
					rval = null;
				} else {
					// Only the first content item is used as the full-size picture.
					rval.url = content.getJSONObject(0).getString(URL_TAG);
					try {
						rval.description = mediaGroup.getJSONObject(MEDIA_DESCRIPTION_TAG).getString(MEDIA_DESCRIPTION_TEXT_TAG);
					} catch (JSONException e) {  Log.e(TAG, "JSONException", e);	}
					
					try {
						JSONArray thumbs = mediaGroup.getJSONArray(MEDIA_THUMBNAIL_TAG);
						// Takes the first thumbnail; an empty array leaves thumbUrl null.
						if ( thumbs.length() > 0 ) {
							rval.thumbUrl = thumbs.getJSONObject(0).getString(URL_TAG);
						}
					} catch (JSONException e) {  Log.e(TAG, "JSONException", e);	}
				}
			} catch (JSONException e) {  Log.e(TAG, "JSONException", e);	}
			return rval;
		}

		@Override
		public String getNormalSizeSourceUrl() {
			return url;
		}

		@Override
		public String getThumbSizeSourceUrl() {			
			return thumbUrl;
		}

		@Override
		public String getFileName() {
			String file;
			try {
				file = (new URL(url)).getFile();
			} catch (MalformedURLException e) {
				Log.e(TAG, "MalformedURLException", e);
				file = "noname";
			}
			return file;
		}
		
	}

    /**
     * Static class holding an explicit reference to the bar. doInBackground writes the fetched
     * list straight into _photos; onPostExecute runs on the UI thread, ends the refresh spinner
     * and rebuilds the grid only if the feed view is still selected, so switching to My Photos
     * mid-fetch keeps the local grid.
     */
    private static class AsyncTaskGetPhotosFromFeed extends AsyncTask<Void, Void, Void> {

    	PhotoGalleryLiveBar liveBar = null;
    	public AsyncTaskGetPhotosFromFeed(PhotoGalleryLiveBar newLiveBar) {
    		liveBar = newLiveBar;    		
    	}
		
        @Override
        protected Void doInBackground(Void... params) {
    		// Picasa takes precedence over Flickr when both flags are on; Facebook is used
    		// whenever neither is on.
    		if (((LiveBarSetting_PhotoLightTableBarViewController)liveBar.liveBarSetting).isPicasaOn())
    			liveBar._photos = liveBar.getPicasaPhotosUrlsFromFeed();
    		else if (((LiveBarSetting_PhotoLightTableBarViewController)liveBar.liveBarSetting).isFlickrOn())
    			liveBar._photos = liveBar.getFlickrPhotosUrlsFromFeed();
    		else
    			liveBar._photos = liveBar.getFacebookPhotosUrlsFromFeed();
        	return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            liveBar.onGetData();
    		Log.d(TAG, "Photos show background for get from feed");
    		if (!liveBar._isDisplayingMyPhotos)
    			liveBar.createImageGridWithListOfPhotos(liveBar.getResortPhotos());
        }
      }

    
	private void initialize() {
		// Load saved preferences, falling back to the live bar settings
		
		SharedPreferences liveBarsharedPrefs = getContext()
				.getSharedPreferences("photoPreferences",Activity.MODE_PRIVATE);
	
		// Both keys are the ones startSettingsActivity writes and updateSettings rereads; the live
		// bar setting applies only when the key has never been saved.
		_maxPhotosToDisplay = 	liveBarsharedPrefs.getInt("picsToDisplay", ((LiveBarSetting_PhotoLightTableBarViewController)liveBarSetting).getPicsToDisplay());
		_refreshRateInMinutes = liveBarsharedPrefs.getInt("refreshDefaultMinutesOrNegative", ((LiveBarSetting_PhotoLightTableBarViewController)liveBarSetting).getRefreshDefaultMinutesOrNegative());	
				
		RadioButton optionPhotos = (RadioButton) findViewById(R.id.option_photos);
		RadioButton optionMyPhotos = (RadioButton) findViewById(R.id.option_my_photos);
		_isDisplayingMyPhotos = PelmeNoCache.sharedCache().isShowMyPhoto;		
		
		// The feed is fetched only when the feed view is the starting choice; My Photos builds its
		// grid in onResume or when its button is checked.
		if (!_isDisplayingMyPhotos)
			getAllPhotosInBackgroundTaskAndDisplayImageThumbs();
		Log.d(TAG, "Photos show initialize(): _isDisplayingMyPhotos = "+_isDisplayingMyPhotos);
		
		_imagegrid = (PelmeNoGridView) findViewById(R.id.photoGrid);
		_topToolbarLayout = findViewById(R.id.maximizedHeader);
		// Hidden here and shown by transitionToMaximized.
		_topToolbarLayout.setVisibility(View.GONE);
		
		mHeaderTitle =  ((TextView) findViewById(R.id.title_text));
		ImageButton _closeButton = (ImageButton) findViewById(R.id.minimizeButton);
		_closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((LiveBarActivity) getContext()).doMinimize();
			}
		});
		
		_bottomToolbarLayout = findViewById(R.id.relativeLayoutBottomPhotoGallery);
		_bottomToolbarLayout.setVisibility(View.GONE);

		View settingsButton = findViewById(R.id.buttonSettings);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSettingsActivity();
			}
		});
		// Hidden, though its click handler stays attached.
		settingsButton.setVisibility(View.GONE);

		cameraButton = findViewById(R.id.buttonPicture);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				// Without an activity that handles ACTION_IMAGE_CAPTURE the tap does nothing.
				if (PhotoGalleryLiveBar.isIntentAvailable(
						getContext(),
						MediaStore.ACTION_IMAGE_CAPTURE)) {
					// The target file is chosen before launching because the camera writes into
					// the EXTRA_OUTPUT location and onActivityResult does not read the result
					// intent; the path is kept in _pictureFile for addCapturedImage.
					_pictureFile = new File(getImageFilesDirectory(), getNextPictureFileName());
					Log.d(TAG, "cameraButton onClick next picture file name: "+_pictureFile.getAbsolutePath());
					Intent takePictureIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_pictureFile));
					takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					((Activity)getContext()).startActivityForResult(takePictureIntent,
							IMAGE_CAPTURE_REQUEST_CODE);
					if (MainApp.getUniqueInstance().getAnalyticsProvider() != null)
						MainApp.getUniqueInstance().getAnalyticsProvider().logModalViewEvent(PhotoGalleryLiveBar.this);
				}
			}
		});

		RadioGroup tbgWebOrMyPhotos = (RadioGroup) findViewById(R.id.tbgWebOrMyPhotos);	
		// The buttons are checked before their listeners are attached below, so this starting
		// state triggers no reload.
		if (_isDisplayingMyPhotos)
			optionMyPhotos.setChecked(true);
		else
			optionPhotos.setChecked(true);	
		// The header takes the text of whichever button is now checked.
		mHeaderTitle.setText(((RadioButton)tbgWebOrMyPhotos.findViewById(tbgWebOrMyPhotos.getCheckedRadioButtonId())).getText());		
		
		optionMyPhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) { 
				// Only the newly checked button acts; the unchecked call for the other button is
				// ignored.
				if (isChecked) {					
					_isDisplayingMyPhotos = true;					
					PelmeNoCache.sharedCache().isShowMyPhoto = true;
					mHeaderTitle.setText(buttonView.getText());		
					getFragment().setActionBarTitle(buttonView.getText().toString());
					// The local list is read and shown at once on the UI thread, with no
					// background task.
					createImageGridWithListOfPhotos(getLocalPhotos());	
					// Turns pull to refresh off, since updateRefreshView passes a null view while
					// My Photos is shown.
					updateRefreshView(null);
				}
			}						
		});
		
		optionPhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) { 
				if (isChecked) {					
					_isDisplayingMyPhotos = false;
					PelmeNoCache.sharedCache().isShowMyPhoto = false;
					mHeaderTitle.setText(buttonView.getText());	
					getFragment().setActionBarTitle(buttonView.getText().toString());
					// The flag is set by updateSettings while My Photos is shown. When it is set,
					// the cached _photos may have been fetched with an old limit, so the feed is
					// fetched again instead of being reused; likewise when none were fetched yet
					// (the bar opened on My Photos).
					if (!mNumberOfPhotosChanged && !getResortPhotos().isEmpty()) {
						createImageGridWithListOfPhotos(getResortPhotos());
					} else {
						getAllPhotosInBackgroundTaskAndDisplayImageThumbs();
						// The flag is cleared as the refetch starts, so later switches reuse the
						// new list.
						mNumberOfPhotosChanged = false;
					}
					updateRefreshView(null);
				}
			}						
		});	
		// The grid is null-checked because the layout may lack it; the other views here are used
		// without checks.
		if (_imagegrid != null) {
			_imagegrid.setTouchEnabled(true);
		}
		_topToolbarLayout.setVisibility(View.GONE);
		// Ends with the bottom toolbar visible and the top one hidden; the maximize and minimize
		// transitions switch them later.
		_bottomToolbarLayout.setVisibility(View.VISIBLE);
	}

    /**
     * Indicates whether the specified action can be used as an intent. This method queries the package manager for 
     * installed packages that can respond to an intent with the specified action. If no suitable package is found, 
     * this method returns false. 
     *
     * @param context The application's environment.
     * @param action The Intent action to check for availability.
     *
     * @return True if an Intent with the specified action can be sent and responded to, false otherwise.
     */	
	public static boolean isIntentAvailable(Context context, String action) {
	    final PackageManager packageManager = context.getPackageManager();
	    final Intent intent = new Intent(action);
	    List<ResolveInfo> list =
	            packageManager.queryIntentActivities(intent,
	                    PackageManager.MATCH_DEFAULT_ONLY);
	    // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
	    // what startActivityForResult needs to resolve the camera intent.
	    return list.size() > 0;
	}
	
	private void startSettingsActivity() {
		// Save the preferences  that can be modified in the Settings Activity
		SharedPreferences sharedPrefs = getContext().getSharedPreferences(
				"photoPreferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// The current values are written first so the settings screen starts from them; commit
		// writes synchronously before the activity launches.
		editor.putInt("picsToDisplay", _maxPhotosToDisplay);
		editor.putInt("refreshDefaultMinutesOrNegative", _refreshRateInMinutes);
		editor.commit();
		
		// Start up the settings activity
		Intent photoItemIntent = new Intent(getContext(), PhotoGallerySettingsActivity.class);
		((Activity)getContext()).startActivityForResult(photoItemIntent,  (R.id.RequestCodePhotoGallerSettingsActivity & 0x0000FFFF) );
	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getAllPhotosInBackgroundTaskAndDisplayImageThumbs() {
    	// _photos is emptied before the fetch, so until it finishes getResortPhotos returns an
    	// empty list and a switch to the feed view starts another fetch.
    	_photos = new ArrayList<IPhotoUrl>();
		Log.d(TAG, "Photos show background for getAllPhotosInBackgroundTaskAndDisplayImageThumbs");
		
	    // executeOnExecutor exists only from API 11; above API 12 the thread pool is used so this
	    // fetch does not queue behind other tasks on the default serial executor.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
    		new AsyncTaskGetPhotosFromFeed(this).execute();
	    } else {
	    	new AsyncTaskGetPhotosFromFeed(this).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR);
	    }    	
	}
	
    
    /**
     * Null-safe view of _photos for callers that only read it.
     */
    private ArrayList<IPhotoUrl> getResortPhotos(){
    	return _photos != null ? _photos : new ArrayList<IPhotoUrl>();
    }

	/**
	 * Ignores null and logs a failing close instead of throwing, so finally blocks can call it
	 * whether or not the stream was opened.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException", e);
			}
		}
	}

    private ArrayList<IPhotoUrl> getPicasaPhotosUrlsFromFeed() {
    	ArrayList<IPhotoUrl> photoList = new ArrayList<IPhotoUrl>();

		String picasaAlbumUrl = ((LiveBarSetting_PhotoLightTableBarViewController)liveBarSetting).getPicasaAlbumURL();
		// No album url gives an empty list.
		if (picasaAlbumUrl != null) {
			JSONObject picasaJSON = URLConnector.getContentAsJSON(MainApp.getContext(), picasaAlbumUrl);
						
			if ( picasaJSON != null ) {
				try {
					JSONObject feed = picasaJSON.getJSONObject(PicasaPhoto.FEED_TAG);
					Log.d(TAG, "feed:" + feed);
					JSONArray entries = feed.getJSONArray(PicasaPhoto.ENTRY_TAG);
					Log.d(TAG, "entries:" + entries);
					// Stops at _maxPhotosToDisplay parsed photos; entries whose parse returns null
					// do not count. With a limit of 10 and 25 entries, the first 10 usable entries
					// are kept; a limit of 0 or less returns an empty list.
					for ( int i = 0; i < entries.length()  && photoList.size() < _maxPhotosToDisplay ; i++ ) {
						JSONObject entry = entries.getJSONObject(i);
						PicasaPhoto newPhotoObj = PicasaPhoto.parse(entry);
						if (newPhotoObj != null) {
							photoList.add(newPhotoObj);
						}
					}					
				} catch (JSONException e) {
					// A JSON error keeps the photos added before it.
					Log.e(TAG,"JSONException", e);
				}
			}
			
		}
		
		return photoList;
    }

    
   
    private ArrayList<IPhotoUrl> getFlickrPhotosUrlsFromFeed() {
    	final String TAG_THUMBNAIL = "thumbnail"; // <media:thumbnail
		final String TAG_THUMBNAIL_THUMB_URL_ATTRIB = "url";

		// A thumbnail url ending in _s.jpg is turned into the full-size url by swapping the
		// suffix, so .../123_ab_s.jpg becomes .../123_ab_z.jpg.
		final String THUMBNAIL_SUFFIX = "_s.jpg";
		final String NORMALSIZE_SUFFIX = "_z.jpg";

		ArrayList<IPhotoUrl> photoList= new ArrayList<IPhotoUrl>();
		InputStream inputStream = null;
		
		try {
			String urlString = ((LiveBarSetting_PhotoLightTableBarViewController)liveBarSetting).getFlickrAccount();
			Log.d(TAG, "Parsing url:" + urlString);
			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();			
			// we set the namespace flag to true in order to avoid errors related to parsing arbitrary namespaces
			xppf.setNamespaceAware(true);
			XmlPullParser xpp = xppf.newPullParser();
			// using URLConnector to go through the proxy
			inputStream = URLConnector.getInputStream(getContext(), urlString);
			xpp.setInput(inputStream, UTF8_ENCODING);
			int eventType = xpp.getEventType();
			// Reading stops at the end of the document or once the limit is reached, whichever
			// comes first.
			while (eventType != XmlPullParser.END_DOCUMENT && photoList.size() < _maxPhotosToDisplay) {
				if (eventType == XmlPullParser.START_TAG &&
						xpp.getPrefix() != null &&
						xpp.getPrefix().equals("media") &&
						xpp.getName().equals(TAG_THUMBNAIL)) {
					String thumbSource = xpp.getAttributeValue("", TAG_THUMBNAIL_THUMB_URL_ATTRIB);
					// Thumbnails whose url lacks _s.jpg are logged and skipped, since no full-size
					// url can be derived from them.
					if ( !thumbSource.contains(THUMBNAIL_SUFFIX) ) {
						Log.e(TAG, "Unexpected format for thumbnail file.");
					} else {
						FlickrPhoto photo = new FlickrPhoto();
						photo.setThumbSource(xpp.getAttributeValue("", TAG_THUMBNAIL_THUMB_URL_ATTRIB));
						// Create normalSize url from thumbSource
						String normalSize = thumbSource.replace(THUMBNAIL_SUFFIX, NORMALSIZE_SUFFIX);
						photo.setNormalSource(normalSize);			
						photoList.add(photo);
						Log.d(TAG, photo.toString());
					}
				}
				eventType= xpp.next();
			}
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.d(TAG, "NullPointerException", e);
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
		}

		Log.d(TAG, "Returning " + photoList.size() +  " photos");
		return photoList;

    }

    private ArrayList<IPhotoUrl> getFacebookPhotosUrlsFromFeed() {
    	ArrayList<IPhotoUrl> photoList = new ArrayList<IPhotoUrl>();
    	String account = ((LiveBarSetting_PhotoLightTableBarViewController)liveBarSetting).getFbAccount();
 		String urlString = ((LiveBarSetting_PhotoLightTableBarViewController)liveBarSetting).getFbURL();
 		String fbAlbum = ((LiveBarSetting_PhotoLightTableBarViewController)liveBarSetting).getFbAlbumId();
 		// Without a configured url a default template is used that already holds the account and
 		// leaves the %@ placeholder for the edge name.
 		if (urlString == null) {
 			urlString = "https://mobile.proxy.example/MobileCache/httphandlers/genericproxy.ashx?url=https://graph.facebook.com/"+account+"?fields=%@";
 		} else {
 			String fbAccountParam = "%@";
 			int index = urlString.indexOf(fbAccountParam);
 			if (index > -1) {
 				String first = urlString.substring(0, index);
 				String last = "";
 				if (index + fbAccountParam.length() < urlString.length())
 					last = urlString.substring(index + fbAccountParam.length());
 				urlString = first + account + last;
 			}
 		}
 		
 		// A non-empty album id selects a single photos request on the account url.
 		if (fbAlbum != null && fbAlbum.length() > 0) { 		
    		String photosUrlString = urlString.replace("%@", "photos");
    		BufferedReader reader = null;
    		Gson gson;
    		try {
    			reader = new BufferedReader(new InputStreamReader(URLConnector.getInputStream(getContext(), photosUrlString)));
    			gson = new Gson();
    			// Gson decodes the photo list, and each item is copied into a FlickrPhoto that
    			// carries just the two urls.
    			FacebookPhotoList list = gson.fromJson(reader, FacebookPhotoList.class);
    			if (list != null)
    			for(IPhotoUrl fbo : list.data) {	    				
    				FlickrPhoto photo = new FlickrPhoto();
    				photo.setThumbSource(fbo.getThumbSizeSourceUrl());
    				photo.setNormalSource(fbo.getNormalSizeSourceUrl());
    				photoList.add(photo);
    				// The limit is checked after adding, so a limit of 0 still yields one photo
    				// here.
    				if(photoList.size() >= _maxPhotosToDisplay)
    					break;
    			}    	    		
    		} catch (IOException e) {
    			e.printStackTrace();
    		} finally {
    			closeQuietly(reader);
    		}
    	} else {   		
    		// Without an album id, the account's albums are listed first and then each album's
    		// photos are read in turn.
    		String albumsUrlString = urlString.replace("%@", "albums");
    		BufferedReader reader = null;
    		Gson gson = new Gson();
    		try {    		
    			reader = new BufferedReader(new InputStreamReader(URLConnector.getInputStream(getContext(), albumsUrlString)));
    			AlbumList list = gson.fromJson(reader, AlbumList.class);
    			if (list != null) {    				
    				for(AlbumList.Album album : list.data) {
    					// Each album's photos are fetched from the account url with the album id in place of the account
    					String photosUrlString = urlString.replace(account, album.id).replace("%@", "photos");
    					reader.close();
    					reader = new BufferedReader(new InputStreamReader(URLConnector.getInputStream(getContext(), photosUrlString)));
    					FacebookPhotoList plist = gson.fromJson(reader, FacebookPhotoList.class);
    					if (plist == null) 
    						continue;
    					for(IPhotoUrl fbo : plist.data) {
    						// Photos with a blank thumbnail url are skipped and do not count
    						// toward the limit.
    						if (fbo.getThumbSizeSourceUrl().trim().length() > 0) {
    							FlickrPhoto photo = new FlickrPhoto();
    							Log.d(TAG, "getThumbSizeSourceUrl: "+fbo.getThumbSizeSourceUrl());
    							photo.setThumbSource(fbo.getThumbSizeSourceUrl());
    							photo.setNormalSource(fbo.getNormalSizeSourceUrl());
    							photoList.add(photo);
    							// The inner break ends this album; the check after the loop then
    							// ends the album loop too.
    							if(photoList.size() >= _maxPhotosToDisplay)
    								break;
    						}    						
    					}
    					if(photoList.size() >= _maxPhotosToDisplay)
    						break;
    				}
    			}
    		} catch (IOException e) {
    			Log.e(TAG, "IOException", e);
    		} finally {
    			closeQuietly(reader);
    		}
    	}
    	Log.d(TAG, "Returning " + photoList.size() +  " photos");
		return photoList;

    }

    @Override
    public boolean transitionToMaximized() {
    	// Maximized, the grid takes touches and both toolbars show; minimizing reverses this.
    	if (_imagegrid != null) {
    		_imagegrid.setTouchEnabled(true);
    	}
		_topToolbarLayout.setVisibility(View.VISIBLE);
		_bottomToolbarLayout.setVisibility(View.VISIBLE);
   	
    	return super.transitionToMaximized();
    }

    @Override
    public boolean transitionToMinimized() {
    	// Minimized, grid touches are off and both toolbars are hidden.
    	_imagegrid.setTouchEnabled(false);
    	_topToolbarLayout.setVisibility(View.GONE);
		_bottomToolbarLayout.setVisibility(View.GONE);
		
    	return super.transitionToMinimized();
    }
    
   
    
    @Override
	public void updateSettings() {    	 		
		// If there are changed settings update the display
    	SharedPreferences liveBarsharedPrefs = getContext().getSharedPreferences("photoPreferences",Activity.MODE_PRIVATE);
    	// Same keys and fallbacks as initialize, so changes saved by the settings screen take
    	// effect here.
    	_maxPhotosToDisplay = 	liveBarsharedPrefs.getInt("picsToDisplay", ((LiveBarSetting_PhotoLightTableBarViewController)liveBarSetting).getPicsToDisplay());
    	_refreshRateInMinutes = liveBarsharedPrefs.getInt("refreshDefaultMinutesOrNegative", ((LiveBarSetting_PhotoLightTableBarViewController)liveBarSetting).getRefreshDefaultMinutesOrNegative());
    	
	    Log.d(TAG, String.format("Update display with %d thumbs", _maxPhotosToDisplay));
	    Log.d(TAG,  "refreshRateInMinutes="	+ _refreshRateInMinutes	);
	    // The feed view refetches at once with the new limit. In My Photos the local grid is
	    // rebuilt and the flag makes the next switch to the feed refetch.
	    if (!_isDisplayingMyPhotos) {
	    	getAllPhotosInBackgroundTaskAndDisplayImageThumbs();
	    } else {
	    	createImageGridWithListOfPhotos(getLocalPhotos());	
	    	mNumberOfPhotosChanged = true;
	    }
	}
	
	public void recreateImageGridWithListOfPhotos() {
		  Log.d("RTP", "recreateImageGridWithListOfPhotos");
		  // Rebuilds from the directory listing, so deleted files drop out of the grid.
		  createImageGridWithListOfPhotos(getLocalPhotos());
	}
	

	/**
	 * Names have the form pelmeno_<milliseconds>.jpg, which matches the filter in getLocalPhotos.
	 * Two calls within the same millisecond return the same name.
	 */
	public static String getNextPictureFileName() {
		long millseconds = System.currentTimeMillis();
		return "pelmeno_" + millseconds + ".jpg";
	}
	
	/**
	 * <p>
	 * This gets all the images saved on previous visits to
	 * this app in the directory set up to contain those images. If there are no
	 * previously saved images, this returns an empty array list.
	 * </p>
	 * 
	 * @return An array list of photos pointing to locations in the file system
	 *         for the user's saved images.
	 */
	private ArrayList<IPhotoUrl> getLocalPhotos() {
		ArrayList<IPhotoUrl> localPhotos = new ArrayList<IPhotoUrl>();
		// Set up a file name filter...
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Return true for all files that are photo-gallery images
				// Otherwise return false.
				return (name.contains("pelmeno") && name.contains(".jpg"));
			}
		};
		// Get all the user saved images.
		File[] images = getImageFilesDirectory().listFiles(filter);
		if (images != null) {
			if (images.length != 0) {				
				// Arrays.sort on File compares path names as text, and names from
				// getNextPictureFileName share one directory and the same digit count, so reverse
				// order puts the newest capture first: pelmeno_1400000000500.jpg comes before
				// pelmeno_1400000000000.jpg. Other names that pass the filter fall wherever their
				// text sorts.
				Arrays.sort(images, Collections.reverseOrder());
				int i = 0;
				for (File imageFile : images) {
					localPhotos.add(new LocalPhoto(imageFile));
					i++;
				}
				Log.d("RTP", "getLocalPhotos size = " + localPhotos.size());
			}
		}
		return localPhotos;
	}
	
	private File getImageFilesDirectory() {
		// Get the directory for the user's public pictures directory.
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Make sure the Pictures directory exists.
		file.mkdirs();
		Log.d(TAG, "getImageFilesDirectory: " + file.getAbsolutePath());
		return file;
	}

    
	private void createImageGridWithListOfPhotos(ArrayList<IPhotoUrl> photos) {	
    	Log.d(TAG, "Photos show createImageGridWithListOfPhotos: "+_imagegrid);
    	if (_imagegrid != null) {
    		Log.d(TAG, "Photos show photos size = "+photos.size()+", _isDisplayingMyPhotos = "+_isDisplayingMyPhotos);
    		// A fresh adapter and click listener are set on each call, so the grid shows exactly
    		// the given list.
    		imageAdapter = new ImageAdapter(photos);
        	_imagegrid.setAdapter(imageAdapter);
        	_imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   			 
        		@Override
        		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        			Log.d(TAG, "position="+position+",id="+id+",parent.getAdapter().getCount()="+parent.getAdapter().getCount());
        			// Positions at or past the adapter count open nothing.
        			if(position < parent.getAdapter().getCount()){
        				IPhotoUrl photo = (IPhotoUrl)parent.getAdapter().getItem(position);
        				ShowPhotoFragment showPhotoFragment = new ShowPhotoFragment();
        				Bundle data = new Bundle();
        				// The photo reaches the viewer fragment by serialization, with a flag
        				// telling it whether the picture is local.
        				data.putSerializable("IPhotoUrl",photo);
        				data.putBoolean("isDisplayingMyPhotos", _isDisplayingMyPhotos);
        				showPhotoFragment.setArguments(data);
        				HomeFragmentActivity.getCurrentInstance().navigateTo(showPhotoFragment, "ShowPhotoFragment", false);
        			}
        		}
        	});
    	}
    }
    
    @Override
    protected void onActivityResult(LiveBarActivity aContext, int requestCode,  int resultCode, Intent intent) {
    	Log.v(TAG, "onActivityResult, requestCode = "+requestCode+" and resultCode = "+resultCode);
    	// A successful result for the image capture request code adds the captured picture. A deleted-image result
    	// is matched against the viewer's request code, masked the same way it was sent, and
    	// rebuilds the local grid.
    	if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_CAPTURE_REQUEST_CODE) {
    		addCapturedImage();
    	} else if (resultCode == R.id.ResultCodeViewImageActivityImageDeleted && requestCode == (R.id.RequestCodeViewImageActivity & 0x0000FFFF)) {
    		recreateImageGridWithListOfPhotos();
    	}
    	// Runs for every result, including cancelled ones, so in the feed view any returning
    	// activity triggers a refetch.
    	updateSettings();
    }

	@Override
	public void onParentCreate(LiveBarActivity activity, Bundle savedInstanceState ) {
		super.onParentCreate(activity, savedInstanceState);		
		SharedPreferences liveBarsharedPrefs = activity.getSharedPreferences("photoPreferences",Activity.MODE_PRIVATE);
		// Registers the activity as listener on the photo preferences so changes saved elsewhere
		// reach it.
		liveBarsharedPrefs.registerOnSharedPreferenceChangeListener(activity);
	}

	@Override
	public void prepareForOnDestroy() {
		if (imageAdapter != null) {
			// The adapter is detached and dropped before the base class tears down.
			imageAdapter.detach();
		}
		imageAdapter = null;
		super.prepareForOnDestroy();
	}

	@Override
	public int getDefaultIconResourceId() {
		return R.drawable.photos_menu_icon_photos;
	}
	@Override
	public void onResume() {
		// My Photos is rebuilt from disk to pick up files added or deleted while away; the feed
		// grid is left as it is.
		if(_isDisplayingMyPhotos) {
			Log.d(TAG, "Photos show My Photos");
			createImageGridWithListOfPhotos(getLocalPhotos());
		} 
		// Pull to refresh is attached to the feed grid or removed for My Photos, to match the
		// current choice.
		updateRefreshView(null);
	}
	
	
	private void loadData() {
		// Refresh only reloads the feed; in My Photos it does nothing.
		if(!_isDisplayingMyPhotos) {
			getAllPhotosInBackgroundTaskAndDisplayImageThumbs();			
		}
	}
	
	private void onGetData() {
		// Stops the refresh spinner; onPostExecute calls this even when the fetch returned
		// nothing.
		if (mPullToRefreshAttacher != null) {
			mPullToRefreshAttacher.setRefreshComplete();
		}
	}
	
	@Override
	public boolean isSupportPushToRefresh() {
		return true;
	}
	
	@Override
	public void updateRefreshView(String pageType) {
		// Pull to refresh is only available for the feed photos
		if (mPullToRefreshAttacher != null && _imagegrid != null) {
			// The grid is registered as refreshable only for the feed; a null view turns the
			// gesture off for local photos.
			if (!_isDisplayingMyPhotos)
				mPullToRefreshAttacher.setRefreshableView(_imagegrid, this);
			else 
				mPullToRefreshAttacher.setRefreshableView(null, this);
		}
	}
	
	@Override
	public void onRefreshStarted(View view) {
		// The pull gesture leads to a feed refetch; onGetData ends the spinner when it completes.
		loadData();
	}

	/**
	 * Not a tab live bar, so both tab name getters return null.
	 */
	@Override
	public boolean isTabLiveBar() {
		return false;
	}

	@Override
	public String getTabName() {
		return null;
	}

	@Override
	public String getSelectedTabName() {
		return null;
	}
}
