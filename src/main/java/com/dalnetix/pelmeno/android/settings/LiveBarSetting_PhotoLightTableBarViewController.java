/*
 * Live-bar setting that adds per-source switches and account fields under fb, flickr and picasa
 * keys, a picture count, a default refresh value and two option lists. init chains after the base
 * reads, fills the scalar fields, builds both DisplayOptions lists from arrays of dictionaries,
 * and reads the picasa fields last. The getters return the list fields themselves, so callers that
 * change them change this object.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveBarSetting_PhotoLightTableBarViewController extends LiveBarSetting implements Serializable {
	private static final long serialVersionUID = 3428933693119085842L;
	private static final String PICASA_ON = "picasaOn";
	private static final String PICASA_ALBUM_URL = "picasaAlbumURL";
	private static final String DISPLAY_ORDERED_PHOTOS = "displayOrderedPhotos";
	private static final String FB_ACCOUNT = "fbAccount";
	private static final String FB_ON = "fbOn";
	private static final String FB_URL = "fbURL";
	private static final String FB_ALBUM_ID = "fbAlbumId";
	private static final String FLICKR_ACCOUNT = "flickrAccount";
	private static final String FLICKR_ON = "flickrOn";
	private static final String PICS_TO_DISPLAY = "picsToDisplay";
	private static final String REFRESH_DEFAULT_MINUTES_OR_NEGATIVE = "refreshDefaultMinutesOrNegative";
	private static final String PICS_TO_DISPLAY_OPTIONS = "picsToDisplayOptions";
	private static final String REFRESH_MINUTES_OPTIONS = "refreshMinutesOptions";

	String picasaAlbumURL;
	boolean picasaOn;
	boolean displayOrderedPhotos;
	String fbAccount;
	boolean fbOn;
	String fbURL;
	String fbAlbumId;
	String flickrAccount;
	boolean flickrOn;
	int picsToDisplay;
	/**
	 * Kept exactly as read; no code here checks its sign or range.
	 */
	int refreshDefaultMinutesOrNegative;
	/**
	 * Created with the object and only appended to by init, so a second init call adds another set
	 * of options after the first.
	 */
	ArrayList<DisplayOptions> picsToDisplayOptions = new ArrayList<DisplayOptions>();
	ArrayList<DisplayOptions> refreshMinutesOptions = new ArrayList<DisplayOptions>();

	/**
	 * Lists the picasa fields last, after the option lists, the same order init reads them in.
	 */
	@Override
	public String toString() {
		String rval = super.toString() + " extra {";
		rval += "\ndisplayOrderedPhotos =" + displayOrderedPhotos;
		rval += "\nfbAccount =" + fbAccount;
		rval += "\nfbOn =" + fbOn;
		rval += "\nfbURL =" + fbURL;
		rval += "\nfbAlbumId =" + fbAlbumId;
		rval += "\nflickrAccount =" + flickrAccount;
		rval += "\nflickrOn =" + flickrOn;
		rval += "\npicsToDisplay =" + picsToDisplay;
		rval += "\nrefreshDefaultMinutesOrNegative ="
				+ refreshDefaultMinutesOrNegative;
		rval += "\npicsToDisplayOptions =" + picsToDisplayOptions;
		rval += "\nrefreshMinutesOptions =" + refreshMinutesOptions;
		rval += "\npicasaAlbumURL =" + picasaAlbumURL;
		rval += "\npicasaOn =" + picasaOn;
		rval += "\n}";
		return rval;
	}

	public LiveBarSetting_PhotoLightTableBarViewController() {
	}

	@Override
	public LiveBarSetting_PhotoLightTableBarViewController init(Dict dict) {
		super.init(dict);
		// These booleans and ints use the base helpers with no default argument, whereas picasaOn
		// below passes false explicitly.
		displayOrderedPhotos = getBoolean(dict, DISPLAY_ORDERED_PHOTOS);
		fbAccount = getString(dict, FB_ACCOUNT);
		fbOn = getBoolean(dict, FB_ON);
		fbURL = getString(dict, FB_URL);
		fbAlbumId = getString(dict, FB_ALBUM_ID);
		flickrAccount = getString(dict, FLICKR_ACCOUNT);
		flickrOn = getBoolean(dict, FLICKR_ON);
		picsToDisplay = getInt(dict, PICS_TO_DISPLAY);
		refreshDefaultMinutesOrNegative = getInt(dict,
				REFRESH_DEFAULT_MINUTES_OR_NEGATIVE);

		Array displayOptionsArray = getConfigurationArray(dict,
				PICS_TO_DISPLAY_OPTIONS);
		// Every entry must be a dictionary; otherwise the cast throws ClassCastException and init
		// stops with the later fields still unread.
		for (int i = 0; i < displayOptionsArray.size(); i++) {
			Dict d = (Dict) displayOptionsArray.get(i);
			picsToDisplayOptions.add(DisplayOptions.load(d));
		}

		Array refreshOptionsArray = getConfigurationArray(dict,
				REFRESH_MINUTES_OPTIONS);
		// Same pattern for the refresh options; list order follows the plist array order.
		for (int i = 0; i < refreshOptionsArray.size(); i++) {
			Dict d = (Dict) refreshOptionsArray.get(i);
			refreshMinutesOptions.add(DisplayOptions.load(d));
		}
		picasaAlbumURL = getString(dict, PICASA_ALBUM_URL);
		// Read after both lists, so these stay unset if an entry above fails its cast.
		picasaOn = getBoolean(dict, PICASA_ON, false);

		return this;
	}

	public String getPicasaAlbumURL() {
		return picasaAlbumURL;
	}
	public boolean isPicasaOn() {
		return picasaOn;
	}
	public boolean isDisplayOrderedPhotos() {
		return displayOrderedPhotos;
	}

	public String getFbAccount() {
		return fbAccount;
	}

	public boolean isFbOn() {
		return fbOn;
	}

	public String getFbURL() {
		return fbURL;
	}

	public String getFbAlbumId() {
		return fbAlbumId;
	}

	public String getFlickrAccount() {
		return flickrAccount;
	}

	public boolean isFlickrOn() {
		return flickrOn;
	}

	public int getPicsToDisplay() {
		return picsToDisplay;
	}

	public int getRefreshDefaultMinutesOrNegative() {
		return refreshDefaultMinutesOrNegative;
	}

	public ArrayList<DisplayOptions> getPicsToDisplayOptions() {
		return picsToDisplayOptions;
	}

	public ArrayList<DisplayOptions> getRefreshMinutesOptions() {
		return refreshMinutesOptions;
	}

}
