package com.pelvivio.mobile.lib.pulltorefresh;

import android.app.Activity;

/**
 * The app's pull-to-refresh attacher: the senab attacher with a public constructor, so each
 * host activity can create its own and hand it to fragments and live bars. Listeners are the
 * senab {@link uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener}.
 */
public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

	public PullToRefreshAttacher(Activity activity) {
		super(activity);
	}
}
