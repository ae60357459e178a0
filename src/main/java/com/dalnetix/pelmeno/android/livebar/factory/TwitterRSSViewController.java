/*
 * Builds a new TwitterLiveBar on each call from the inherited activity, the given setting and
 * tile, and the tw_sociallivebar layout, with no checks or state.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.social.TwitterLiveBar;

public class TwitterRSSViewController extends LiveBarFactoryInterface {
	@Override
	public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
		return new TwitterLiveBar(activity, liveBarConfiguration, R.layout.tw_sociallivebar, tile);
	}
}
