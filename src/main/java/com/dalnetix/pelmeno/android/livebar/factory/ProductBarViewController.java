/*
 * Builds the signed-in product bar only when the shared cache holds a current user who is not a
 * guest; in every other case it returns null, which callers must handle.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelmeno.ecommerce.view.ProductLiveBar;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.user.User;

public class ProductBarViewController extends LiveBarFactoryInterface {
	@Override
	public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
		ProductLiveBar plb = null;
		User cuser = PelmeNoCache.sharedCache().getCurrentUser();
		// The logged value is true, false, or null when no user is cached, since the ternary
		// yields null in that case.
		Log.d("ProductBarViewController", "Current user is guest? " + (cuser != null ? cuser.isGuest() : null));
		// The null check comes first so isGuest is never called on a missing user; a cached guest
		// and no user both leave plb null.
		if (cuser != null && !cuser.isGuest()){
			Log.d("ProductBarViewController", "Add Product(user) livebar");
			plb = new ProductLiveBar(activity, liveBarConfiguration, R.layout.ecomm_product, tile);
		}
		return plb;
	}
}
