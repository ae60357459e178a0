/*
 * Base for tab screens: when hosted inside a HomeFragmentActivity, back presses go to that
 * parent's onBackKeyDown instead of finishing this child activity.
 */
package com.pelmeno.ecommerce.activity;

import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;

public class TabMainActivity extends TitlebarActivity {
	@Override
	public void onBackPressed() {
		if (getParent() instanceof HomeFragmentActivity) {
			((HomeFragmentActivity) getParent()).onBackKeyDown();
		} else {
			super.onBackPressed();
		}
	}
}
