package com.ralnevan.rn;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoFragmentActivityControllable;

/**
 * The notification inbox on its own screen (NotificationController.launchInBox): hosts a
 * RichNotifInboxFragment, with pull to refresh.
 */
public class RichNotifInboxActivity extends FragmentActivity implements PelmeNoFragmentActivityControllable {

	private PullToRefreshAttacher mPullToRefreshAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPullToRefreshAttacher = new PullToRefreshAttacher(this);
		setContentView(R.layout.content_frame);
		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new RichNotifInboxFragment(), "RichNotifInboxFragment").commit();
		}
	}

	@Override
	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}
}
