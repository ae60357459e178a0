/*
 * Describes one home-screen tile built from a plist dictionary. decode reads strings, integers and
 * booleans, some of them as English and French pairs, plus a JSON layout string that is parsed
 * into a HomeTileLayout. The paired setters store both languages, but the getters return the
 * English value. scanSize sets the tile's horizontal size from viewName and writes it into the
 * layout, creating an empty layout if none was parsed. barSettings is not filled by decode and is
 * set separately.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

import java.io.Serializable;

public class HomeTile implements Serializable {

	private static final long serialVersionUID = -6306790234825467983L;
	private static final String TAG = "HomeTile";

	private String backgroundImageEn;
	private String backgroundImageFr;
	private boolean transparent;
	private String borderWidth;
	private String contentTextEn;
	private String contentTextFr;
	private String contentUrlEn;
	private String contentUrlFr;
	private String factoryClassName;
	/**
	 * Null when layoutData was absent, empty or not valid layout JSON.
	 */
	private HomeTileLayout layout;
	private String liveBarId;
	/**
	 * displayOrder and idHelper are 0 when their keys are absent from the dictionary.
	 */
	private int displayOrder;
	private int idHelper;
	private boolean isDisplayTitle;
	private boolean isOn;
	private String tileTitleEn;
	private String tileTitleFr;
	private String viewName;
	private String weatherFeeds;

	/**
	 * Parses right away and replaces any earlier layout; a null, empty or malformed string leaves
	 * the layout null.
	 */
	public void setTileLayout(String layout) {
		this.layout = HomeTileLayout.decodeFromJson(layout);
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public String getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(String borderWidth) {
		this.borderWidth = borderWidth;
	}

	public HomeTileLayout getHomeTileLayout() {
		return layout;
	}

	public void setContentText(String contentTextEn, String contentTextFr) {
		this.contentTextEn = contentTextEn;
		this.contentTextFr = contentTextFr;
	}

	/**
	 * Returns only the English text; contentUrl, backgroundImage and tileTitle behave the same
	 * way.
	 */
	public String getContentText() {
		return contentTextEn;
	}

	public String getWeatherFeeds() {
		return weatherFeeds;
	}

	public void setWeatherFeeds(String weatherFeeds) {
		this.weatherFeeds = weatherFeeds;
	}

	public void setContentUrl(String contentUrlEn, String contentUrlFr) {
		this.contentUrlEn = contentUrlEn;
		this.contentUrlFr = contentUrlFr;
	}

	public String getContentUrl() {
		return contentUrlEn;
	}

	public void setBackgroundImage(String backgroundImageEn,
			String backgroundImageFr) {
		this.backgroundImageEn = backgroundImageEn;
		this.backgroundImageFr = backgroundImageFr;
	}

	public String getBackgroundImage() {
		return backgroundImageEn;
	}

	public void setTileTitle(String tileTitleEn, String tileTitleFr) {
		this.tileTitleEn = tileTitleEn;
		this.tileTitleFr = tileTitleFr;
	}

	public String getTileTitle() {
		return tileTitleEn;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getFactoryClassName() {
		return factoryClassName;
	}

	public void setFactoryClassName(String factoryClassName) {
		this.factoryClassName = factoryClassName;
	}

	public String getLiveBarId() {
		return liveBarId;
	}

	public void setLiveBarId(String liveBarId) {
		this.liveBarId = liveBarId;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getIdHelper() {
		return idHelper;
	}

	public void setIdHelper(int idHelper) {
		this.idHelper = idHelper;
	}

	public boolean isOn() {
		return isOn;
	}

	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}

	public boolean isDisplayTitle() {
		return isDisplayTitle;
	}

	public void setDisplayTitle(boolean isDisplayTitle) {
		this.isDisplayTitle = isDisplayTitle;
	}

	/**
	 * A null dictionary gives null; otherwise every missing string key becomes null and every
	 * missing integer key becomes 0, so decode itself throws nothing for absent keys.
	 */
	public static HomeTile decode(Dict homeTileDict) {
		HomeTile rval = null;
		if (homeTileDict == null) {
			rval = null;
		} else {
			com.longevitysoft.android.xml.plist.domain.String mViewName = homeTileDict.getConfiguration("viewName");
			com.longevitysoft.android.xml.plist.domain.String mFactoryClassName = homeTileDict
					.getConfiguration("factoryClassName");
			com.longevitysoft.android.xml.plist.domain.String mLayoutData = homeTileDict.getConfiguration("layoutData");

			// The dictionary key is spelled "liveBarID", unlike the field name.
			com.longevitysoft.android.xml.plist.domain.String mLiveBarId = homeTileDict.getConfiguration("liveBarID");
			com.longevitysoft.android.xml.plist.domain.Integer mDisplayOrder = homeTileDict
					.getConfigurationInteger("displayOrder");
			com.longevitysoft.android.xml.plist.domain.Integer mIdHelper = homeTileDict.getConfigurationInteger("idHelper");
			
			com.longevitysoft.android.xml.plist.domain.String mTileTitleEn = homeTileDict.getConfiguration("tileTitle_en");
			com.longevitysoft.android.xml.plist.domain.String mTileTitlefr = homeTileDict.getConfiguration("tileTitle_fr");
			com.longevitysoft.android.xml.plist.domain.String mBorderWidth = homeTileDict.getConfiguration("borderWidth");
			// Each flag is true only when its key is present and of plist type TRUE; a FALSE
			// value, a missing key or a value of another type, such as a string, gives false.
			boolean boolIsOn = false;
			PListObject mIsOnObject = homeTileDict.getConfigurationObject("isOn");
			if (mIsOnObject != null && mIsOnObject.getType() == PListObjectType.TRUE) {
				boolIsOn = true;
			}
			boolean boolIsDisplayTitle = false;
			PListObject mDisplayTitleObject = homeTileDict.getConfigurationObject("displayTitle");
			if (mDisplayTitleObject != null && mDisplayTitleObject.getType() == PListObjectType.TRUE) {
				boolIsDisplayTitle = true;
			}
			boolean boolIsTransparent = false;
			PListObject mIsTransparentObject = homeTileDict.getConfigurationObject("isTransparent");
			if (mIsTransparentObject != null && mIsTransparentObject.getType() == PListObjectType.TRUE) {
				boolIsTransparent = true;
			}
			
			com.longevitysoft.android.xml.plist.domain.String mContentTextEn = homeTileDict
					.getConfiguration("contentText_en");
			com.longevitysoft.android.xml.plist.domain.String mContentTextFr = homeTileDict
					.getConfiguration("contentText_fr");
			com.longevitysoft.android.xml.plist.domain.String mContentUrlEn = homeTileDict
					.getConfiguration("contentUrl_en");
			com.longevitysoft.android.xml.plist.domain.String mContentUrlFr = homeTileDict
					.getConfiguration("contentUrl_fr");
			com.longevitysoft.android.xml.plist.domain.String mBackgroundImageEn = homeTileDict
					.getConfiguration("backgroundImage_en");
			com.longevitysoft.android.xml.plist.domain.String mBackgroundImageFr = homeTileDict
					.getConfiguration("backgroundImage_fr");
			com.longevitysoft.android.xml.plist.domain.String mWeatherFeeds = homeTileDict
					.getConfiguration("weatherFeeds");

			rval = new HomeTile();

			rval.setBackgroundImage(
					mBackgroundImageEn == null ? null : mBackgroundImageEn
							.getValue(), 
							mBackgroundImageFr == null ? null
									: mBackgroundImageFr.getValue());
			
			rval.setContentText(mContentTextEn == null ? null : mContentTextEn.getValue(), 
					mContentTextFr == null ? null : mContentTextFr.getValue());
			
			rval.setContentUrl(mContentUrlEn == null ? null : mContentUrlEn.getValue(), 
					mContentUrlFr == null ? null : mContentUrlFr.getValue());
			rval.setTileTitle(mTileTitleEn == null ? null : mTileTitleEn.getValue()
					, mTileTitlefr == null ? null : mTileTitlefr.getValue());
			rval.setViewName(mViewName == null ? null : mViewName.getValue());
			rval.setFactoryClassName(mFactoryClassName == null ? null
					: mFactoryClassName.getValue());
			// Bad layout JSON is logged inside HomeTileLayout and leaves the layout null, so
			// decode still returns a tile.
			rval.setTileLayout(mLayoutData == null ? null : mLayoutData
					.getValue());
			
			rval.setLiveBarId(mLiveBarId == null ? null : mLiveBarId
					.getValue());
			rval.setDisplayOrder(mDisplayOrder == null ? 0 : mDisplayOrder
					.getValue());
			rval.setIdHelper(mIdHelper == null ? 0 : mIdHelper
					.getValue());
			rval.setOn(boolIsOn);
			rval.setDisplayTitle(boolIsDisplayTitle);
			rval.setTransparent(boolIsTransparent);

			rval.setBorderWidth(mBorderWidth == null ? null : mBorderWidth
					.getValue());
			
			rval.setWeatherFeeds(mWeatherFeeds == null ? null : mWeatherFeeds
					.getValue());
		}
		return rval;
	}
	
	/**
	 * Stays null until setBarSettings is called.
	 */
	private LiveBarSetting barSettings;
	public LiveBarSetting getBarSettings() {
		return barSettings;
	}

	public void setBarSettings(LiveBarSetting barSettingsObj) {
		barSettings =  barSettingsObj;
	}
	
/**
 * viewName must already be set, or endsWith throws NullPointerException. A name ending in "Half",
 * such as "WeatherHalf", gives TileWidthSingleSize (1); any other name, such as "Weather", gives
 * TileWidthDoubleSize (2).
 */
public HomeTileLayout.TileWidth getTileWidth() {
	HomeTileLayout.TileWidth rval = null;
	if (viewName.endsWith("Half")) {
		rval = HomeTileLayout.TileWidth.TileWidthSingleSize;
	} else {
		rval = HomeTileLayout.TileWidth.TileWidthDoubleSize;
	}
	return rval;
}

/**
 * Overwrites the width parsed from size_x, so the view name decides the width; a layout created
 * here has id, col, row and sizeY at 0 and text null.
 */
public void scanSize() {
	if (layout == null) {
		layout = new HomeTileLayout();
	}
	HomeTileLayout.TileWidth width = getTileWidth();
	layout.setSizeX(width);
}

}
