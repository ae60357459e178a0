/*
 * Extends a live-bar setting with ad-bar options read from the same dictionary: a distance-check
 * flag, an image name and base URL, a minimum distance in meters and a language-dependent ad URL.
 * init runs the base reads first, then its own, and returns this typed as the subclass for
 * chaining.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class LiveBarSetting_AdBarViewController extends LiveBarSetting implements Serializable {
	private static final long serialVersionUID = -8658514216751514631L;
	private static final String ADBAR_CHECK_DISTANCE_CHANGE = "adBarCheckDistanceChange";
	private static final String ADBAR_IMAGE = "adBarImage";
	private static final String ADBAR_IMAGE_BASE_URL = "adBarImageBaseURL";
	private static final String ADBAR_MIN_DISTANCE_CHANGE_IN_METERS = "adBarMinDistanceChangeInMeters";
	private static final String ADBAR_URL = "adBarURL";
	
	boolean adBarCheckDistanceChange;
	String adBarImage;
	String adBarImageBaseURL;
	int adBarMinDistanceChangeInMeters;
	/**
	 * Hides the base class's private adBarURL: the base init fills that one from the plain
	 * adBarURL key, while this field takes the language-dependent value and is what the overriding
	 * getAdBarURL returns.
	 */
	String adBarURL;
	
	@Override
	public String toString() {
		String rval = super.toString() + " extra {";
		rval += "\nadBarCheckDistanceChange =" + adBarCheckDistanceChange;
		rval += "\nadBarImage =" + adBarImage;
		rval += "\nadBarImageBaseURL =" + adBarImageBaseURL;
		rval += "\nadBarMinDistanceChangeInMeters =" + adBarMinDistanceChangeInMeters;
		rval += "\nadBarURL =" + adBarURL;
		rval += "\n}";
		return rval;
	}
	
	public LiveBarSetting_AdBarViewController() {
	}

	@Override
	public LiveBarSetting_AdBarViewController init(Dict dict) {
		super.init(dict);
		// These reads use the base helpers without a default argument, unlike the base class's
		// PListUtils reads, which each pass one.
		adBarCheckDistanceChange = getBoolean(dict, ADBAR_CHECK_DISTANCE_CHANGE);
		adBarImage = getLanguageDependantString(dict, ADBAR_IMAGE);
		adBarImageBaseURL = getLanguageDependantString(dict, ADBAR_IMAGE_BASE_URL);
		adBarMinDistanceChangeInMeters = getInt(dict, ADBAR_MIN_DISTANCE_CHANGE_IN_METERS);
		adBarURL = getLanguageDependantString(dict, ADBAR_URL);
		
		return this;
	}

    @Override
    public void detach() {
    	super.detach();
    }

	public boolean isAdBarCheckDistanceChange() {
		return adBarCheckDistanceChange;
	}

	public String getAdBarImage() {
		return adBarImage;
	}

	public String getAdBarImageBaseURL() {
		return adBarImageBaseURL;
	}

	public int getAdBarMinDistanceChangeInMeters() {
		return adBarMinDistanceChangeInMeters;
	}

	@Override
	public String getAdBarURL() {
		return adBarURL;
	}

}
