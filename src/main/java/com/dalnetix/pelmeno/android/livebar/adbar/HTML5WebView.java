package com.dalnetix.pelmeno.android.livebar.adbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * WebView for HTML5 content (video, DOM storage). It lives inside a container returned by
 * getLayout(), which is what the caller adds to its view tree; when a page asks for full screen
 * (e.g. a playing video), the page's custom view is shown over the web view in that container
 * until it is closed or back is pressed.
 */
public class HTML5WebView extends WebView {

	private FrameLayout mLayout;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	public HTML5WebView(Context context) {
		super(context);
		init(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mLayout = new FrameLayout(context);
		mLayout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		// Links open inside this view rather than in the browser.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				mCustomView = view;
				mCustomViewCallback = callback;
				mLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				HTML5WebView.this.setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}
		});
	}

	/** The container holding this web view; add it, not the web view, to a parent. */
	public View getLayout() {
		return mLayout;
	}

	public boolean inCustomView() {
		return mCustomView != null;
	}

	public void hideCustomView() {
		if (mCustomView == null) {
			return;
		}
		mLayout.removeView(mCustomView);
		mCustomView = null;
		setVisibility(View.VISIBLE);
		if (mCustomViewCallback != null) {
			mCustomViewCallback.onCustomViewHidden();
			mCustomViewCallback = null;
		}
	}

	/**
	 * Back closes a full-screen view first, then goes back in the page history. Returns false
	 * when there is nothing to go back to, so the caller can handle the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCustomView != null) {
				hideCustomView();
				return true;
			}
			if (canGoBack()) {
				goBack();
				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
