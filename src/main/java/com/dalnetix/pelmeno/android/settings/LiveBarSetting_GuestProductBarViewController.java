/*
 * Live-bar setting that adds a card-holder-name suppression flag, read with a false default, and a
 * language-dependent header image base URL. Its init also seeds the shared cache's store icon URL
 * from this bar's English menu icon URL when the cache has none yet.
 */
package com.dalnetix.pelmeno.android.settings;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class LiveBarSetting_GuestProductBarViewController extends LiveBarSetting implements Serializable {
	private static final long serialVersionUID = -3289544912440222698L;
	public static final String SUPPRESS_CARD_HOLDER_NAME = "suppressCollectCardHolderName";
	public static final String HEADER_IMAGE_BASE_URL = "headerImageBaseURL";

	boolean suppressCollectCardHolderName = false;
	String headerImageBaseURL;


	@Override
	public String toString() {
		String rval = super.toString() + " extra {";
		rval += "\nsuppressCollectCardHolderName =" + suppressCollectCardHolderName;
		rval += "\nheaderImageBaseURL =" + headerImageBaseURL;
		rval += "\n}";
		return rval;
	}
	
	/**
	 * Whether the name on credit card should be blanked on the credit card collection screen
	 */
	public boolean isSuppressCollectCardHolderName() {
		return suppressCollectCardHolderName;
	}
	
	public String getHeaderImageBaseURL() {
		return headerImageBaseURL;
	}

	@Override
	public LiveBarSetting_GuestProductBarViewController init(Dict dict) {
		super.init(dict);
		suppressCollectCardHolderName = getBoolean(dict, SUPPRESS_CARD_HOLDER_NAME, false);
		headerImageBaseURL = getLanguageDependantString(dict, HEADER_IMAGE_BASE_URL);
		
		// Null and empty both count as unset, so the cached value keeps being replaced until some
		// bar supplies a non-empty icon URL; from then on that URL stays.
		if(PelmeNoCache.sharedCache().getStoreIconUrl()==null
				|| PelmeNoCache.sharedCache().getStoreIconUrl().equals("")){
			PelmeNoCache.sharedCache().setStoreIconUrl(getMenuIconUrl());
		}
		return this;
	}

}
