/*
 * Launcher activity that shows the splash layout and passes control to SplashPresenter through
 * ISplashView. The presenter reaches the activity through getActivity and calls processToMenuView
 * when it is done loading.
 */
package com.pelvivio.rtp.livepasslibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.iview.ISplashView;
import com.pelvivio.rtp.livepasslibrary.presenter.SplashPresenter;

/**
 * The launcher: shows the splash while SplashPresenter loads the app settings, then moves on to
 * the home screen.
 */
public class SplashActivity extends Activity implements ISplashView {

	private SplashPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		presenter = new SplashPresenter(this);
		// Loading starts on every onCreate, including recreation after a configuration change.
		presenter.startLoading();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void processToMenuView() {
		startActivity(new Intent(this, HomeFragmentActivity.class));
		// finish takes the splash off the back stack, so Back on the home screen does not return
		// to it.
		finish();
	}
}
