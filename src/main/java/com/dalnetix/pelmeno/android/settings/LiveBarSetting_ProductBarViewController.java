/*
 * Live-bar setting that adds a flag for suppressing the card-holder name, read with a false
 * default. On init it also seeds the shared cache's store icon URL from this bar's English menu
 * icon URL.
 */
package com.dalnetix.pelmeno.android.settings;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class LiveBarSetting_ProductBarViewController extends LiveBarSetting implements Serializable {
	private static final long serialVersionUID = -3289544912440222698L;
	public static final String SUPPRESS_CARD_HOLDER_NAME = "suppressCollectCardHolderName";

	boolean suppressCollectCardHolderName = false;


	@Override
	public String toString() {
		String rval = super.toString() + " extra {";
		rval += "\nsuppressCollectCardHolderName =" + suppressCollectCardHolderName;
		rval += "\n}";
		return rval;
	}
	
	/**
	 * Whether the name on credit card should be blanked on the credit card collection screen
	 */
	public boolean isSuppressCollectCardHolderName() {
		return suppressCollectCardHolderName;
	}

	@Override
	public LiveBarSetting_ProductBarViewController init(Dict dict) {
		super.init(dict);
		suppressCollectCardHolderName = getBoolean(dict, SUPPRESS_CARD_HOLDER_NAME, false);
		
		// A null or empty cached value is replaced, so the cache keeps taking new values until
		// some bar supplies a non-empty icon URL, which then stays.
		if(PelmeNoCache.sharedCache().getStoreIconUrl()==null
				|| PelmeNoCache.sharedCache().getStoreIconUrl().equals("")){
			PelmeNoCache.sharedCache().setStoreIconUrl(getMenuIconUrl());
		}
		
		return this;
	}

}
