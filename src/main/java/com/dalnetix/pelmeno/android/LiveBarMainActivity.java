package com.dalnetix.pelmeno.android;

import android.os.Bundle;
import android.view.View;

import com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoFragmentActivityControllable;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.PendingFragment;

/**
 * The first generation's main screen as a concrete activity: LiveBarActivity with its layout,
 * showing the live bars of the application settings.
 */
public class LiveBarMainActivity extends LiveBarActivity implements PelmeNoFragmentActivityControllable {

	private PullToRefreshAttacher mPullToRefreshAttacher;
	private boolean mBarsBuilt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// the bars' tab fragments (e.g. the social feeds) ask their activity for it
		mPullToRefreshAttacher = new PullToRefreshAttacher(this);
		// LiveBarActivity.onCreate looks up its flipper, so the layout is set first.
		setContentView(R.layout.common_livebar_main);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The bars built in onPostCreate take their fragment (the one that hands them this activity
		// and its fragment manager) from MainApp, where a PendingFragment puts itself. The bars show
		// in the flipper, so that fragment stays detached: it has no view and no bar of its own.
		PendingFragment page = new PendingFragment();
		page.setArguments(new Bundle());
		getSupportFragmentManager().beginTransaction().add(page, "livebars").detach(page).commit();
		getSupportFragmentManager().executePendingTransactions();
		MainApp.getUniqueInstance().setParentFragment(page);
		super.onPostCreate(savedInstanceState);
		mBarsBuilt = true;
	}

	/**
	 * The bars share ids (each tabbed bar has a tab content), and their tab fragments look theirs up
	 * in the activity: a view of the bar being built (the last one, until all are built), else of the
	 * bar shown, comes first.
	 */
	@Override
	public <T extends View> T findViewById(int id) {
		View bar = mBarsBuilt ? vf.getCurrentView()
				: mLiveBars == null || mLiveBars.isEmpty() ? null : mLiveBars.get(mLiveBars.size() - 1);
		T view = bar == null ? null : bar.<T>findViewById(id);
		return view != null ? view : super.<T>findViewById(id);
	}

	@Override
	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}
}
